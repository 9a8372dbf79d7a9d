/*
 * Lists Order items in item_order rows, reusing OrderAdapter.Holder and its bind method for the
 * row content. setItems swaps the whole list and redraws every row. A tap on a row reports only
 * the order's id to the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.adapter.OrderAdapter;
import app.product2.Order;

/** Rows of the sendings in one state, shown as order rows; a tap reports the sending's id. */
public class OrderStatusAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

    public interface OnOrderClickListener {
        void onOrderClick(int id);
    }

    private final Context context;
    private List<Order> items;
    private final OnOrderClickListener listener;

    public OrderStatusAdapter(Context context, List<Order> items, OnOrderClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<Order> items) {
        this.items = items;
        // Redraws every row, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.Holder holder, int position) {
        final Order order = items.get(position);
        holder.bind(context, order);
        // The lambda captures this bind's order, so a recycled row reports the order it now shows,
        // not an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onOrderClick(order.id));
    }

    @Override
    public int getItemCount() {
        // items must not be null here, as its size is read directly.
        return items.size();
    }
}
