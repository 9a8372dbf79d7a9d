/*
 * Lists the user's orders. onCreateView finds the refresh layout and the list, then requests
 * orders with the filter string, which is empty by default. A successful reply fills the list with
 * an adapter whose item clicks open the order detail screen through the host activity.
 * Pull-to-refresh shows the loader and repeats the request, and both the response and failure
 * handlers hide the loader and spinner only while the fragment is added.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.BaseFragment;

import app.adapter.OrderAdapter;

import com.afiat.R;

import java.util.List;

import util.UiUtils;

import callback.ResponseCallback;

import model.ApiResponse;
import app.product2.Order;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {
    // UI
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    // Data
    private String filter;


    public OrderListFragment() {
        // No member of this class changes the filter, so every request sends the empty string.
        this.filter = "";
    }

    /**
     * GET ORDER REQUEST
     */
    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse responseData) {
                handleOrdersResponse(responseData);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(view, R.id.component_loader_container);
                    swipeRefresh.setRefreshing(false);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        Order.getOrders(filter, context, callback, true);
    }

    /**
     * HANDLE ORDERS RESPONSE
     */
    private void handleOrdersResponse(ApiResponse responseData) {
        // When isAdded() is false nothing below runs, so the loader and the refresh spinner stay as
        // they are.
        if (!isAdded())
            return;

        // Stop progress
        UiUtils.hideLoader(view, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {
            // On a failed reply the loader is already hidden and the list keeps whatever it showed
            // before, with no message.
            if (!responseData.success)
                return;



            // Add Responses to Adapter
            OrderAdapter orderAdapter = new OrderAdapter(context, (List<Order>) responseData.data, id -> hostActivity.openOrderDetail(id));

            // Fill Recycler
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(orderAdapter);

        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    /**
     * INIT VIEWS
     */
    private void initViews() {
        swipeRefresh = view.findViewById(R.id.frg_orders_swipe_refresh);
        recyclerView = view.findViewById(R.id.frg_orders_recycle);

        // Setup swipe refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the loader on top of the spinner; handleOrdersResponse or onFailure hides
                // both.
                UiUtils.showLoader(view, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    /*
    OVERRIDE
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        view = LayoutInflater.from(context).inflate(R.layout.frg_orders, container, false);

        // Set title
        hostActivity.setPageTitle(getString(R.string.page_title_order_history));

        // Init views
        initViews();

        // Load orders
        loadOrders();

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
