/*
 * Renders the home page's Page entries as a strip of item_page_tab text views. The field selected
 * names the one tab drawn in the marked colours. A tap stores that tab, redraws the strip, tells
 * the listener, then asks the host MainActivity to open the page by its type. refresh clears the
 * mark again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.main.MainActivity;
import app.model.DynamicPage;
import app.product2.Page;

/**
 * The home page's tab strip. A tapped tab is marked and opens its page: the list of articles,
 * news or templates, a page's item list, or the page itself.
 */
public class PageTabAdapter extends RecyclerView.Adapter<PageTabAdapter.ViewHolder> {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final Context context;
    private final List<Page> pages;
    private final OnTabClickListener listener;
    /**
     * -1 marks no tab, since no position can equal it.
     */
    private int selected = -1;

    public PageTabAdapter(Context context, List<Page> pages, OnTabClickListener listener) {
        this.context = context;
        this.pages = pages;
        this.listener = listener;
    }

    /** Unmarks the tapped tab, as home shows again. */
    public void refresh() {
        selected = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Page page = pages.get(position);
        boolean marked = position == selected;
        holder.title.setText(page.title);
        holder.title.setBackgroundColor(ContextCompat.getColor(context, marked ? R.color.colorPrimary : R.color.home_tab));
        holder.title.setTextColor(ContextCompat.getColor(context, marked ? R.color.home_tab_text_marked : R.color.home_tab_text));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from the bind, so it matches the
            // row's current place even if rows moved after binding.
            selected = holder.getAdapterPosition();
            // Rebinding every row is what clears the colours of the tab marked before.
            notifyDataSetChanged();
            // The listener hears of the tap before the page opens.
            listener.onTabClick(selected);
            open(page);
        });
    }

    private void open(Page page) {
        // The context must be a MainActivity; any other context throws ClassCastException here, at
        // tap time.
        MainActivity host = (MainActivity) context;
        switch (page.type) {
            case Page.TYPE_ARTICLES:
                host.openArticlePage();
                break;
            case Page.TYPE_NEWS:
                host.openNewsPage();
                break;
            case Page.TYPE_TEMPLATES:
                host.openTemplatePage();
                break;
            case Page.TYPE_LIST:
                host.openDynamicList(new DynamicPage(page.id, page.title));
                break;
            // Any type not listed above, including an unknown one, opens as a static page.
            default:
                host.openStaticPage(page);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PersianTextView title;

        ViewHolder(View view) {
            super(view);
            // The inflated root is itself the title, so item_page_tab's root view must be a
            // PersianTextView.
            title = (PersianTextView) view;
        }
    }
}
