/*
 * Describes one option for the group views: its ids, type, title and the group's fields. It also
 * holds a value slot that the group writes with setValue and reads back with getValue, and
 * getValueText builds the customer's text from that slot.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.text.TextUtils;

import java.util.List;

/**
 * One option of an option group as the group views show it; the screens' option models implement
 * it. The group's own fields (name, required) come with its first option.
 */
public interface OptionItem {
    int getId();

    int getGroupId();

    /** 1 several choices, 2 and 3 one choice, 5 a number, 8 files. */
    int getType();

    /** Whether several files may be picked at once (type 8). */
    boolean getAllowMultiple();

    String getTitle();

    String getGroupName();

    boolean isRequired();

    /** The chosen value the group keeps here: the typed number (type 5) or the files (type 8). */
    Object getValue();

    void setValue(Object value);

    /** The value as the customer reads it: the number, the files joined, or the option's title. */
    default String getValueText() {
        Object value = getValue();
        if (value == null) {
            // When no value is kept, as for a plain choice option, the title is shown.
            return getTitle();
        }
        // A list of two files a and b becomes "a، b" with the Arabic comma; any other value, such
        // as the Integer 3, becomes "3".
        return value instanceof List ? TextUtils.join("، ", (List<?>) value) : String.valueOf(value);
    }
}
