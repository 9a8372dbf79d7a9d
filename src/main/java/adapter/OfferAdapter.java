/*
 * Binds each AskPriceReply of a price request's thread to a row_ask_price_reply row, one row per
 * list entry and in list order. Each reply sets its own sender label, background, HTML body, date
 * line and file link. Offers also show a price, and an accept button whose visibility also depends
 * on askPrice.status, read again on every bind. A tap on accept only reports the reply's id and
 * content to the listener, so the host does the acceptance.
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

import app.product2.AskPrice;
import app.product2.AskPriceReply;
import util.UiUtils;

/**
 * The thread of a price request: the request, then the user's and the shop's messages. An offer
 * shows its price, and an accept button while the request is still open (status not 1).
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.Holder> {

    public interface OfferAdapterListener {
        void onAcceptClick(int offerId, String content);
    }

    private final Context context;
    private final List<AskPriceReply> replies;
    private final AskPrice askPrice;
    private final OfferAdapterListener listener;

    /**
     * replies and askPrice are kept as given, and the list's size is the row count, so the owner
     * must notify after changing the list.
     */
    public OfferAdapter(Context context, List<AskPriceReply> replies, AskPrice askPrice, OfferAdapterListener listener) {
        this.context = context;
        this.replies = replies;
        this.askPrice = askPrice;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_ask_price_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AskPriceReply reply = replies.get(position);
        holder.sender.setText(reply.fromShop ? R.string.requests_sender_shop : R.string.requests_sender_you);
        holder.itemView.setBackgroundColor(reply.fromShop ? 0xFFE3F2FD : 0xFFF5F5F5);
        UiUtils.setHtmlText(holder.content, reply.content, context);
        // A reply with updatedAt shows both times through requests_edited_at, created time first;
        // a null updatedAt shows createdAt alone.
        holder.date.setText(reply.updatedAt == null ? reply.createdAt
                : context.getString(R.string.requests_edited_at, reply.createdAt, reply.updatedAt));
        holder.file.setVisibility(reply.file.isEmpty() ? View.GONE : View.VISIBLE);
        // The link is server_url followed by UiUtils.toImagePath(reply.file); the click handler is
        // set on every bind, but a row with an empty file has the view gone and so gets no tap.
        holder.file.setOnClickListener(v -> UiUtils.openLink(context,
                context.getString(R.string.server_url) + UiUtils.toImagePath(reply.file)));
        holder.price.setVisibility(reply.offer ? View.VISIBLE : View.GONE);
        // The price text is filled for every reply, but it is only visible when reply.offer is
        // true.
        holder.price.setText(context.getString(R.string.ask_price_offer_price, UiUtils.formatPrice(context, reply.price, true)));
        holder.accepted.setVisibility(reply.accepted ? View.VISIBLE : View.GONE);
        // Accept shows only for an offer while askPrice.status is not 1; an offer in a request
        // with status 1 shows its price but no button.
        holder.accept.setVisibility(reply.offer && askPrice.status != 1 ? View.VISIBLE : View.GONE);
        // Passes reply.id as offerId; nothing in the adapter changes on accept, so rows update
        // only when rebound.
        holder.accept.setOnClickListener(v -> listener.onAcceptClick(reply.id, reply.content));
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView sender, content, date, file, price, accepted;
        final PersianButton accept;

        Holder(View view) {
            super(view);
            sender = view.findViewById(R.id.rowReplySender);
            content = view.findViewById(R.id.rowReplyContent);
            date = view.findViewById(R.id.rowReplyDate);
            file = view.findViewById(R.id.rowReplyFile);
            price = view.findViewById(R.id.rowReplyPrice);
            accepted = view.findViewById(R.id.rowReplyAccepted);
            accept = view.findViewById(R.id.rowReplyAccept);
        }
    }
}
