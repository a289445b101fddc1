/*
 * Draws one dot per adapter item of the attached pager, centred in a row, with the selected page
 * filled and the others outlined. Until setViewPager is called the count is zero and nothing is
 * drawn. The view registers itself as a page-change listener on the pager: a selection moves the
 * filled dot and redraws, and all three page events are passed on to the listener given in
 * setOnPageChangeListener. A change in the adapter's data only triggers a redraw, which picks up
 * the new count.
 */
package com.rallafen.weather.forecast.weather.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the pager, one per page, the current one filled. It listens to the pager
 * and passes every page event on to the listener it is given.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3dp in pixels, and the stroke is a third of it; for example,
        // density 2 gives a 6px radius and a 2px stroke.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager keeps its page events from moving currentPage once a new
        // pager is set.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Synced here because onPageSelected fires only on later changes, so without this a pager
        // that starts past page 0 would fill the wrong dot.
        currentPage = pager.getCurrentItem();
        if (pager.getAdapter() != null) {
            // The height does not depend on the page count, so a redraw is enough when the
            // adapter's items change.
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The stroke stays a third of the radius, as in the constructor, and a layout is requested
        // because onMeasure derives the height from the radius.
        strokePaint.setStrokeWidth(radius / 3);
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Zero when there is no pager or no adapter, and onDraw then returns before drawing
        // anything.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stroke is centred on the circle's edge, so the height is the diameter plus one full
        // stroke width; for example, a 6px radius, a 2px stroke and no padding give 12 + 2 + 1 =
        // 15. The width is whatever the parent offers.
        int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, which leaves one radius of gap between dots. For example,
        // width 300, radius 6 and four pages give step 18 and left = (300 - 54) / 2 = 123, so the
        // centres fall at 123, 141, 159 and 177.
        float step = radius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        // Half the stroke is added so that the outline's outer half stays below the top padding.
        float cy = getPaddingTop() + radius + strokePaint.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the filled dot; scrolling part of the way to another page does
        // not.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
