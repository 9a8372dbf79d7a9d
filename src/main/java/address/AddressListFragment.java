/*
 * Shows the user's addresses in a list and routes removing, editing and adding them. onCreateView
 * binds the RecyclerView with an empty adapter and then fetches the addresses. The result fills
 * the adapter and reveals the new-address button only when the response allows adding more. A
 * remove click opens RemoveAddressDialog with the address id, position and name; onRemoveConfirmed
 * takes that id and position back, deletes the address on the server, and on success removes the
 * row at that position. Edit and add clicks are handed to hostActivity.
 */
package address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AddressListAdapter;
import callback.ResponseCallback;
import app.dialog.RemoveAddressDialog;
import app.fragment.BaseFragment;
import app.product2.Address;
import app.product2.AddressListResponse;
import app.product2.AddressRepository;
import model.ApiResponse;
import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends BaseFragment implements RemoveAddressDialog.AddressRemoveListener {

    private PersianButton newAddressButton;

    private RecyclerView recyclerView;
    /**
     * Created in bindViews with an empty list; onAddressesLoaded replaces its contents and
     * onAddressDeleted removes single rows.
     */
    private AddressListAdapter adapter;

    private View rootView;

    private void loadAddresses() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onAddressesLoaded(response);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AddressRepository.fetchAddresses(context, responseCallback);
    }

    /**
     * Expects response.data to be an AddressListResponse. The new-address button, hidden in
     * bindViews, is shown only when canAddNew is true. An empty list still goes to the adapter and
     * the list is shown, with a toast telling the user there are no addresses.
     */
    private void onAddressesLoaded(ApiResponse response) {
        if (! isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            List<Address> addresses = ((AddressListResponse) response.data).addresses;
            boolean canAddNewAddress = ((AddressListResponse) response.data).canAddNew;
            if (canAddNewAddress) {
                this.newAddressButton.setVisibility(View.VISIBLE);
            }
            if (addresses.size() == 0) {
                UiUtils.showToast(getContext(), getString(R.string.noAddressString));
            }
            adapter.setAddresses(addresses);
            UiUtils.showRecyclerView(recyclerView);
        } else {
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }
    }

    /**
     * The position is the one captured when the remove dialog was opened and passed through
     * deleteAddress's callback.
     */
    private void onAddressDeleted(ApiResponse response, int position) {
        if (! isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            adapter.removeAddress(position);
        } else {
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }
    }

    /**
     * The anonymous callback captures position so that the success handler knows which row to
     * remove. Here the loader is shown after the delete request is issued, and both callback paths
     * hide it.
     */
    private void deleteAddress(int addressId, int position) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                onAddressDeleted(response, position);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        Address.delete(context, addressId, responseCallback);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        newAddressButton = view.findViewById(R.id.newAddressBtn);
        // Stays hidden until onAddressesLoaded sees canAddNew set to true.
        newAddressButton.setVisibility(View.GONE);
        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.openNewAddress();
            }
        });

        adapter = new AddressListAdapter(getContext(), new ArrayList<Address>(), new AddressListAdapter.Listener() {

            @Override
            public void onRemoveClick(int position, int id, String name) {
                // The id and position are handed to the dialog; onRemoveConfirmed below takes the
                // same pair to perform the delete.
                RemoveAddressDialog removeItemDialog = RemoveAddressDialog.newInstance(id, position, name);
                removeItemDialog.show(getChildFragmentManager(), "dialog_remove_item");
            }

            @Override
            public void onEditClick(Address address) {
                hostActivity.openNewAddressWith(address);
            }
        });

        // Applies a slide-from-bottom layout animation to the list's children.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_user_address, container, false);

        hostActivity.setPageTitle(getString(R.string.addressListString));
        bindViews(this.rootView);
        loadAddresses();

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Completes the remove flow started by onRemoveClick, using the id and position carried by the
     * dialog.
     */
    @Override
    public void onRemoveConfirmed(int id, int position) {
        deleteAddress(id, position);
    }
}
