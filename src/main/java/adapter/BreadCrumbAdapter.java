/*
 * Shows a product's chain of category titles as separate crumbs, each a PersianTextView built in
 * code. The separator after every crumb but the last makes the row read as one path.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

/**
 * The category chain of a product, one title per crumb.
 */
public class BreadCrumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> titles;

    public BreadCrumbAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view built in code needs no layout file, and each crumb holds only its title.
        PersianTextView crumb = new PersianTextView(context);
        // These are raw pixels, not dp, so the spacing shrinks on denser screens.
        crumb.setPadding(8, 4, 8, 4);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the view.
        return new RecyclerView.ViewHolder(crumb) {
        };
    }

    /**
     * For titles A, B, C the crumbs read "A ›", "B ›" and "C".
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every crumb but the last is followed by a separator.
        ((PersianTextView) holder.itemView).setText(position < titles.size() - 1 ? titles.get(position) + " ›" : titles.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
