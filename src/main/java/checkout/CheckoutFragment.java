/*
 * Builds the checkout choices once the view is created. It shows a loader, asks OrderRepository
 * for the user's addresses and sending types, then fills two radio groups with them. Each row's id
 * becomes its button's id, so the parent hears the chosen address or sending type by that id. The
 * parent is held only between attach and detach.
 */
package checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afiat.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.product2.OrderRepository;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * The checkout of a sending: the user picks one of their addresses and a sending type (with its
 * cost); each choice goes to the parent, which must implement CheckoutListener.
 */
public class CheckoutFragment extends Fragment {

    /**
     * Only onSendTypeSelected and onAddressSelected are called from this fragment.
     */
    public interface CheckoutListener {
        void onSendTypeSelected(int id);

        void onAddressSelected(int id);

        boolean isBusy();

        void onPercentageChanged(int percentage);

        void onCeilingChanged(boolean isCeiled);

        void onTotalChanged(double total);
    }

    private CheckoutListener listener;
    private View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Uses the parent fragment, not the activity; a parent that doesn't implement
        // CheckoutListener makes the cast throw ClassCastException at attach.
        listener = (CheckoutListener) getParentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkout, container, false);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        // Overriding the ApiResponse onResponse catches successful and failed replies alike,
        // before the default split into onSuccess and onFailure.
        OrderRepository.loadCheckout(requireContext(), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showChoices(response);
            }
        });
        return rootView;
    }

    private void showChoices(ApiResponse response) {
        // The reply can come after the fragment has left its activity; requireContext would then
        // throw, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (!response.success) {
            UiUtils.showMessage(requireContext(), response.errors.get(0));
            return;
        }
        // On success the data is an object holding the arrays addresses and send_types.
        JSONObject choices = (JSONObject) response.data;
        fill(rootView.findViewById(R.id.checkout_addresses), choices.optJSONArray("addresses"), false);
        fill(rootView.findViewById(R.id.checkout_send_types), choices.optJSONArray("send_types"), true);
    }

    /** One radio button per row (its title, and its price for sending types); a check goes to the listener. */
    private void fill(RadioGroup group, JSONArray rows, final boolean sendTypes) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            RadioButton button = new RadioButton(requireContext());
            // The row's id doubles as the view id, so the checked id passed to the listener is the
            // address or sending type id itself; a row with id 12 reports 12.
            button.setId(row.optInt("id"));
            button.setText(sendTypes ? row.optString("title") + " - " + UiUtils.formatPrice(requireContext(), row.optDouble("price"), true)
                    : row.optString("title"));
            group.addView(button);
        }
        group.setOnCheckedChangeListener((radioGroup, id) -> {
            if (sendTypes) {
                listener.onSendTypeSelected(id);
            } else {
                listener.onAddressSelected(id);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
