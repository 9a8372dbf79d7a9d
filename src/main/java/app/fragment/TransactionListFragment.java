/*
 * Shows the user's transactions in a RecyclerView that supports pull-to-refresh. onCreateView
 * inflates the layout, binds the views and starts a fetch with isInRefresh false, and a swipe
 * shows the loader and fetches again with true. Both the response path and the error path hide the
 * loader and stop the refresh indicator, and each successful response replaces the list's layout
 * manager and adapter.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.TransactionAdapter;

import callback.ResponseCallback;

import com.afiat.R;

import java.util.List;

import model.ApiResponse;
import app.product2.TransactionModule;

import util.UiUtils;

public class TransactionListFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView transactionList;

    /**
     * The flag goes to TransactionModule.fetch unchanged, and only the swipe listener passes true.
     */
    private void loadTransactions(final boolean isInRefresh) {
        ResponseCallback caller = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                showTransactions(resp);
            }

            @Override
            public void onError(String msg) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    swipeRefresh.setRefreshing(false);
                    UiUtils.showMessage(context, msg);
                }
            }
        };

        TransactionModule.fetch(context, caller, isInRefresh);
    }

    /**
     * The loader and refresh indicator are cleared before success is checked, so a failed response
     * stops them but shows no message. An exception from the cast or from building the adapter is
     * shown as a message.
     */
    private void showTransactions(ApiResponse resp) {
        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {
            if (!resp.success) {
                return;
            }

            List ms = (List) resp.data;

            TransactionAdapter adapter = new TransactionAdapter(context, ms);
            // A new layout manager and adapter are set on every load, so the previous rows are
            // replaced, not merged.
            transactionList.setLayoutManager(new LinearLayoutManager(context));
            transactionList.setAdapter(adapter);
        } catch (Exception ex) {
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_transaction_list_swipe_refresh);
        transactionList = rootView.findViewById(R.id.frg_transaction_list_recycle);

        // A swipe already shows the refresh indicator, and the component loader is shown on top of
        // it until showTransactions or onError hides it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadTransactions(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, right after inflation, because bindViews reads rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_transaction_list, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_transactions));

        bindViews();
        loadTransactions(false);

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
