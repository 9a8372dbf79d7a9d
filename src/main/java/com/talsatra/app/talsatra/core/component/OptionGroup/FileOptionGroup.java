/*
 * Lays out file options and tracks their files in per-option maps that addOption creates, so
 * addOption must run for an option before any other call about it. The screen calls
 * setAttachedFile on a pick, uploads the file, then calls setUploadResult on success or
 * resetOption on failure or removal. Both of those end in report, which updates the chosen set,
 * the option's value and the listener. For forms sent whole, setImage keeps the file instead, and
 * getFiles gathers all of them for sending.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.product2.AttachedImage;

/**
 * A group of file options (type 8): each option has a button that asks the screen to pick files
 * and a line per attached file with its sending state. The uploaded paths of an option are its
 * value; a form that sends its files at once (price requests) keeps them here instead (setImage).
 */
public class FileOptionGroup extends OptionGroupItem {
    /** The file lines of each option, by option id. */
    private final SparseArray<LinearLayout> fileLines = new SparseArray<>();
    /** The uploaded paths of each option by file name, by option id. */
    private final SparseArray<Map<String, String>> paths = new SparseArray<>();
    /** The files kept to be sent with the form by file name, by option id (setImage). */
    private final SparseArray<Map<String, File>> files = new SparseArray<>();
    /** The names given to options' files (setFileName), by option id. */
    private final SparseArray<String> names = new SparseArray<>();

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
        // Insertion-ordered maps, so paths and names come out in the order files were added; the
        // other methods look these up by option id and need them present.
        paths.put(item.getId(), new LinkedHashMap<>());
        files.put(item.getId(), new LinkedHashMap<>());
    }

    /** Shows a picked file of the option as being sent; its name is its key from now on. */
    public void setAttachedFile(int optionId, AttachedImage image) {
        addLine(optionId, image.getName(), R.string.in_sending);
    }

    /**
     * Keeps a picked file of the option to be sent with the whole form (price requests), under its
     * name; the option is chosen from now on and its value is its files' names.
     */
    public void setImage(int optionId, AttachedImage image) {
        addLine(optionId, image.getName(), R.string.file_attached);
        // Keyed by name, so a file whose name is already kept replaces the earlier file.
        files.get(optionId).put(image.getName(), image.getFile());
        chosen.add(optionId);
        // The value is the list of kept names, not paths, since nothing has been uploaded yet.
        findOption(optionId).setValue(new ArrayList<>(files.get(optionId).keySet()));
    }

    /** The name the user gave the option's files; getFiles sends them under it. */
    public void setFileName(int optionId, String name) {
        names.put(optionId, name);
    }

    /** The files kept by setImage, each under its own name, after its option's name if one was given. */
    public Map<String, File> getFiles() {
        Map<String, File> all = new LinkedHashMap<>();
        // SparseArray iterates in ascending option id, so files of lower ids come first in the
        // result.
        for (int i = 0; i < files.size(); i++) {
            String name = names.get(files.keyAt(i));
            for (Map.Entry<String, File> file : files.valueAt(i).entrySet()) {
                // Option 7 named "logo" with a.jpg gives the key logo_a.jpg; without a name the
                // key stays a.jpg.
                all.put(name == null ? file.getKey() : name + "_" + file.getKey(), file.getValue());
            }
        }
        return all;
    }

    private void addLine(int optionId, String key, int state) {
        PersianTextView line = new PersianTextView(context);
        // The tag is the file name, which setUploadResult and resetOption use to find this line
        // again.
        line.setTag(key);
        line.setText(String.format("%s : %s", key, context.getString(state)));
        fileLines.get(optionId).addView(line);
    }

    /**
     * The file named key was uploaded to path; the option's value becomes all its uploaded paths.
     * Its line gets a remove button that asks the screen to remove it (option, name, path).
     */
    public void setUploadResult(int optionId, String key, int state, String path) {
        // findViewWithTag returns the first match, the file's text line, because its remove button
        // is always placed after it.
        View line = fileLines.get(optionId).findViewWithTag(key);
        if (line != null) {
            ((PersianTextView) line).setText(String.format("%s : %s", key, context.getString(R.string.selected_uploaded)));
            PersianButton remove = new PersianButton(context);
            remove.setText(R.string.remove_file);
            remove.setTag(key);
            remove.setOnClickListener(v -> listener.onOptionTextSubmitted(optionId, key, path));
            // Inserted right after its line, so each remove button sits under the file it removes.
            fileLines.get(optionId).addView(remove, fileLines.get(optionId).indexOfChild(line) + 1);
        }
        paths.get(optionId).put(key, path);
        report(optionId);
    }

    /** Drops the file named key, its line and remove button, from the option (its upload failed or it was removed). */
    public void resetOption(int optionId, String key) {
        // Repeats until no view tagged with the name remains, which removes both the text line and
        // its remove button, since they share the tag.
        for (View line; (line = fileLines.get(optionId).findViewWithTag(key)) != null; ) {
            fileLines.get(optionId).removeView(line);
        }
        paths.get(optionId).remove(key);
        report(optionId);
    }

    private void report(int optionId) {
        Map<String, String> uploaded = paths.get(optionId);
        // The option counts as chosen only while it has at least one uploaded path.
        if (uploaded.isEmpty()) {
            chosen.remove(optionId);
        } else {
            chosen.add(optionId);
        }
        // An option with no uploads gets a null value, not an empty list, while the listener still
        // receives an empty list.
        findOption(optionId).setValue(uploaded.isEmpty() ? null : new ArrayList<>(uploaded.values()));
        listener.onOptionSelected(optionId, !uploaded.isEmpty(), new ArrayList<>(uploaded.values()));
    }
}
