/*
 * Builds the sides form when the view is created, using the provider, which is the parent
 * fragment. onAttach casts the parent to the provider and onDetach clears it, so the form only
 * works while attached. White sides become checkboxes that write booleans, while punch and lifa
 * sides become number fields that write text through separate setters. The four-punch box and the
 * columns field write straight through. Every edit is pushed at once, and stored counts and checks
 * are read back to prefill the controls when the page is rebuilt.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afiat.R;

import java.util.List;

import app.fragment.BaseFragment;
import app.product2.OptionGroup;
import util.JsonUtils;

/**
 * The wizard's sides step: for each side the product offers, a white margin (checked or not),
 * a number of punches and a lifa (hem). Each side is an option group of the product whose type
 * is WHITE, PUNCH or LIFA, keyed by its first option item's id; a kind the product lacks is
 * hidden. The choices, the four-corner punch and the number of columns go to the provider.
 */
public class ProductSource extends BaseFragment {
    /**
     * These type strings are passed to the provider to select each kind of side.
     */
    static final String WHITE = "20";
    static final String PUNCH = "21";
    static final String LIFA = "22";

    private ProductDataProvider provider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the parent fragment does not implement
        // ProductDataProvider.
        provider = (ProductDataProvider) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field drops the reference to the parent once the fragment is detached.
        provider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_sides, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout whites = view.findViewById(R.id.whiteSidesHolder);
        whites.setVisibility(provider.containsItem(WHITE) ? View.VISIBLE : View.GONE);
        for (OptionGroup side : provider.getItemsByType(WHITE)) {
            // Only the first option item's id keys a side, so an option group with no options
            // would throw here.
            final int id = side.options.get(0).id;
            CheckBox check = new CheckBox(getContext());
            check.setText(side.name);
            // SparseBooleanArray.get gives false for an id never set, so new sides start
            // unchecked. The value is set before the listener is attached, so restoring it does
            // not echo back to the provider.
            check.setChecked(provider.getBoolOptions().get(id));
            check.setOnCheckedChangeListener((button, checked) -> provider.setBoolOption(id, checked));
            whites.addView(check);
        }
        addCountFields(view.findViewById(R.id.punchSidesHolder), PUNCH, provider.getIntOptions(), false);
        addCountFields(view.findViewById(R.id.lifaSidesHolder), LIFA, provider.getLifaOptions(), true);

        CheckBox fourPunch = view.findViewById(R.id.fourPunchChk);
        fourPunch.setVisibility(provider.containsItem(PUNCH) ? View.VISIBLE : View.GONE);
        // The four-punch box is not prefilled from the provider here, and neither is the columns
        // field below.
        fourPunch.setOnCheckedChangeListener((button, checked) -> provider.setFourPunchSelected(checked));

        EditText columns = view.findViewById(R.id.columnsExt);
        columns.addTextChangedListener(watcher(text -> provider.setColumns(JsonUtils.toInt(text))));
    }

    /**
     * Shared by punch and lifa. It shows the holder only when the product has that kind, then adds
     * one numeric field per side, prefilled with its stored count. Edits go to setLifaOption or
     * setIntOption depending on the lifa flag.
     */
    private void addCountFields(LinearLayout holder, String kind, SparseIntArray counts, final boolean lifa) {
        holder.setVisibility(provider.containsItem(kind) ? View.VISIBLE : View.GONE);
        for (OptionGroup side : provider.getItemsByType(kind)) {
            final int id = side.options.get(0).id;
            EditText field = new EditText(getContext());
            field.setHint(side.name);
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            // SparseIntArray.get gives 0 for a missing id, so an unset or zero count leaves the
            // field empty and shows the hint. The text is set before the watcher is added, so
            // prefilling sends nothing to the provider.
            if (counts.get(id) > 0) field.setText(String.valueOf(counts.get(id)));
            // An empty field counts as "0", which removes the side.
            field.addTextChangedListener(watcher(text -> {
                String value = text.isEmpty() ? "0" : text;
                if (lifa) provider.setLifaOption(id, value);
                else provider.setIntOption(id, value);
            }));
            holder.addView(field);
        }
    }

    private interface TextListener {
        void onText(String text);
    }

    /**
     * Adapts TextWatcher to a single callback that receives the whole text after each change; the
     * other two hooks do nothing.
     */
    private static TextWatcher watcher(final TextListener listener) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onText(s.toString());
            }
        };
    }

    /**
     * What the sides step reads and changes; the host keeps the choices across page rebuilds.
     */
    public interface ProductDataProvider {
        List<OptionGroup> getItemsByType(String type);

        boolean containsItem(String type);

        SparseBooleanArray getBoolOptions();

        void setBoolOption(int id, boolean value);

        SparseIntArray getIntOptions();

        void setIntOption(int id, String value);

        SparseIntArray getLifaOptions();

        void setLifaOption(int id, String value);

        void setFourPunchSelected(boolean checked);

        void setColumns(int columns);
    }
}
