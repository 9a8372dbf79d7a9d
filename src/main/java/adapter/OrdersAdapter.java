/*
 * Binds Check items to item_check rows with their formatted type, amount, date and status. The
 * status text and its colour come from the same three-way test on check.status. A tap hands the
 * whole Check to the listener. A null list counts as empty, which lets setItems(null) clear the
 * rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.product2.Check;
import util.UiUtils;

/**
 * Rows of the user's cheques and receipts: type, amount, date and state, each state in its own
 * colour. A tap hands the item to the listener.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Check check);
    }

    private final Context context;
    private List<Check> items;
    private final OnItemClickListener listener;

    public OrdersAdapter(Context context, List<Check> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Shows these items instead; null shows none. */
    public void setItems(List<Check> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_check, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Each bind reads this position's check, and the listener below captures it.
        final Check check = items.get(position);
        holder.type.setText(Check.formatType(check.getType()));
        holder.amount.setText(UiUtils.formatPrice(context, check.getAmount(), true));
        holder.date.setText(check.getDate());
        // Status 1 maps to accepted, 3 to not accepted, and any other value, such as 0 or 2, to
        // pending; status 3 thus shows the not-accepted text.
        int status = check.status == 1 ? R.string.credit_status_accepted
                : check.status == 3 ? R.string.credit_status_not_accepted : R.string.credit_status_pending;
        // The colour repeats the test used for the text, so a new status value must be added to
        // both chains alike.
        int color = check.status == 1 ? R.color.credit_status_accepted
                : check.status == 3 ? R.color.credit_status_not_accepted : R.color.credit_status_pending;
        holder.status.setText(status);
        holder.status.setTextColor(ContextCompat.getColor(context, color));
        // A new listener is made on each bind and holds this bind's check, so a recycled row hands
        // over the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(check);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView amount;
        final TextView date;
        final TextView status;

        Holder(View view) {
            super(view);
            type = view.findViewById(R.id.item_check_txt_type);
            amount = view.findViewById(R.id.item_check_txt_amount);
            date = view.findViewById(R.id.item_check_txt_date);
            status = view.findViewById(R.id.item_check_txt_status);
        }
    }
}
