/*
 * Lists offers fetched through OfferRepository as notifications, with pull to refresh and a button
 * that deletes them all. loadNotifications sends the request. onNotificationsLoaded hides both
 * loaders, reports the number of items to the host activity and installs a fresh adapter. Deleting
 * calls OfferRepository.deleteAll and, when a response comes back, reloads the list so the screen
 * and the badge count match the server again.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import adapter.NotificationAdapter;
import app.main.MainActivity;
import util.UiUtils;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.OfferRepository;

public class NotificationFragment extends BaseFragment {

    private RecyclerView notificationList;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton deleteButton;

    private void loadNotifications() {
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                onNotificationsLoaded(response);
            }

            @Override
            public void onError(String errorMsg) {

                // The loader and spinner are cleared and the message is shown only while the
                // fragment is attached; a detached fragment ignores the error.
                if (isAdded()) {
                    UiUtils.hideView(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        OfferRepository.fetchAll(context, responseCallback);
    }

    private void onNotificationsLoaded(ApiResponse response) {
        if (!isAdded()) {
            return;
        }

        // Indicate data is loaded
        UiUtils.hideView(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try {
            // An unsuccessful response leaves the previous list and the badge count unchanged.
            if (!response.success) {
                return;
            }
            // The count sent to the host is the size of the returned list. The cast of context to
            // MainActivity requires this fragment to run inside that activity; any exception here
            // is shown as a message by the catch.
            List offerList = (List) response.data;
            ((MainActivity) context).setNotificationCount(offerList.size());
            NotificationAdapter adapter = new NotificationAdapter(context, offerList);

            // Init Recycle View
            notificationList.setLayoutManager(new LinearLayoutManager(context));
            notificationList.setAdapter(adapter);
        } catch (Exception ex) {
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    private void deleteNotifications() {
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                // Any response, successful or not, triggers a reload. The reload itself checks
                // that the fragment is still added before touching views.
                loadNotifications();
            }

            @Override
            public void onError(String errorMsg) {
                if (isAdded()) {
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        OfferRepository.deleteAll(context, responseCallback);
    }

    private void bindViews() {
        // Bind views
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_notification_swipe_refresh);
        notificationList = (RecyclerView) rootView.findViewById(R.id.frg_notification_recycle);
        deleteButton = (FloatingActionButton) rootView.findViewById(R.id.frg_notification_delete);

        // Bind Events
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotifications();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull shows the full-page loader too, and both are cleared when the reload finishes
            // or fails.
            @Override
            public void onRefresh() {
                // Show loading
                UiUtils.showView(rootView, R.id.component_loader_container);

                // Refresh data
                loadNotifications();
            }
        });
    }

    /**
     * Inflates the layout, sets the title, wires the delete button and the refresh gesture, then
     * starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // GUI and Events
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_notification, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_notifications));
        bindViews();

        // Load from server
        loadNotifications();

        // Return created view
        return rootView;
    }

}
