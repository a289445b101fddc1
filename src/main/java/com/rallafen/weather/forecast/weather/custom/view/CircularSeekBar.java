/*
 * Draws a faint track and a yellow progress arc of the same circle, then a dot at the arc's end;
 * setMax and setProgress clamp their values and redraw.
 */
package com.rallafen.weather.forecast.weather.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half circle from left to right with a dot at the progress, as the sun's way from sunrise to
 * sunset. It shows a value and takes no touch.
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Strokes are 2 dp wide, and the dot's radius is three strokes, 6 dp.
        float width = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.parseColor("#ead709"));
        dotPaint.setColor(Color.parseColor("#ead709"));
    }

    public void setMax(int max) {
        // max is at least 1, so onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dot = 3 * trackPaint.getStrokeWidth();
        // The radius is kept within half the width and the height, less one dot radius, with the
        // centre one dot radius above the bottom edge; a view too small for that draws nothing.
        float r = Math.min(getWidth() / 2f, getHeight()) - dot;
        if (r <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() - dot;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Angles run clockwise from 3 o'clock, so start 180 is the left end: progress 30 of 60
        // sweeps 90° and puts the dot at (cx, cy − r), the top.
        float sweep = 180f * progress / max;
        canvas.drawArc(oval, 180, 180, false, trackPaint);
        canvas.drawArc(oval, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), dot, dotPaint);
    }
}
