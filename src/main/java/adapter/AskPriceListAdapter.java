/*
 * Fills row_ask_price rows from a list of AskPrice requests. Each row gets the title, subject,
 * creation date and a status label whose text and colour follow the same test. A tap asks the
 * host, cast to Navigator, to open that request by id. The list is fixed after construction: the
 * adapter has no setter.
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

import app.navigation.Navigator;
import app.product2.AskPrice;

/**
 * The rows of the price-request list: title, form, date and state; a row opens the request.
 */
public class AskPriceListAdapter extends RecyclerView.Adapter<AskPriceListAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference. Any change the caller makes needs its own notify call.
     */
    private final List<AskPrice> items;

    /** context is the host activity, a Navigator, which opens a request's details. */
    public AskPriceListAdapter(Context context, List<AskPrice> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_ask_price, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AskPrice askPrice = items.get(position);
        holder.title.setText(askPrice.title);
        holder.subject.setText(askPrice.subject);
        holder.date.setText(askPrice.createdAt);
        // Only status 1 gets the accepted label, and every other value, including unknown ones,
        // shows as open.
        holder.status.setText(askPrice.status == 1 ? R.string.ask_price_status_accepted : R.string.ask_price_status_open);
        // The same status test picks the ARGB colour, so the label and its colour always agree.
        holder.status.setTextColor(askPrice.status == 1 ? 0xFF2E7D32 : 0xFFEF6C00);
        // Only the id is passed, so the details screen loads the request itself.
        holder.itemView.setOnClickListener(v -> ((Navigator) context).openAskPriceDetail(askPrice.id));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView title, subject, date, status;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.rowAskPriceTitle);
            subject = view.findViewById(R.id.rowAskPriceSubject);
            date = view.findViewById(R.id.rowAskPriceDate);
            status = view.findViewById(R.id.rowAskPriceStatus);
        }
    }
}
