/*
 * Lists a gallery image's preset sizes as cells formatted by banner_size_format from width and
 * height. The selected one is drawn with a highlighted background and the rest with a gray border.
 * A tap first clears every size's selected flag and redraws, then hands the tapped SizeOption to
 * the listener; clearSelection does the same clearing on its own.
 */
package app.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import app.product2.SizeOption;

/**
 * The preset sizes of a gallery image as "W × H" cells; the chosen one is highlighted.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.Holder> {

    public interface OnSizeClickListener {
        void onSizeClick(SizeOption size);
    }

    /**
     * The SizeOption objects are shared with the caller, so the selected flags cleared here change
     * the caller's objects too.
     */
    private List<SizeOption> items;
    private final Context context;
    private final OnSizeClickListener listener;

    public SizeAdapter(List<SizeOption> items, Context context, OnSizeClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SizeOption> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (SizeOption item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_banner_size, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SizeOption item = items.get(position);
        holder.text.setText(context.getString(R.string.banner_size_format, item.width, item.height));
        holder.text.setBackground(ContextCompat.getDrawable(context, item.isSelected()
                ? R.drawable.direction_type_selected_background : R.drawable.background_border_gray));
        // The listener is called after the clearing and redraw, so a flag it sets on the tapped
        // size leaves that size the only selected one; the highlight shows only once the cells are
        // bound again.
        holder.itemView.setOnClickListener(v -> {
            clearSelection();
            listener.onSizeClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.sizeTxt);
        }
    }
}
