/*
 * Shows each Page as its title plus a shortened HTML summary of its content in item_article rows.
 * A tap goes straight to the host's openStaticPage, so the Context passed in must be a
 * MainActivity. setItems swaps in a new list and redraws the whole list.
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

import app.main.MainActivity;
import app.product2.Page;
import util.UiUtils;

/**
 * Articles or news: each row shows the title and the start of the text; a tap opens the page.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    /** What the list's screen is told about its rows; a tap is handled here. */
    public interface ItemListener {
    }

    /**
     * The length limit handed to UiUtils.truncateHtml when building each row's summary.
     */
    private static final int SUMMARY_CHARS = 150;

    /**
     * Replaced whole by setItems and never changed in place.
     */
    private List<Page> pages;
    private final Context context;

    public ArticleAdapter(List<Page> pages, Context context, ItemListener listener) {
        this.pages = pages;
        this.context = context;
    }

    public void setItems(List<Page> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Page page = pages.get(position);
        holder.title.setText(page.title);
        // The content is truncated before it is rendered as HTML, so only the shortened text is
        // laid out.
        UiUtils.setHtmlText(holder.summary, UiUtils.truncateHtml(page.content, SUMMARY_CHARS), context);
        // The Context is cast at tap time, so a non-MainActivity context fails only when a row is
        // tapped, not when the list is built.
        holder.itemView.setOnClickListener(v -> ((MainActivity) context).openStaticPage(page));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PersianTextView title;
        final PersianTextView summary;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_article_txt_title);
            summary = view.findViewById(R.id.item_article_txt_summary);
        }
    }
}
