package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.content.Context;

/**
 * The screen that shows option groups; a group reports the user's choices here.
 */
public interface OptionGroupListener {
    /** An option was chosen or dropped; value is the option's value (the uploaded paths for files). */
    void onOptionSelected(int optionId, boolean selected, Object value);

    /** The user asks to pick files for a file option. */
    void onFileOptionSelected(OptionItem option);

    /** A number option's value changed. */
    void onOptionValueChanged(int optionId, int value);

    /** The user asks to remove an uploaded file of a file option: its name (value) and path (name). */
    void onOptionTextSubmitted(int optionId, String value, String name);

    /** The context the group views are built in (a Fragment's own getContext). */
    Context getContext();
}
