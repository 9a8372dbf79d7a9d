/*
 * Binds a list of Address objects into row_address rows. The edit and remove buttons do not change
 * data themselves; they report to a Listener. The screen that owns the listener decides what
 * happens, and after a removal it calls removeAddress with the reported position so only that row
 * is taken out. The list is held by reference, so changes made here also reach the caller's list.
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

import app.product2.Address;

/**
 * The rows of the address list: receiver, phone and address, with edit and remove buttons.
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.Holder> {

    public interface Listener {
        /**
         * position is the adapter position at click time, the value to hand back to removeAddress.
         * id and name are taken from the bound Address.
         */
        void onRemoveClick(int position, int id, String name);

        void onEditClick(Address address);
    }

    private final Context context;
    /**
     * Not copied. It is replaced by setAddresses and shrunk in place by removeAddress.
     */
    private List<Address> addresses;
    private final Listener listener;

    public AddressListAdapter(Context context, List<Address> addresses, Listener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
        // notifyDataSetChanged redraws every row, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * position must be within the current list. The list is shrunk first, so notifyItemRemoved
     * then matches the new size and animates only that row.
     */
    public void removeAddress(int position) {
        addresses.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Address address = addresses.get(position);
        holder.name.setText(address.name);
        holder.phone.setText(address.phone);
        holder.address.setText(address.address);
        // The Address object is captured at bind time, so the listener gets the object itself, not
        // an index.
        holder.edit.setOnClickListener(v -> listener.onEditClick(address));
        // getAdapterPosition is read at click time because earlier removals shift rows, and the
        // position passed to onBindViewHolder would then be stale. It returns
        // RecyclerView.NO_POSITION (-1) while the row is between layouts.
        holder.remove.setOnClickListener(v ->
                listener.onRemoveClick(holder.getAdapterPosition(), address.id, address.name));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Caches the five views of a row so that binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final PersianTextView name, phone, address, edit, remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.rowAddressName);
            phone = view.findViewById(R.id.rowAddressPhone);
            address = view.findViewById(R.id.rowAddressText);
            edit = view.findViewById(R.id.rowAddressEdit);
            remove = view.findViewById(R.id.rowAddressRemove);
        }
    }
}
