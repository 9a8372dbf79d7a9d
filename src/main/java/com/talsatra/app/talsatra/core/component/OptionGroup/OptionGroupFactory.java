/*
 * Maps a group type to its view class; this is the one place that decides which types get a view.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

/**
 * Builds the view of an option group by the group's type.
 */
public class OptionGroupFactory {
    /** Types 1, 2, 3 and 5 are choice and number groups, 8 a file group; other types give null. */
    public static OptionGroupItem create(int type, OptionGroupListener listener) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
                return new OptionGroupItem(type, listener);
            case 8:
                return new FileOptionGroup(type, listener);
            default:
                // Unknown types give no view, so a caller must expect null.
                return null;
        }
    }
}
