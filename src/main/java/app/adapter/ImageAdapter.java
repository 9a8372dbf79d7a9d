/*
 * Binds a list of stored file paths to thumbnail rows. Each row inflates an ImageView layout and
 * uses Picasso to load the address built from server_url plus the converted path. A tap passes the
 * raw path, not the built address, to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import util.UiUtils;

/** Thumbnails of an order's files (stored paths on the server); a tap reports the path. */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface ImageClickListener {
        void onImageClick(String imageUrl);
    }

    private final Context context;
    private final List<String> files;
    private final ImageClickListener listener;

    public ImageAdapter(Context context, List<String> files, ImageClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_order_image must itself be an ImageView, or this cast fails.
        return new Holder((ImageView) LayoutInflater.from(context).inflate(R.layout.item_order_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String path = files.get(position);
        Picasso.get().load(context.getString(R.string.server_url) + UiUtils.toImagePath(path)).into(holder.image);
        // Despite the parameter name imageUrl, the value passed is the stored path as it appears
        // in files, not the server address loaded above.
        holder.image.setOnClickListener(v -> listener.onImageClick(path));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The holder keeps the root view typed as ImageView, so binding needs no lookup.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
