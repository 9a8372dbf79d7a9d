/*
 * Lists AppConfig entries by companyName in rows built in code. It is abstract: the subclass
 * supplies onItemClick, which receives the tapped entry. setItems replaces the list so a new
 * search result can be shown.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.product2.AppConfig;
import util.UiUtils;

/**
 * The shops a company search found, by name; a tapped shop goes to onItemClick.
 */
public abstract class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<AppConfig> items;

    public CompanyAdapter(Context context, List<AppConfig> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Called with the bound AppConfig on every tap of its row.
     */
    public abstract void onItemClick(AppConfig company);

    public void setItems(List<AppConfig> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A plain PersianTextView is used, so the row needs no layout file.
        TextView view = new PersianTextView(context);
        // 16 dp is converted to pixels for the current density.
        int padding = (int) UiUtils.dpToPx(context, 16);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.RIGHT);
        // Explicit full-width params let the right-aligned text reach the list's edge instead of
        // hugging its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppConfig company = items.get(position);
        ((TextView) holder.itemView).setText(company.companyName);
        holder.itemView.setOnClickListener(view -> onItemClick(company));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
