package com.rallafen.weather.forecast.weather.weather.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the large temperature figures; it draws with the default font.
 */
public class TextViewIos extends AppCompatTextView {

    public TextViewIos(Context context) {
        super(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
