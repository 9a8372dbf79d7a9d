/*
 * Fetches the user's addresses when its view is created and, once they arrive, fills a
 * single-choice list with "name - address" rows. Tapping a row passes that address's id to the
 * parent through setAddressId. The parent must implement AddressSelectionListener, and onAttach
 * casts it. Callbacks that arrive when the fragment is no longer added are dropped.
 */
package app.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import app.product2.Address;
import app.product2.AddressListResponse;
import app.product2.AddressRepository;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * Checkout step: the user picks one of their addresses; the choice goes to the parent fragment.
 */
public class AddressListFragment extends Fragment {

    /** Implemented by the parent fragment. */
    public interface AddressSelectionListener {
        void setAddressId(int addressId);

        void onAddressSelected(int addressId);
    }

    private AddressSelectionListener listener;
    private ListView addressList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the parent fragment does not implement
        // AddressSelectionListener.
        listener = (AddressSelectionListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_address, container, false);
        addressList = rootView.findViewById(R.id.addressList);
        AddressRepository.fetchAddresses(getContext(), new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isAdded()) {
                    // response.data is cast to AddressListResponse. The addresses are shown only
                    // while the fragment is added, because after detach the context and list may
                    // be gone.
                    showAddresses(((AddressListResponse) response.data).addresses);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure with a null message shows no toast.
                if (isAdded() && message != null) {
                    UiUtils.showToast(getContext(), message);
                }
            }
        });
        return rootView;
    }

    private void showAddresses(final List<Address> addresses) {
        // An empty list still gets an adapter, so the rows are cleared and only the toast tells
        // the user.
        if (addresses.isEmpty()) {
            UiUtils.showToast(getContext(), getString(R.string.checkout_no_address));
        }
        List<String> rows = new ArrayList<>();
        for (Address address : addresses) {
            rows.add(address.name + " - " + address.address);
        }
        addressList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, rows));
        // The position indexes the same addresses list the rows were built from, so row i maps to
        // addresses.get(i).id. Only setAddressId is called here.
        addressList.setOnItemClickListener((parent, view, position, id) -> listener.setAddressId(addresses.get(position).id));
    }
}
