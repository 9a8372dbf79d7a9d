/*
 * Shows the items of an already submitted cart, read-only: name, count and order price. The flag
 * passed to the constructor decides once, for every row, whether a tap reports the item's order id
 * to the listener. setItems swaps the list in and redraws it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import model.CartItem;
import util.UiUtils;

/**
 * A submitted cart's items: name, count and price; a tap opens the item's order.
 */
public class CartDetailsAdapter extends RecyclerView.Adapter<CartDetailsAdapter.Holder> {

    public interface DetailsListener {
        void onItemClick(int orderId);
    }

    private final Context context;
    private List<CartItem> items;
    private final DetailsListener listener;
    /**
     * Fixed for the adapter's life, so every row, recycled or not, has the same tap behaviour and
     * none keeps a stale listener.
     */
    private final boolean clickable;

    /** clickable: whether a tap on a row reaches the listener. */
    public CartDetailsAdapter(Context context, List<CartItem> items, DetailsListener listener, boolean clickable) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.clickable = clickable;
    }

    /**
     * The list is replaced, not merged, and every row is redrawn.
     */
    public void setItems(List<CartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cart_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CartItem item = items.get(position);
        holder.name.setText(item.name);
        holder.count.setText(String.valueOf(item.count));
        holder.price.setText(UiUtils.formatPrice(context, item.order.price, true));
        // When the flag is off no click listener is ever set, so a null listener is never called.
        if (clickable) {
            // The order's id is reported, not the cart item's own id.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item.order.id));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView name, count, price;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.itemNameTxt);
            count = view.findViewById(R.id.itemCountTxt);
            price = view.findViewById(R.id.itemPriceTxt);
        }
    }
}
