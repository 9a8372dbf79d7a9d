package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.product2.SpinnerItem;
import util.UiUtils;

/**
 * Spinner adapter over SpinnerItem rows: shows each row's title; the row's id is its item id.
 */
public class BankAdapter extends BaseAdapter {
    private final Context context;
    private final List<SpinnerItem> items;

    public BankAdapter(Context context, List<SpinnerItem> items) {
        this.context = context;
        this.items = items;
    }

    /** The rows themselves: changing them and setting the adapter again shows the change. */
    public List<SpinnerItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new PersianTextView(context);
        int padding = (int) UiUtils.dpToPx(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setText(getItem(position).title);
        return view;
    }
}
