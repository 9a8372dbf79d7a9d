/*
 * A CheckBox subclass with only the inflation constructor, which applies the app font after super.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import font.FontConfig;

/**
 * A CheckBox in the app font (see FontConfig). Only layouts build it.
 */
public class PersianCheckbox extends AppCompatCheckBox {

    public PersianCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attrs lets FontConfig keep a textSize the layout sets, unless applyToAll is on.
        FontConfig.applyTo(this, attrs);
    }
}
