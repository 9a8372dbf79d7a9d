/*
 * Lists submitted carts from item_cart_history rows. Each row shows the cart code, date, status
 * name (through Cart.statusName) and formatted final price. A tap casts the Context to CartOpener
 * and asks it to open that cart by id, so the host activity must implement CartOpener. setItems
 * replaces the list and redraws everything.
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

import model.Cart;
import util.UiUtils;

/**
 * The user's submitted carts: code, date, status and final price; a tap opens the cart's details
 * through the host activity.
 */
public class CartHistoryAdapter extends RecyclerView.Adapter<CartHistoryAdapter.Holder> {

    /** Implemented by the host activity, which opens the details page. */
    public interface CartOpener {
        void openCartDetail(int cartId);
    }

    /**
     * Replaced whole by setItems and never edited in place here.
     */
    private List<Cart> carts;
    private final Context context;

    public CartHistoryAdapter(List<Cart> carts, Context context) {
        this.carts = carts;
        this.context = context;
    }

    public void setItems(List<Cart> carts) {
        this.carts = carts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cart_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Cart cart = carts.get(position);
        holder.code.setText(cart.cartCode);
        holder.date.setText(cart.date);
        // The numeric statusId is turned into a label through Cart's own mapping, not in the
        // adapter.
        holder.status.setText(Cart.statusName(cart.statusId));
        // finalPrice is the cart total, unlike the per-item order prices in the cart adapters.
        holder.price.setText(UiUtils.formatPrice(context, cart.finalPrice, true));
        // The cast happens at tap time, so a context that is not a CartOpener fails only when a
        // row is tapped.
        holder.itemView.setOnClickListener(v -> ((CartOpener) context).openCartDetail(cart.id));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView code, date, status, price;

        Holder(View view) {
            super(view);
            code = view.findViewById(R.id.historyCodeTxt);
            date = view.findViewById(R.id.historyDateTxt);
            status = view.findViewById(R.id.historyStatusTxt);
            price = view.findViewById(R.id.historyPriceTxt);
        }
    }
}
