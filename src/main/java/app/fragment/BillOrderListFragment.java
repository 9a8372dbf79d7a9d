/*
 * Screen listing orders of the "bill" kind in a vertical list with pull-to-refresh. onCreateView
 * shows the loader and starts the first load, and a pull calls the same loadOrders. Each reply
 * goes to showOrders, which hides both the loader and the refresh spinner before showing the list
 * or the first error.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;

import java.util.List;

import app.adapter.OrderAdapter;
import app.product2.Order;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/** The user's orders that have a bill (paid ones); a tap opens the order. */
public class BillOrderListFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_orders, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_bill_orders));
        swipeRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_orders_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefresh.setOnRefreshListener(this::loadOrders);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        loadOrders();
        return rootView;
    }

    private void loadOrders() {
        // Only onResponse is overridden, and showOrders tells success from failure by
        // response.success; the trailing true is passed to getOrders as it is.
        Order.getOrders("bill", context, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showOrders(response);
            }
        }, true);
    }

    private void showOrders(ApiResponse response) {
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        if (response.success) {
            // Each reply replaces the adapter, so a refresh rebuilds the whole list; a tap opens
            // the order's detail by its id.
            recyclerView.setAdapter(new OrderAdapter(context, (List<Order>) response.data, id -> hostActivity.openOrderDetail(id)));
        } else {
            // Only the first error in the reply is shown.
            UiUtils.showMessage(context, response.errors.get(0));
        }
    }
}
