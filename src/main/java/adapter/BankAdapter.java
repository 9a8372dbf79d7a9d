package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.product2.SpinnerItem;

/**
 * Spinner adapter over SpinnerItem; shows each item's label, or its title when it has none.
 */
public class BankAdapter extends ArrayAdapter<SpinnerItem> {

    public BankAdapter(Context context, List<SpinnerItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        SpinnerItem item = getItem(position);
        ((TextView) view).setText(item.label != null ? item.label : item.title);
        return view;
    }
}
