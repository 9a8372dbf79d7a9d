/*
 * Feeds a RecyclerView one row per SummaryItem, showing its title and value. The adapter keeps the
 * list it is given and reads it on every bind, so a new list must go through setItems for the rows
 * to be redrawn.
 */
package order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.product2.SummaryItem;

/**
 * The summary rows of a wizard order: title and value.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.Holder> {
    /**
     * Held by reference and never copied, so it must not be null. Changes made to the caller's
     * list show only after the next redraw.
     */
    private List<SummaryItem> items;

    public OrderDetailAdapter(List<SummaryItem> items) {
        this.items = items;
    }

    public void setItems(List<SummaryItem> items) {
        this.items = items;
        // notifyDataSetChanged redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to parent (false), since RecyclerView attaches
        // rows itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_summary, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).title);
        holder.value.setText(items.get(position).value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.summaryTitleTxt);
            value = view.findViewById(R.id.summaryValueTxt);
        }
    }
}
