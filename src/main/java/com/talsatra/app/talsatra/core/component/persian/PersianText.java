/*
 * An EditText subclass that calls FontConfig.applyTo right after the superclass constructor.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import font.FontConfig;

/**
 * An EditText in the app font (see FontConfig).
 */
public class PersianText extends AppCompatEditText {

    public PersianText(Context context) {
        super(context);
        // With no attributes there is no layout size to keep, so a configured size is always set.
        FontConfig.applyTo(this, null);
    }

    public PersianText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontConfig.applyTo(this, attrs);
    }
}
