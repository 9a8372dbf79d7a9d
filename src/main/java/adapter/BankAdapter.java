package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import app.product2.SpinnerItem;

/**
 * A spinner adapter over SpinnerItems, showing their labels.
 */
public class BankAdapter extends ArrayAdapter<SpinnerItem> {
    public BankAdapter(Context context, List<SpinnerItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
