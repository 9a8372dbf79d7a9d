/*
 * Shows the sending types fetched from the server as a single-choice list and reports the user's
 * pick to the parent fragment through SendTypeListener. onAttach takes the parent fragment as the
 * listener, so the fragment must be added through a parent's child fragment manager, and that
 * parent must implement the interface or the cast fails. The list is filled only when the fetch
 * succeeds while the fragment is still added. A tap passes the type's category id, price and id,
 * in that order. The decide-later checkbox reports only its own state and leaves a chosen type as
 * it is.
 */
package app.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import app.product2.SendType;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * Checkout step: the user picks a sending type, or decides on the sending later; the choice goes
 * to the parent fragment.
 */
public class SendTypeSelectionFragment extends Fragment {

    /** Implemented by the parent fragment. */
    public interface SendTypeListener {
        void setSendTypeCategoryId(int sendTypeCategoryId);

        void setSendTypePrice(double sendTypePrice);

        void setDecideLater(boolean isChecked);

        void setSendTypeId(int sendTypeId);
    }

    private SendTypeListener listener;
    private ListView sendTypeList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SendTypeListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_send_type, container, false);
        sendTypeList = rootView.findViewById(R.id.sendTypeList);
        CheckBox decideLater = rootView.findViewById(R.id.decideLaterChk);
        decideLater.setOnCheckedChangeListener((button, isChecked) -> listener.setDecideLater(isChecked));
        SendType.fetchAll(getContext(), new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The reply can arrive after the user has left this step; isAdded stops the list
                // from being built on a detached fragment, where getContext would be null.
                if (isAdded()) {
                    showSendTypes((List<SendType>) response.data);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure without a message shows nothing at all.
                if (isAdded() && message != null) {
                    UiUtils.showToast(getContext(), message);
                }
            }
        });
        return rootView;
    }

    private void showSendTypes(final List<SendType> sendTypes) {
        List<String> rows = new ArrayList<>();
        for (SendType type : sendTypes) {
            // Each row is the title, a dash and the formatted price; rows keep the server's order,
            // so a row's position is its index into sendTypes.
            rows.add(type.title + " - " + UiUtils.formatPrice(getContext(), type.price, true));
        }
        sendTypeList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, rows));
        sendTypeList.setOnItemClickListener((parent, view, position, id) -> {
            SendType type = sendTypes.get(position);
            listener.setSendTypeCategoryId(type.categoryId);
            listener.setSendTypePrice(type.price);
            listener.setSendTypeId(type.id);
        });
    }
}
