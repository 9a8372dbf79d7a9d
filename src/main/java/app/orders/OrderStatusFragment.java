/*
 * Shows the orders for one status code, fetched through Order.getOrdersByStatus and drawn by an
 * OrderStatusAdapter inside a SwipeRefreshLayout. setupViews, run from onViewCreated, must come
 * before any load, because loadOrders and showOrders use the refreshLayout, emptyView and
 * ordersAdapter it assigns. Each response either fills the adapter and sets the empty view, or
 * shows its errors. Both the failure path and showOrders stop the swipe spinner and hide the
 * overlay loader. Tapping a row opens SendOrderDetailsDialog, and onOrderSelected passes a chosen
 * order id on to the host activity.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.OrderStatusAdapter;

import com.afiat.R;

import app.dialog.SendOrderDetailsDialog;

import app.fragment.BaseFragment;

import callback.ResponseCallback;

import model.ApiResponse;
import app.product2.Order;

import util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of orders for a single status code. It loads on the first onResume() call where isVisible() holds,
 * and again on refresh() or pull-to-refresh.
 */
public class OrderStatusFragment extends BaseFragment implements SendOrderDetailsDialog.OrderSelectListener, Refreshable {

    /**
     * Status code sent with every request; it stays as set in onCreate for the fragment's life.
     */
    private int status;
    private OrderStatusAdapter ordersAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Set only in showOrders on success; refresh() loads whatever its value.
     */
    private boolean loaded;
    /**
     * Shown when a successful response has no orders or a null list; hidden when it has at least
     * one.
     */
    private View emptyView;

    public OrderStatusFragment() {
        // Required empty public constructor
    }

    /**
     * The status travels in the "status" argument. onCreate reads it back, and getInt gives 0 when the
     * key is absent.
     */
    public static OrderStatusFragment newInstance(int status) {

        Bundle args = new Bundle();

        OrderStatusFragment fragment = new OrderStatusFragment();

        args.putInt("status", status);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            status = getArguments().getInt("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_send_order_status_list, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // loaded turns true only on a successful response, so a failed or unanswered load is tried
        // again on the next onResume() call.
        if (isVisible() && !loaded)
            loadOrders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    @Override
    public void refresh() {
        // Clearing first keeps old rows off screen while the new request runs. The null test
        // covers a call made before setupViews has created the adapter.
        if (ordersAdapter != null)
            ordersAdapter.setItems(new ArrayList<>());

        loadOrders();
    }

    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showOrders(response);
            }

            @Override
            public void onFailure(String message) {
                // A failure can arrive after the fragment is removed; isAdded() keeps the views
                // and context from being touched then.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, message);
                }
            }
        };

        // The overlay loader is shown only when refreshLayout.isRefreshing() is false. onRefresh shows it
        // itself before calling here.
        if (!refreshLayout.isRefreshing())
            UiUtils.showLoader(rootView, R.id.component_loader_container);
        Order.getOrdersByStatus(status, context, callback);
    }

    private void showOrders(ApiResponse response) {
        // A late response after removal is dropped whole, and loaded stays unchanged.
        if (!isAdded())
            return;

        refreshLayout.setRefreshing(false);

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // Set before the data is checked, so a null or empty list still counts as loaded and
            // onResume will not fetch again.
            loaded = true;

            // Unchecked cast: a successful response is expected to carry a List<Order> in data.
            List<Order> orders = (List<Order>) response.data;

            // A null list shows the empty view but leaves the adapter's current items as they are.
            if (orders == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            // For example, 3 orders hide the empty view and 0 orders show it; the adapter is
            // filled in both cases.
            emptyView.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);

            ordersAdapter.setItems(orders);
        } else {
            // Each error string becomes its own message; the list, the empty view and loaded are
            // left untouched.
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

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with an empty list, and rows arrive later through setItems. A row
        // click opens the details dialog under the child fragment manager, keyed by the order id.
        recyclerView.setAdapter(ordersAdapter = new OrderStatusAdapter(requireContext(), new ArrayList<Order>(), new OrderStatusAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(int id) {
                SendOrderDetailsDialog.newInstance(id).show(getChildFragmentManager(), "dialog_send_order_details");
            }
        }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRefresh shows the overlay itself, because loadOrders skips it while the
                // spinner is active.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    @Override
    public void onOrderSelected(int orderId) {
        // Hands the picked order to the host activity, which opens its detail.
        hostActivity.openOrderDetail(orderId);
    }
}
