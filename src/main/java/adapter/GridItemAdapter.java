/*
 * Builds item_grid tiles from GridItem entries. Each bind sizes the tile from itemHeight and
 * itemWidth and clears the old image. Picasso then loads the image from the server URL joined with
 * the converted image path. A tap casts the Context to MainActivity and picks the page from
 * item.type. The size setters do not notify, so they must be called before the rows are bound.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.Picasso;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.main.MainActivity;
import model.GridItem;
import util.UiUtils;

/**
 * Tiles of categories and products, each an image over its title. A tap opens the category page
 * (type 2), the product's step-by-step wizard (type 1) or its order form (type 3).
 */
public class GridItemAdapter extends RecyclerView.Adapter<GridItemAdapter.ViewHolder> {
    private final Context context;
    private final List<GridItem> items;
    private final ImageView.ScaleType scaleType;
    /**
     * 0 until setItemHeight is called. With both sizes left at 0, tiles get zero width and zero
     * image height.
     */
    private int itemHeight;
    /** 0 makes the tiles square. */
    private int itemWidth;

    public GridItemAdapter(Context context, List<GridItem> items, ImageView.ScaleType scaleType) {
        this.context = context;
        this.items = items;
        this.scaleType = scaleType;
    }

    /** The image height in px. */
    public void setItemHeight(int itemHeight) {
        // Only rows bound after this call use the new value.
        this.itemHeight = itemHeight;
    }

    /** The tile width in px. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GridItem item = items.get(position);
        // The width falls back to itemHeight: with itemHeight 200 and itemWidth 0 the tile is 200
        // px wide with a 200 px image.
        holder.itemView.getLayoutParams().width = itemWidth > 0 ? itemWidth : itemHeight;
        holder.image.getLayoutParams().height = itemHeight;
        holder.image.setScaleType(scaleType);
        // Clearing first stops a recycled tile from showing the previous item's image while
        // loading, or when this item has no path.
        holder.image.setImageDrawable(null);
        // Items with a null or empty path skip the load and stay blank.
        if (item.imagePath != null && !item.imagePath.isEmpty()) {
            Picasso.get().load(context.getString(R.string.server_url) + UiUtils.toImagePath(item.imagePath)).into(holder.image);
        }
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> {
            MainActivity host = (MainActivity) context;
            // Only type 2 opens a category and only 1 opens the banner wizard. Any other type, not
            // just 3, falls through to the order form.
            if (item.type == 2) {
                host.openProductCategory(item.id, item.title);
            } else if (item.type == 1) {
                host.openProductBanner(item.id);
            } else {
                host.openProductOrder(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final PersianTextView title;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_grid_img);
            title = view.findViewById(R.id.item_grid_txt_title);
        }
    }
}
