/*
 * Lists the orders belonging to one sending id and reports the order the user taps to the parent
 * fragment. The id travels in the arguments. onCreateView builds an empty list adapter and starts
 * the request, and onOrdersLoaded fills the adapter when the response arrives, hiding the progress
 * bar either way. The parent fragment must implement OrderSelectListener, which is checked in
 * onAttach and released in onDetach.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderAdapter;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.OrderRepository;
import util.UiUtils;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

public class SendOrderDetailsDialog extends DialogFragment {

    private static final String ARG_SENDING_ID = "id";
    private OrderSelectListener listener;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private OrderAdapter adapter;
    /**
     * Read from the arguments in onCreate; it is zero when none were given.
     */
    private int sendingId;

    public static SendOrderDetailsDialog newInstance(int sendingId) {
        SendOrderDetailsDialog fragment = new SendOrderDetailsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SENDING_ID, sendingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the parent fragment, so the dialog must be shown through a fragment's
        // child fragment manager, or attaching throws.
        if (!(getParentFragment() instanceof OrderSelectListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (OrderSelectListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            sendingId = getArguments().getInt(ARG_SENDING_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_send_order_details, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        initViews(rootView);
        loadOrders();
        return rootView;
    }

    private void initViews(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar2);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts with an empty list, which onOrdersLoaded replaces through setItems.
        adapter = new OrderAdapter(requireContext(), new ArrayList<>(), new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // The dialog is closed before the selection is reported. A tap is ignored once
                // onDetach has cleared the listener.
                if (listener != null) {
                    dismiss();
                    listener.onOrderSelected(id);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadOrders() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onOrdersLoaded(apiResponse);
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    UiUtils.showMessage(requireContext(), error);
                }
            }
        };
        // The result returns through onOrdersLoaded or onFailure. Both check isAdded before
        // touching views, because requireContext throws once the fragment is detached.
        OrderRepository.loadOrders(sendingId, requireContext(), responseCallback);
    }

    private void onOrdersLoaded(ApiResponse res) {
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (res.success) {
            // The cast is to a raw List, so the adapter receives whatever list the repository put
            // in data.
            List orders = (List) res.data;
            adapter.setItems(orders);
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                // Errors from the response are shown as toasts, while a request failure goes
                // through showMessage.
                UiUtils.showToast(requireContext(), error);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OrderSelectListener {
        void onOrderSelected(int orderId);
    }
}
