/*
 * A Button subclass that calls FontConfig.applyTo right after the superclass constructor.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import font.FontConfig;

/**
 * A Button in the app font (see FontConfig).
 */
public class PersianButton extends AppCompatButton {

    public PersianButton(Context context) {
        super(context);
        // With no attributes there is no layout size to keep, so a configured size is always set.
        FontConfig.applyTo(this, null);
    }

    public PersianButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontConfig.applyTo(this, attrs);
    }
}
