/*
 * Binds the open cart's CartItem rows in item_cart. The plus and minus buttons report the wished
 * count to the listener; the row shows the new count at once only when it is 1 or more. The remove
 * button only asks the listener, which later calls removeItem once it has removed the item.
 * updateItem writes the server's count and prices back into the held items. getItems exposes the
 * same list that the row changes edit.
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

import app.product2.AddressRepository;
import model.CartItem;
import util.UiUtils;

/**
 * The open cart's items: name, count with plus and minus, price and a remove button.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

    public interface CartAdapterListener {
        void onItemClick(int orderId);

        /** A new count for the item; below 1 it is not shown and the listener refuses it. */
        void onQuantityChanged(int itemId, int quantity);

        /**
         * Carries the item's id, its current count and its name. The adapter removes nothing until
         * removeItem is called.
         */
        void onRemoveRequested(int itemId, int quantity, String name);
    }

    private final Context context;
    /**
     * Edited in place by updateItem, removeItem and changeCount, so the caller's list changes with
     * it.
     */
    private List<CartItem> items;
    private final CartAdapterListener listener;

    /** The session is the one the cart was loaded for. */
    public CartAdapter(Context context, AddressRepository session, List<CartItem> items, CartAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, including the counts changed by the buttons.
     */
    public List<CartItem> getItems() {
        return items;
    }

    /** Takes the server's count and prices for the item with this id. */
    public void updateItem(int id, int quantity, double price, double deposit) {
        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);
            if (item.id == id) {
                item.count = quantity;
                item.order.price = price;
                item.order.deposit = deposit;
                notifyItemChanged(i);
            }
        }
    }

    /** Removes the item with this id. */
    public void removeItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CartItem item = items.get(position);
        holder.name.setText(item.name);
        holder.count.setText(String.valueOf(item.count));
        // The row shows the order's price, the value updateItem refreshes.
        holder.price.setText(UiUtils.formatPrice(context, item.order.price, true));
        // item is captured, so item.count is read when the button is clicked. Clicks that follow
        // each other step from the latest count.
        holder.plus.setOnClickListener(v -> changeCount(item, item.count + 1));
        holder.minus.setOnClickListener(v -> changeCount(item, item.count - 1));
        holder.remove.setOnClickListener(v -> listener.onRemoveRequested(item.id, item.count, item.name));
    }

    /**
     * The listener always hears the new value first, even 0 or below. The local count changes only
     * for 1 or more: with a count of 1, minus sends 0 and the row stays at 1.
     */
    private void changeCount(CartItem item, int quantity) {
        listener.onQuantityChanged(item.id, quantity);
        if (quantity >= 1) {
            item.count = quantity;
            // indexOf looks up the item's current row, which may differ from the position it was
            // bound at.
            notifyItemChanged(items.indexOf(item));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView name, count, price;
        final View plus, minus, remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.itemNameTxt);
            count = view.findViewById(R.id.itemCountTxt);
            price = view.findViewById(R.id.itemPriceTxt);
            plus = view.findViewById(R.id.itemPlusBtn);
            minus = view.findViewById(R.id.itemMinusBtn);
            remove = view.findViewById(R.id.itemRemoveBtn);
        }
    }
}
