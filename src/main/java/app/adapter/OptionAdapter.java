/*
 * Binds order options to rows that each have a title, a text value and an image. Only one of the
 * value and image views is visible, depending on whether the option's type equals TYPE_IMAGE. For
 * an image option, the value string is treated as a stored path and loaded from the server with
 * Picasso.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.product2.OrderOption;
import util.UiUtils;

/** An order's options: the title, and the value as text or, for type 6, as the image it names. */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
    /**
     * This is the option type whose value holds an image path rather than display text.
     */
    private static final int TYPE_IMAGE = 6;

    private final Context context;
    private final List<OrderOption> options;

    public OptionAdapter(Context context, List<OrderOption> options) {
        this.context = context;
        this.options = options;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_order_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OrderOption option = options.get(position);
        holder.title.setText(option.title);
        boolean image = option.type == TYPE_IMAGE;
        // Both visibilities are set on every bind because rows are recycled; otherwise a text row
        // reused for an image option would keep its value text showing.
        holder.value.setVisibility(image ? View.GONE : View.VISIBLE);
        holder.image.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            Picasso.get().load(context.getString(R.string.server_url) + UiUtils.toImagePath(option.value)).into(holder.image);
        } else {
            // Text rows skip the image load, so a recycled row's image view may still hold an
            // earlier picture, but that view stays hidden.
            holder.value.setText(option.value);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_order_option_txt_title);
            value = view.findViewById(R.id.item_order_option_txt_value);
            image = view.findViewById(R.id.item_order_option_img);
        }
    }
}
