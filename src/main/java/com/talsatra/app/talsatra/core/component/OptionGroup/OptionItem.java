package com.talsatra.app.talsatra.core.component.OptionGroup;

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
}
