/*
 * Binds Ticket rows from row_ticket with the subject, department title and creation date. The
 * unread marker shows while ticket.read is false. A tap opens the ticket through the context cast
 * to Navigator, passing only its id. The list is kept as given, and its size is the row count.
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
import model.Ticket;

/**
 * The rows of the ticket list: subject, department, date, and a mark while the shop's reply is
 * unread; a row opens the ticket.
 */
public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.Holder> {
    private final Context context;
    private final List<Ticket> tickets;

    /** context is the host activity, a Navigator, which opens a ticket's thread. */
    public TicketListAdapter(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Ticket ticket = tickets.get(position);
        holder.subject.setText(ticket.subject);
        holder.department.setText(ticket.departmentTitle);
        holder.date.setText(ticket.createdAt);
        // A read ticket removes the marker with GONE, so it takes no space in the row.
        holder.unread.setVisibility(ticket.read ? View.GONE : View.VISIBLE);
        // The cast happens at tap time, so a context that is not a Navigator binds without error
        // and throws ClassCastException only when a row is tapped.
        holder.itemView.setOnClickListener(v -> ((Navigator) context).openTicketDetail(ticket.id));
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView subject, department, date, unread;

        Holder(View view) {
            super(view);
            subject = view.findViewById(R.id.rowTicketSubject);
            department = view.findViewById(R.id.rowTicketDepartment);
            date = view.findViewById(R.id.rowTicketDate);
            unread = view.findViewById(R.id.rowTicketUnread);
        }
    }
}
