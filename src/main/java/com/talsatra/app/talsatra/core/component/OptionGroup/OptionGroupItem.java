/*
 * Builds one option group's view and keeps the set of chosen option ids that isValid,
 * getSelectedOption and getContent read. The constructor adds the title and, for types 2 and 3,
 * the radio group. addOption then adds a widget per option, whose listener updates the set and
 * tells the OptionGroupListener. setGroupInfo must run before getGroupId, and before getContent is
 * called with anything chosen, since both read its item.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.JsonUtils;
import util.UiUtils;

/**
 * The view of one option group: its name, then a check box per option (type 1), one radio button
 * per option of which one may be chosen (types 2 and 3), or a number field per option (type 5).
 */
public class OptionGroupItem {
    protected final int type;
    protected final OptionGroupListener listener;
    protected final Context context;
    protected final LinearLayout view;
    private final PersianTextView title;
    private final RadioGroup radioGroup;
    private final List<OptionItem> options = new ArrayList<>();
    /** Ids of the options chosen (or with a value) now. */
    protected final Set<Integer> chosen = new HashSet<>();
    private OptionItem info;

    OptionGroupItem(int type, OptionGroupListener listener) {
        this.type = type;
        this.listener = listener;
        this.context = listener.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        title = new PersianTextView(context);
        view.addView(title);
        radioGroup = new RadioGroup(context);
        // The radio group exists for every type but is shown and listened to only for types 2 and
        // 3.
        if (type == 2 || type == 3) {
            view.addView(radioGroup);
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Each radio carries its OptionItem as its tag, set in addOption, so the checked
                // id leads back to the option.
                OptionItem item = (OptionItem) group.findViewById(checkedId).getTag();
                // Cleared first because only one radio option can be chosen at a time.
                chosen.clear();
                chosen.add(item.getId());
                listener.onOptionSelected(item.getId(), true, null);
            });
        }
    }

    /** The group's name and whether it is required, from its first option. */
    public void setGroupInfo(OptionItem item) {
        info = item;
        title.setText(item.isRequired() ? item.getGroupName() + " " + context.getString(R.string.require) : item.getGroupName());
    }

    public void addOption(final OptionItem item) {
        options.add(item);
        if (type == 5) {
            PersianText number = new PersianText(context);
            number.setHint(item.getTitle());
            number.setInputType(InputType.TYPE_CLASS_NUMBER);
            number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit: "3" marks the option chosen with value 3, while "0"
                    // removes it from the chosen set yet still stores 0 as its value.
                    int value = JsonUtils.toInt(s.toString());
                    if (value > 0) {
                        chosen.add(item.getId());
                    } else {
                        chosen.remove(item.getId());
                    }
                    item.setValue(value);
                    listener.onOptionValueChanged(item.getId(), value);
                }
            });
            view.addView(number);
        } else if (type == 1) {
            CheckBox box = new CheckBox(context);
            box.setText(item.getTitle());
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    chosen.add(item.getId());
                } else {
                    chosen.remove(item.getId());
                }
                // Check boxes, like radios, report no value list.
                listener.onOptionSelected(item.getId(), checked, null);
            });
            view.addView(box);
        } else {
            RadioButton radio = new RadioButton(context);
            radio.setText(item.getTitle());
            radio.setTag(item);
            // Negative, so the form's lookups of its small literal ids (1 to 22) never find a radio.
            radio.setId(-2 - radioGroup.getChildCount());
            // The id is computed before this add, so the first radio gets -2, the second -3 and so
            // on, each distinct within the group.
            radioGroup.addView(radio);
        }
    }

    /** A required group needs a chosen option; otherwise it says so and returns false. */
    public boolean isValid() {
        // Passes when setGroupInfo was never called, when the group is optional, or when something
        // is chosen; only an empty required group fails.
        if (info == null || !info.isRequired() || !chosen.isEmpty()) {
            return true;
        }
        UiUtils.showError(context, String.format(context.getString(R.string.error_submit_order_validation), info.getGroupName()));
        return false;
    }

    public View getView() {
        return view;
    }

    public int getGroupId() {
        // Throws NullPointerException if setGroupInfo hasn't run.
        return info.getGroupId();
    }

    public List<OptionItem> getOption() {
        return options;
    }

    /** The chosen options (or those with a value), in the group's order. */
    public List<OptionItem> getSelectedOption() {
        // Walks the options rather than the set, so the order is the group's, not the order of
        // choosing.
        List<OptionItem> selected = new ArrayList<>();
        for (OptionItem item : options) {
            if (chosen.contains(item.getId())) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * The group's part of a price request's text: its name and the chosen options, those with a
     * value followed by it, e.g. "نوع کاغذ: گلاسه<br>"; empty when nothing is chosen.
     */
    public String getContent() {
        List<String> texts = new ArrayList<>();
        for (OptionItem item : getSelectedOption()) {
            // Options without a value show just their title; number and file options, which set a
            // value, add getValueText after it.
            texts.add(item.getValue() == null ? item.getTitle() : item.getTitle() + " " + item.getValueText());
        }
        // Titles are joined with the Persian comma "، ", so two chosen papers give "نوع کاغذ:
        // گلاسه، مات<br>".
        return texts.isEmpty() ? "" : info.getGroupName() + ": " + TextUtils.join("، ", texts) + "<br>";
    }

    protected OptionItem findOption(int optionId) {
        for (OptionItem item : options) {
            if (item.getId() == optionId) {
                return item;
            }
        }
        // Null for an id that is not in this group.
        return null;
    }
}
