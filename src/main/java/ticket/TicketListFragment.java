/*
 * Shows the user's tickets in a list that can be refreshed by pulling, and opens the create screen
 * from a button. On view creation it binds the widgets and starts fetching the list. Every answer
 * passes through handleTicketsLoaded, which stops both loading indicators and, on success, sets a
 * new adapter built from the returned tickets.
 */
package ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;

import app.fragment.BaseFragment;
import model.ApiResponse;
import model.Ticket;

import adapter.TicketListAdapter;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;

import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

/**
 * Ticket list fragment.
 */

public class TicketListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView ticketList;
    private SwipeRefreshLayout refreshLayout;

    //Services & hand shaking
    private void loadTickets(boolean showLoader) {
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(ApiResponse response) {
                handleTicketsLoaded(response);
            }

            // Failure stops both the full loader and the swipe spinner, then shows the error.
            public void onFailure(String error) {
                if (isAttached()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        Ticket.fetchList(context, callback, showLoader);
    }

    /**
     * Each successful answer replaces the adapter entirely, so the last answer handled decides
     * what is shown. A failed answer keeps the current list.
     */
    private void handleTicketsLoaded(ApiResponse result) {
        if (!isAttached()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try {
            if (!result.success) {
                return;
            }
            // A value that is not a list fails this cast, and the catch below shows its message.
            List<Ticket> tickets = (List<Ticket>) result.data;
            TicketListAdapter ticketListAdapter = new TicketListAdapter(this.context, tickets);
            ticketList.setLayoutManager(new LinearLayoutManager(this.context));
            ticketList.setAdapter(ticketListAdapter);
        } catch (Exception e) {
            UiUtils.showMessage(this.context, e.getMessage());

        }
    }


    //Action methods
    private void openCreateTicket() {
        hostActivity.openTicketCreate();
    }

    //View modification and validation methods
    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ticket_list_swipe_refresh);
        ticketList = rootView.findViewById(R.id.frg_ticket_list_recycle);

        PersianButton submitBtn = rootView.findViewById(R.id.frg_ticket_btn_submit);
        submitBtn.setOnClickListener(this);
        // A pull shows the full loader too and reloads with the flag set to true.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        UiUtils.showLoader(rootView, R.id.component_loader_container);
                        loadTickets(true);
                    }
                }
        );

    }

    // Lifecycle methods override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_list, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_ticket));
        bindViews();
        // Two requests start, first with the flag false and then with true. Each answer goes
        // through handleTicketsLoaded, so whichever arrives last sets the list.
        loadTickets(false);
        loadTickets(true);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the create button is registered with this listener.
        if (id == R.id.frg_ticket_btn_submit) {
            openCreateTicket();
        }
    }
}
