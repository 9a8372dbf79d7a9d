/*
 * A TextView subclass whose three constructors all call FontConfig.applyTo after super, so views
 * built in code and views built by layouts get the same font.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import font.FontConfig;

/**
 * A TextView in the app font (see FontConfig).
 */
public class PersianTextView extends AppCompatTextView {

    public PersianTextView(Context context) {
        super(context);
        // With no attributes there is no layout size to keep, so a configured size is always set.
        FontConfig.applyTo(this, null);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontConfig.applyTo(this, attrs);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same font step runs for the style-taking constructor, after super has resolved the
        // style.
        FontConfig.applyTo(this, attrs);
    }
}
