/*
 * Binds Page items as template cards from item_template, with the title as plain text and the
 * content as HTML through UiUtils.setHtmlText. The download button appears only for a page with a
 * link. A tap passes that link to the listener, which decides how to open it. setItems swaps the
 * list and redraws every card.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.product2.Page;
import util.UiUtils;

/**
 * Templates: each card shows the title and text, and a download button when it has a link.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {

    public interface LinkListener {
        void onLinkClick(String link);
    }

    /**
     * Replaced whole by setItems; the adapter never edits the list itself.
     */
    private List<Page> pages;
    private final Context context;
    private final LinkListener listener;

    public TemplateAdapter(List<Page> pages, Context context, LinkListener listener) {
        this.pages = pages;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<Page> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Page page = pages.get(position);
        holder.title.setText(page.title);
        UiUtils.setHtmlText(holder.content, page.content, context);
        // Both null and empty count as no link; only a non-empty link shows the button.
        boolean hasLink = page.link != null && !page.link.isEmpty();
        holder.download.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // Set on every bind, but a hidden button gets no taps, so the listener only ever sees
        // non-empty links.
        holder.download.setOnClickListener(v -> listener.onLinkClick(page.link));
    }

    @Override
    public int getItemCount() {
        // pages must not be null, as its size is read directly.
        return pages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PersianTextView title;
        final PersianTextView content;
        final PersianButton download;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_template_txt_title);
            content = view.findViewById(R.id.item_template_txt_content);
            download = view.findViewById(R.id.item_template_btn_download);
        }
    }
}
