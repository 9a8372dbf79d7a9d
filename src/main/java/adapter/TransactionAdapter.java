/*
 * Binds TransactionModule items to item_transaction rows: the description, the date, and the
 * amount formatted by UiUtils.formatPrice. The amount's sign picks its colour. A null list gives
 * no rows, and the rows have no tap handling.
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

import app.product2.TransactionModule;
import util.UiUtils;

/**
 * Rows of the user's transactions: description, date and amount, money in and out in their own
 * colours.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.Holder> {
    private final Context context;
    private final List<TransactionModule> items;

    public TransactionAdapter(Context context, List<TransactionModule> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TransactionModule transaction = items.get(position);
        holder.description.setText(transaction.description);
        holder.date.setText(transaction.date);
        holder.amount.setText(UiUtils.formatPrice(context, transaction.amount, true));
        // Only negative amounts take the money-out colour; zero and positive amounts take
        // money-in. For example, -5000 shows as money out and 0 as money in.
        holder.amount.setTextColor(ContextCompat.getColor(context,
                transaction.amount < 0 ? R.color.credit_money_out : R.color.credit_money_in));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView description;
        final TextView date;
        final TextView amount;

        Holder(View view) {
            super(view);
            description = view.findViewById(R.id.item_transaction_txt_description);
            date = view.findViewById(R.id.item_transaction_txt_date);
            amount = view.findViewById(R.id.item_transaction_txt_amount);
        }
    }
}
