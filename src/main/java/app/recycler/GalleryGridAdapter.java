/*
 * Shows gallery images as a grid. Each cell loads its image with Picasso from the server_url
 * string plus the path UiUtils.toImagePath builds, and a tap sends the cell's current adapter
 * position to the listener. setItems swaps the whole list and redraws every cell.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.product2.GalleryImage;
import util.UiUtils;

/**
 * Gallery images in a grid; a tap reports the image's position.
 */
public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the caller's list itself, so changes to it show only after setItems or a notify call.
     */
    private List<GalleryImage> items;
    private final OnItemClickListener listener;

    public GalleryGridAdapter(List<GalleryImage> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<GalleryImage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Picasso.get().load(holder.image.getContext().getString(R.string.server_url)
                + UiUtils.toImagePath(items.get(position).imagePath)).into(holder.image);
        // The position is read at tap time, not captured at bind, so the index stays right after
        // items move; it is NO_POSITION (-1) while the cell is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.galleryImg);
        }
    }
}
