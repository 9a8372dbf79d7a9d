/*
 * Shows ready orders in item_ready_order rows, each the order row of OrderAdapter.Holder plus a
 * check box. The checks come from the SparseBooleanArray passed in, keyed by order id, which the
 * adapter only reads. Check changes and row taps go to the listener, so the owner must write
 * checked for a rebound row to show the new state.
 */
package adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.adapter.OrderAdapter;
import app.product2.Order;

/** Rows of ready orders with a check box each; checked holds the checks by order id. */
public class ReadyOrdersAdapter extends RecyclerView.Adapter<ReadyOrdersAdapter.Holder> {

    public interface OnOrderCheckListener {
        void onOrderChecked(int id, boolean isChecked);

        void onOrderClick(Order order);
    }

    private final Context context;
    private final SparseBooleanArray checked;
    private List<Order> items;
    private final OnOrderCheckListener listener;

    public ReadyOrdersAdapter(Context context, SparseBooleanArray checked, List<Order> items, OnOrderCheckListener listener) {
        this.context = context;
        this.checked = checked;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<Order> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_ready_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Order order = items.get(position);
        holder.bind(context, order);
        // Detaches the old listener first; otherwise setChecked on a recycled row would report a
        // change for the order it showed before.
        holder.check.setOnCheckedChangeListener(null);
        // An id absent from checked reads as false, so an order not yet stored starts unchecked.
        holder.check.setChecked(checked.get(order.id));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> listener.onOrderChecked(order.id, isChecked));
        // A tap on the row, rather than on the box, passes the whole order instead of its id.
        holder.itemView.setOnClickListener(v -> listener.onOrderClick(order));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends OrderAdapter.Holder {
        final CheckBox check;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.item_ready_order_check);
        }
    }
}
