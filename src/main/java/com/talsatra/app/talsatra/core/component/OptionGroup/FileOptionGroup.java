package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.product2.AttachedImage;

/**
 * A group of file options (type 8): each option has a button that asks the screen to pick files
 * and a line per attached file with its sending state. The uploaded paths of an option are its
 * value.
 */
public class FileOptionGroup extends OptionGroupItem {
    /** The file lines of each option, by option id. */
    private final SparseArray<LinearLayout> fileLines = new SparseArray<>();
    /** The uploaded paths of each option by file name, by option id. */
    private final SparseArray<Map<String, String>> paths = new SparseArray<>();

    FileOptionGroup(int type, OptionGroupListener listener) {
        super(type, listener);
    }

    @Override
    public void addOption(final OptionItem item) {
        getOption().add(item);
        PersianButton button = new PersianButton(context);
        button.setText(item.getTitle());
        button.setOnClickListener(v -> listener.onFileOptionSelected(item));
        view.addView(button);
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        view.addView(lines);
        fileLines.put(item.getId(), lines);
        paths.put(item.getId(), new LinkedHashMap<>());
    }

    /** Shows a picked file of the option as being sent; its name is its key from now on. */
    public void setAttachedFile(int optionId, AttachedImage image) {
        PersianTextView line = new PersianTextView(context);
        line.setTag(image.getName());
        line.setText(String.format("%s : %s", image.getName(), context.getString(R.string.in_sending)));
        fileLines.get(optionId).addView(line);
    }

    /** The file named key was uploaded to path; the option's value becomes all its uploaded paths. */
    public void setUploadResult(int optionId, String key, int state, String path) {
        View line = fileLines.get(optionId).findViewWithTag(key);
        if (line != null) {
            ((PersianTextView) line).setText(String.format("%s : %s", key, context.getString(R.string.selected_uploaded)));
        }
        paths.get(optionId).put(key, path);
        report(optionId);
    }

    /** Drops the file named key from the option (its upload failed). */
    public void resetOption(int optionId, String key) {
        View line = fileLines.get(optionId).findViewWithTag(key);
        if (line != null) {
            fileLines.get(optionId).removeView(line);
        }
        paths.get(optionId).remove(key);
        report(optionId);
    }

    private void report(int optionId) {
        Map<String, String> uploaded = paths.get(optionId);
        if (uploaded.isEmpty()) {
            chosen.remove(optionId);
        } else {
            chosen.add(optionId);
        }
        listener.onOptionSelected(optionId, !uploaded.isEmpty(), new ArrayList<>(uploaded.values()));
    }
}
