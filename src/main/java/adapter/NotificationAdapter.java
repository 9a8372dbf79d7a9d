/*
 * Shows the user's notifications from a list of OfferRepository objects, one item_notification row
 * each. Each row holds the title, message and date fields as given. Rows do not respond to taps,
 * and the list is fixed after construction.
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

import app.product2.OfferRepository;

/**
 * The user's notifications: title, text and date of each.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference with no setter. Changes the caller makes to this list need their own
     * notify call.
     */
    private final List<OfferRepository> notifications;

    public NotificationAdapter(Context context, List<OfferRepository> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The date is shown exactly as stored, with no formatting step here.
        OfferRepository notification = notifications.get(position);
        holder.title.setText(notification.title);
        holder.message.setText(notification.message);
        holder.date.setText(notification.date);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PersianTextView title;
        final PersianTextView message;
        final PersianTextView date;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_notification_txt_title);
            message = view.findViewById(R.id.item_notification_txt_message);
            date = view.findViewById(R.id.item_notification_txt_date);
        }
    }
}
