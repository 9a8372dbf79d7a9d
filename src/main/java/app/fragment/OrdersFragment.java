/*
 * Lists checks and receipts, filtered by status toggles, with a floating button that expands to
 * offer submitting a new check or receipt. onCreate reads the status argument from newInstance.
 * onViewCreated calls bindViews, which uses that status to preselect filters or to load an
 * unfiltered list. Toggling a filter records it in selectedFilters and restarts a 600 ms timer
 * that reloads on the UI thread, so a burst of toggles sends one request. onOrdersLoaded passes
 * the reply to OrdersAdapter, and tapping an item opens a cheque or a receipt dialog by its type.
 */
package app.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.dialog.CheckDetailsDialog;
import app.dialog.ReceiptDetailsDialog;
import adapter.OrdersAdapter;
import util.UiUtils;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.Check;

public class OrdersFragment extends BaseFragment implements SelectionAware, CheckDetailsDialog.CheckDetailsListener {
    /**
     * Maps filter keys 0, 1 and 3 (pending, accepted, not accepted buttons) to their selected
     * state; it is passed to Check.fetchChecks on each load.
     */
    private SparseBooleanArray selectedFilters = new SparseBooleanArray();
    private OrdersAdapter ordersAdapter;

    private FloatingActionButton floatingButton;
    private PersianTextView acceptedBtn;
    private PersianTextView notAcceptedBtn;
    private PersianTextView pendingStatusBtn;

    private CoordinatorLayout checkAndReceiptHolder;

    private SwipeRefreshLayout swipeRefresh;

    private View noResultView;

    /**
     * Starts at -1 when no argument is given, which takes the unfiltered load path in bindViews.
     */
    private int status = -1;

    /**
     * Replaced on every scheduleReload, since a cancelled java.util.Timer cannot schedule again.
     */
    private Timer reloadTimer = new Timer();

    /**
     * Requests the list with the current filters. The success and error callbacks both clear the
     * loader and the refresh state.
     */
    private void loadOrders() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(contentView, R.id.component_loader_container);
                    swipeRefresh.setRefreshing(false);
                    UiUtils.showMessage(getContext(), error);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                OrdersFragment.this.onOrdersLoaded(response);
            }
        };

        noResultView.setVisibility(View.GONE);

        // A pull-to-refresh already shows its own spinner, so the overlay loader is only shown for
        // other reloads.
        if (!swipeRefresh.isRefreshing()) {
            UiUtils.showLoader(contentView, R.id.component_loader_container);
        }

        // When fetchChecks returns true, the host activity also refreshes its counters.
        if (Check.fetchChecks(this.selectedFilters, getContext(), callback)) {
            this.hostActivity.refreshCounters();
        }

    }

    // Restarts the delay so that quick filter toggles lead to a single reload
    private void scheduleReload() {

        // Cancelling drops any pending reload from an earlier toggle before a new one is queued.
        reloadTimer.cancel();

        reloadTimer = new Timer();
        reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's background thread, so the load is posted to
                // the UI thread, which owns the views.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The delay may outlast the fragment, so a detached fragment skips the
                        // reload.
                        if (!isAdded()) {
                            return;
                        }
                        OrdersFragment.this.loadOrders();
                    }
                });
            }
        }, 600);

    }

    /**
     * Stores status under the "status" key, which onCreate reads back with the same key.
     */
    public static OrdersFragment newInstance(int status) {
        OrdersFragment f = new OrdersFragment();

        Bundle args = new Bundle();
        args.putInt("status", status);
        f.setArguments(args);
        return f;
    }

    /**
     * Applies a reply to the list. The loader and refresh state are cleared first so they stop on
     * both outcomes.
     */
    private void onOrdersLoaded(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(contentView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        if (response.success) {

            // The holder is made visible only after a successful load.
            checkAndReceiptHolder.setVisibility(View.VISIBLE);

            // Unchecked cast: a successful reply is assumed to carry a List of Check.
            List<Check> items = (List<Check>) response.data;

            if (items == null || items.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }

            this.ordersAdapter.setItems(items);

        } else {

            if (response.errors != null && response.errors.size() > 0) {

                for (String error : response.errors) {
                    UiUtils.showMessage(getContext(), error);
                }

            }

        }

    }

    /**
     * Flips one filter's selected state, recolors it white when selected or the default text color
     * when not, and schedules a reload.
     */
    private void toggleFilter(int key, PersianTextView filterView) {

        // The view's own selected flag is the source of truth, and the map below copies it.
        filterView.setSelected(!filterView.isSelected());

        // The selection is recorded before the getContext() check. If getContext() is null, the filter state still
        // changes, but there is no recolor and no reload.
        this.selectedFilters.put(key, filterView.isSelected());

        if (getContext() == null) {
            return;
        }

        if (filterView.isSelected()) {
            filterView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            filterView.setTextColor(ContextCompat.getColor(getContext(), R.color.textDefault));
        }

        // Each toggle restarts the delay. For example, three toggles within 600 ms lead to one
        // loadOrders call.
        scheduleReload();

    }

    /**
     * Wires the list, filters and floating button, then starts the first load, either directly or
     * through a scheduled reload.
     */
    private void bindViews(View rootView) {

        floatingButton = (FloatingActionButton) rootView.findViewById(R.id.floatingBtn);
        ImageView closeDialogBtn = (ImageView) rootView.findViewById(R.id.closeDialog);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        pendingStatusBtn = (PersianTextView) rootView.findViewById(R.id.pendingStatusBtn);
        notAcceptedBtn = (PersianTextView) rootView.findViewById(R.id.notAcceptedFilterBtn);
        acceptedBtn = (PersianTextView) rootView.findViewById(R.id.acceptedFilterBtn);

        FrameLayout gotoChecksBtn = (FrameLayout) rootView.findViewById(R.id.checkHolder);
        FrameLayout gotoReceiptsBtn = (FrameLayout) rootView.findViewById(R.id.receiptHolder);

        this.checkAndReceiptHolder = (CoordinatorLayout) rootView.findViewById(R.id.checkAndReceiptHolder);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_orders_swipe_refresh);

        this.noResultView = rootView.findViewById(R.id.noResultTxt);

        // The adapter starts with an empty list and is filled by onOrdersLoaded.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<Check> checks = new ArrayList<>();

        this.ordersAdapter = new OrdersAdapter(getContext(), checks, new OrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Check check) {

                // TYPE_CHEQUE items open the check details dialog; every other type opens the
                // receipt dialog.
                if (check.getType() == Check.TYPE_CHEQUE) {

                    CheckDetailsDialog.newInstance(check).show(getChildFragmentManager(), "dialog_check_details");

                } else {

                    ReceiptDetailsDialog.newInstance(check).show(getChildFragmentManager(), "dialog_receipt_details");

                }

            }
        });

        recyclerView.setAdapter(this.ordersAdapter);

        // Status 0 preselects the pending filter. Its toggle schedules the first reload, so no
        // direct load is needed.
        if (this.status == 0) {

            this.toggleFilter(0, this.pendingStatusBtn);

        }

        // Status 4 preselects all three filters. Each toggle restarts the timer, so one reload
        // runs 600 ms after the last.
        if (this.status == 4) {

            this.toggleFilter(0, this.pendingStatusBtn);
            this.toggleFilter(1, this.acceptedBtn);
            this.toggleFilter(3, this.notAcceptedBtn);

        }

        // Any other status preselects no filter and schedules nothing, so the list is loaded here.
        if (this.status != 0 && this.status != 4) {
            this.loadOrders();
        }

        // Each filter button toggles its own key: 1 for accepted, 3 for not accepted and 0 for
        // pending.
        this.acceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(1, acceptedBtn);
            }
        });

        this.notAcceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(3, notAcceptedBtn);
            }
        });

        this.pendingStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(0, pendingStatusBtn);
            }
        });

        // The close icon collapses the expanded floating button; the floating button itself
        // expands it.
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setExpanded(false);
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setExpanded(true);
            }
        });

        // The floating button is collapsed after navigating, so it is not left open when the user
        // returns.
        gotoChecksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.openSubmitCheck();
                floatingButton.setExpanded(false);
            }
        });

        gotoReceiptsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.openSubmitReceipt();
                floatingButton.setExpanded(false);
            }
        });

        // Pull-to-refresh reloads right away with the current filters, bypassing the timer.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                OrdersFragment.this.loadOrders();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, but newInstance always stores the key.
            status = getArguments().getInt("status");
        }

    }

    /**
     * Root view used by the loader calls. It is set in onCreateView, before onViewCreated runs
     * bindViews.
     */
    private View contentView;

    /**
     * Only inflates and sets the title; the views are bound later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_frg_financial, container, false);
        hostActivity.setPageTitle(getString(R.string.financial_title_string));

        return contentView;

    }

    /**
     * Returns true to consume the back press when it only collapses the expanded floating button.
     */
    @Override
    public boolean handleBackPressed() {

        if (floatingButton.isExpanded()) {
            floatingButton.setExpanded(false);
            return true;
        }

        return false;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        this.bindViews(view);

    }

}
