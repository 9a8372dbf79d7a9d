/*
 * Lists the user's past carts with pull-to-refresh. onCreateView binds the list and the
 * SwipeRefreshLayout and then calls loadHistory, and each pull calls loadHistory again. The
 * response handler stops both progress indicators, shows a toast when there are no carts, and
 * replaces the adapter's items.
 */
package cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.BaseFragment;
import model.ApiResponse;
import model.Cart;

import adapter.CartHistoryAdapter;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

public class CartHistoryFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private View rootView;

    private CartHistoryAdapter historyAdapter;


    public CartHistoryFragment(){

    }

    private void loadHistory() {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                handleHistoryLoaded(response);
            }

            // Clears both the swipe indicator and the loader, because either one may be showing
            // depending on how the load was started.
            @Override
            public void onError(String error) {
                if (isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(activityContext, error);
                }
            }
        };

        // The swipe indicator already shows progress while refreshing
        if(!swipeRefresh.isRefreshing()) {
            UiUtils.showLoader(this.rootView, R.id.component_loader_container);
        }

        Cart.fetchHistory(activityContext, callback);
    }

    private void handleHistoryLoaded(ApiResponse response) {
        if(!isViewAttached()) return;

        this.swipeRefresh.setRefreshing(false);

        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);

        if(response.success) {
            // Unchecked cast; the history response's data is taken to be a List of Cart.
            List<Cart> cartHistory = (List<Cart>)response.data;

            // A null list returns early and keeps the previously shown entries.
            if(cartHistory == null)
                return;

            if(cartHistory.size()==0){
                UiUtils.showToast(activityContext, getStringRes(R.string.youDoneHaveAnyBasketString));
            }

            // An empty list is still passed on, so the old entries are cleared as well as the
            // toast being shown.
            this.historyAdapter.setItems(cartHistory);

        } else if(response.errors != null && response.errors.size() > 0) {
            for(String error : response.errors) {
                UiUtils.showMessage(activityContext, error);
            }
        }
    }

    private void initViews(View view)
    {
        RecyclerView cartHistoryRecycler = view.findViewById(R.id.recyclerView);

        historyAdapter = new CartHistoryAdapter(new ArrayList<>(), this.activityContext);

        cartHistoryRecycler.setAdapter(historyAdapter);

        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);

        // A pull sets the refreshing state before loadHistory runs, so the full-screen loader is
        // skipped for refreshes.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });

        cartHistoryRecycler.setLayoutManager(new LinearLayoutManager(getAppContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_cart_history, container, false);

        hostActivity.setPageTitle(getStringRes(R.string.page_cart_history));

        initViews(this.rootView);

        loadHistory();

        return this.rootView;
    }
}
