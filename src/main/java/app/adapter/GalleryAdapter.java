/*
 * Shows a category's designs as cropped pictures loaded from the server. A design is framed in the
 * accent colour when its id appears in the gallery's images. A tapped design goes to the
 * subclass's onGallerySelected, and then every row is redrawn. The row size comes from the two
 * setters, and onCreateViewHolder reads it, so both must be set before the first rows are created.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.product2.GalleryItem;
import app.product2.ProductGallery;
import util.UiUtils;

/**
 * The designs of a gallery category as square pictures; tapping one chooses it for the product's
 * gallery slot, whose chosen designs are framed.
 */
public abstract class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<GalleryItem> items;
    private final ProductGallery gallery;
    /**
     * Width and height stay 0 until set, and rows created at 0 get zero-sized layout params.
     */
    private int itemWidth;
    private int itemHeight;

    public GalleryAdapter(Context context, List<GalleryItem> items, ProductGallery gallery, FragmentManager fragmentManager) {
        this.context = context;
        this.items = items;
        this.gallery = gallery;
    }

    /** The user chose this design. */
    public abstract void onGallerySelected(GalleryItem item);

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(6, 6, 6, 6);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GalleryItem item = items.get(position);
        ImageView image = (ImageView) holder.itemView;
        // The loop scans every chosen image without stopping early, and chosen ends true if any id
        // matches: with chosen ids 3 and 7, an item with id 7 is framed and one with id 5 is not.
        boolean chosen = false;
        for (GalleryItem picked : gallery.images) {
            chosen |= picked.id == item.id;
        }
        // The background is set on every bind, so a recycled row never keeps a frame that belongs
        // to another item.
        image.setBackgroundColor(chosen ? context.getColor(R.color.colorAccent) : Color.TRANSPARENT);
        Picasso.get().load(context.getString(R.string.server_url) + UiUtils.toImagePath(item.path)).into(image);
        image.setOnClickListener(v -> {
            onGallerySelected(item);
            // The whole list is redrawn after the subclass has handled the choice, so each row's
            // frame is worked out again from gallery.images.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
