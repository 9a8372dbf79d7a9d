/*
 * Lists orders in rows inflated from item_order. Holder.bind fills in the title, formatted number,
 * date, price and status, and a tap on a row reports the order's id to the listener. The list from
 * the constructor is shown until setItems replaces it, and setItems then redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.product2.Order;
import util.UiUtils;

/** Rows of orders (title, number, date, price, state); a tap reports the order's id. */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private final Context context;
    /**
     * This field is not final so that setItems can swap in a new list.
     */
    private List<Order> items;
    private final OnItemClickListener listener;

    public OrderAdapter(Context context, List<Order> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<Order> items) {
        this.items = items;
        // A full refresh is used because the new list may differ in both length and content, and
        // no per-item change is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Order order = items.get(position);
        holder.bind(context, order);
        // The lambda captures this bind's order, so a recycled row's listener is replaced on each
        // bind and always reports the order currently shown.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(order.id));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One order row; OrderStatusAdapter shows its rows the same way. */
    public static class Holder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView code;
        private final TextView date;
        private final TextView price;
        private final TextView status;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_order_txt_title);
            code = view.findViewById(R.id.item_order_txt_code);
            date = view.findViewById(R.id.item_order_txt_date);
            price = view.findViewById(R.id.item_order_txt_price);
            status = view.findViewById(R.id.item_order_txt_status);
        }

        /**
         * The context is passed in for resource strings and price formatting; the holder keeps
         * none of its own.
         */
        public void bind(Context context, Order order) {
            title.setText(order.title);
            // order_number is a format string, and the order's code fills its argument.
            code.setText(context.getString(R.string.order_number, order.code));
            date.setText(order.date);
            price.setText(UiUtils.formatPrice(context, order.price, true));
            status.setText(order.statusTitle);
        }
    }
}
