/*
 * Binds each Ticket of a thread to a row_ticket_reply row. fromShop tells the shop's replies from
 * the user's, and both the sender label and the background follow it. Content is plain text, not
 * HTML, and only the creation date shows. A row with a file shows a link that opens server_url
 * plus UiUtils.toImagePath(file).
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

import model.Ticket;
import util.UiUtils;

/**
 * The thread of a ticket: the ticket, then its replies, the user's and the shop's told apart.
 */
public class TicketReplyAdapter extends RecyclerView.Adapter<TicketReplyAdapter.Holder> {
    private final Context context;
    private final List<Ticket> replies;

    public TicketReplyAdapter(Context context, List<Ticket> replies) {
        this.context = context;
        this.replies = replies;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_ticket_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Ticket reply = replies.get(position);
        holder.sender.setText(reply.fromShop ? R.string.requests_sender_shop : R.string.requests_sender_you);
        // Uses the same two colour constants as OfferAdapter, so both threads mark their senders
        // the same way.
        holder.itemView.setBackgroundColor(reply.fromShop ? 0xFFE3F2FD : 0xFFF5F5F5);
        // setText, not setHtmlText, so any markup in the content shows as typed.
        holder.content.setText(reply.content);
        holder.date.setText(reply.createdAt);
        // file must be non-null, since isEmpty is called on it; a non-empty value shows the link.
        holder.file.setVisibility(reply.file.isEmpty() ? View.GONE : View.VISIBLE);
        holder.file.setOnClickListener(v -> UiUtils.openLink(context,
                context.getString(R.string.server_url) + UiUtils.toImagePath(reply.file)));
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView sender, content, date, file;

        Holder(View view) {
            super(view);
            sender = view.findViewById(R.id.rowReplySender);
            content = view.findViewById(R.id.rowReplyContent);
            date = view.findViewById(R.id.rowReplyDate);
            file = view.findViewById(R.id.rowReplyFile);
        }
    }
}
