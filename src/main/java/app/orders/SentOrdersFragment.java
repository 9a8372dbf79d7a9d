/*
 * Lists the orders from Order.getReadyOrders through a ReadyOrdersAdapter whose rows can be
 * checked, and reports each check change to the parent fragment, which keeps the checked set.
 * setupViews gives the adapter the parent's getCheckedItems() array, so rows open with the
 * parent's choices. onViewCreated builds the views and then loads at once, and pull-to-refresh
 * loads again. Each response either fills the list and sets the empty view, or shows its errors.
 */
package app.orders;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.ReadyOrdersAdapter;

import com.afiat.R;

import app.fragment.BaseFragment;

import callback.ResponseCallback;

import model.ApiResponse;
import app.product2.Order;

import util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SentOrdersFragment extends BaseFragment {

    /**
     * Created in setupViews with an empty list and refilled by showOrders.
     */
    private ReadyOrdersAdapter ordersAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Set in onAttach and nulled in onDetach; row check callbacks test it before use.
     */
    private OrderCheckListener checkListener;
    private View emptyView;

    public interface OrderCheckListener {
        void onItemChecked(int orderId, boolean isChecked);

        SparseBooleanArray getCheckedItems();
    }

    public SentOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host returned by getParentFragment() must implement OrderCheckListener, or attaching fails at once
        // with a RuntimeException. setupViews reads checked items from it without a null test.
        if (getParentFragment() instanceof OrderCheckListener)
            checkListener = (OrderCheckListener) getParentFragment();
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        checkListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_send_order_list, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivity.setPageTitle(getString(R.string.readyOrderPageTitle));

        setupViews(view);

        // Loads once per view creation; later loads come only from pull-to-refresh or an outside
        // call.
        loadOrders();
    }

    /**
     * Public, so another class can ask for a reload. setupViews must have run first, since
     * refreshLayout is read at once.
     */
    public void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showOrders(response);
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, message);
                }
            }
        };

        // The overlay loader is shown only when refreshLayout.isRefreshing() is false. onRefresh shows the
        // loader itself before calling here.
        if (!refreshLayout.isRefreshing())
            UiUtils.showLoader(rootView, R.id.component_loader_container);
        // Ready orders need no status or other filter here; the context is the only argument
        // besides the callback.
        Order.getReadyOrders(context, callback);
    }

    private void showOrders(ApiResponse response) {
        // A response can come back late. When isAdded() is false, nothing below runs, so no view is
        // touched.
        if (!isAdded())
            return;

        refreshLayout.setRefreshing(false);

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // Unchecked cast: a successful response is expected to hold a List<Order>.
            List<Order> orders = (List<Order>) response.data;

            // A null list shows the empty view and leaves the adapter's earlier rows in place.
            if (orders == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            // For example, 2 orders hide the empty view and 0 orders show it; the adapter is
            // filled in both cases.
            emptyView.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);

            ordersAdapter.setItems(orders);
        } else {
            // Each error string is shown as its own message; the list and the empty view stay as
            // they were.
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    private void setupViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        emptyView = rootView.findViewById(R.id.noItemTxt);

        ArrayList<Order> orders = new ArrayList<>();

        // onAttach has already run, so checkListener is set here; the parent's checked set is
        // passed in.
        ordersAdapter = new ReadyOrdersAdapter(requireContext(), checkListener.getCheckedItems(), orders, new ReadyOrdersAdapter.OnOrderCheckListener() {
            @Override
            public void onOrderChecked(int id, boolean isChecked) {
                // Tested because a check can come in after onDetach has cleared the listener.
                if (checkListener != null)
                    checkListener.onItemChecked(id, isChecked);
            }

            // Row clicks are ignored; only check changes are reported.
            @Override
            public void onOrderClick(Order order) {
            }
        });

        recyclerView.setAdapter(ordersAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the overlay even while the spinner runs, since loadOrders skips it in that
                // state.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }
}
