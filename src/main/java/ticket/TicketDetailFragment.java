/*
 * Shows one support ticket as a conversation and lets the user reply to it. The ticket id must be
 * set before the view is created, because onCreateView fetches that ticket at once. A loaded
 * ticket fills the list with itself followed by its replies, stores its department, subject and
 * priority, and is then reported as read. A reply sends those stored values with the typed text
 * and any picked attachment, disables sending until the answer arrives, and on success reloads the
 * whole ticket through the same load path as pull-to-refresh.
 */
package ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;

import app.fragment.BaseFragment;
import model.ApiResponse;
import app.product2.OfferRepository;
import model.Ticket;

import adapter.TicketReplyAdapter;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

/**
 * Ticket detail message fragment.
 */

public class TicketDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays 0 until setTicketId is called, and markTicketRead skips the report when it is 0.
     */
    private int ticketId;
    private RecyclerView replyList;
    private SwipeRefreshLayout refreshLayout;
    private PersianText replyInput;
    private ImageView attachButton;
    private ImageView sendButton;
    private TicketReplyAdapter replyAdapter;
    /**
     * departmentId, subject and priority are copied from the last loaded ticket and sent back with
     * every reply. Before the first load they are 0, null and 0.
     */
    private int departmentId;
    private String subject;
    private int priority;
    /**
     * Set by a gallery pick and cleared each time handleReplyResult handles a reply answer.
     */
    private Uri attachmentUri;


    //Services & hand shaking
    private void loadTicket() {
        // Failure stops both the full loader and the swipe spinner, since either may be running,
        // depending on the caller.
        ResponseCallback callback =  new ResponseCallback(){
            public void onResponse(ApiResponse response) {
                handleTicketLoaded(response);
            }

            public void onFailure(String error) {
                if (isAttached()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        Ticket.fetchDetail(this.ticketId, context, callback);
    }

    /**
     * Resets the attachment, the button backgrounds and the send listener before checking the
     * outcome, so a failed reply also drops the picked file and the user must pick it again. On
     * success the loader is shown again and loadTicket rebuilds the list. The input is cleared and
     * the keyboard hidden only when an activity context exists.
     */
    private void handleReplyResult(ApiResponse result) {
        if (!isAttached()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        sendButton.setBackgroundResource(0);
        attachButton.setBackgroundResource(0);
        attachmentUri = null;
        sendButton.setOnClickListener(this);

        if (result.success) {
            UiUtils.showMessage(context, getString(R.string.alert_ticket_reply_success));
            UiUtils.showLoader(rootView, R.id.component_loader_container);
            loadTicket();
            if (getActivityContext() != null) {
                replyInput.setText("");
                UiUtils.hideKeyboard(getActivityContext());
                // This scrolls the adapter as it is now; the reloaded list scrolls to its own end
                // in handleTicketLoaded.
                replyList.smoothScrollToPosition(replyAdapter.getItemCount() - 1);
            }
        } else if (result.errors != null && result.errors.size() > 0) {
            String errorMessage = result.errors.get(0);
            UiUtils.showMessage(context, errorMessage);
        }
    }

    /**
     * Each load builds a new list that starts with the ticket itself, so it holds at least one
     * entry, and the replies follow in the order the server gave. A new adapter and layout manager
     * replace the old ones every time.
     */
    private void handleTicketLoaded(ApiResponse response) {
        if (!isAttached()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try {
            // A failed load keeps the previous list and the stored department, subject and
            // priority.
            if (!response.success) {
                return;
            }
            Ticket ticket  = (Ticket) response.data;
            this.departmentId = ticket.departmentId;
            this.subject = ticket.subject;
            this.priority = ticket.priority;
            List<Ticket> replies = new ArrayList<>();
            replies.add(ticket);

            if (ticket.replies != null && ticket.replies.size() > 0) {
                replies.addAll(ticket.replies);
            }
            replyAdapter = new TicketReplyAdapter(this.context, replies);
            replyList.setLayoutManager(new LinearLayoutManager(this.context));
            replyList.setAdapter(replyAdapter);
            replyList.smoothScrollToPosition(replyAdapter.getItemCount() - 1);

            // Only a successful, fully processed load reaches this call, so a failed fetch never
            // marks the ticket read.
            this.markTicketRead();
        } catch (Exception e) {
            UiUtils.showMessage(this.context, e.getMessage());

        }
    }

    /**
     * A null Intent throws on getData and is reported to Crashlytics, leaving the current
     * attachment in place.
     */
    private void handleAttachmentPicked(Intent data) {
        try {
            attachmentUri = data.getData();
            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }


    // Reports the opened ticket to the server; the response is ignored.
    private void markTicketRead() {
        // 0 means no id was ever set, so there is nothing to report.
        if (this.ticketId == 0) {
            return;
        }

        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(ApiResponse response) {
            }

            public void onFailure(String error) {
            }
        };
        OfferRepository.markTicketRead(this.ticketId, context, callback);
    }

    /**
     * The callback is registered before the gallery opens. Only a successful response's Intent is
     * used, and failures are ignored.
     */
    private void pickAttachment() {
        hostActivity.setPickCallback(
                new ResponseCallback() {
                    public void onResponse(ApiResponse response) {
                        if(!isAttached()) {
                            return;
                        }
                        if (response.success) {
                            Intent result = (Intent) response.data;
                            handleAttachmentPicked(result);
                        }
                    }

                    public void onFailure(String error) {

                    }
                });

        hostActivity.openGallery();
    }

    /**
     * Sends whatever subject, department and priority the last load stored, so a reply sent before
     * any successful load carries 0 and null for them.
     */
    private void sendReply() {
        if (!validateReply()) {
            return;
        }

        String text = (this.replyInput.getText() != null)? this.replyInput.getText().toString(): "";
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(ApiResponse response) {
                handleReplyResult(response);
            }

            // Failure restores only the listener and hides the loader. The typed text and the
            // attachment stay, so the user can retry as they are.
            public void onFailure(String error) {
                if (isAttached()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    sendButton.setOnClickListener(TicketDetailFragment.this);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        Ticket.reply(ticketId, subject, departmentId, priority, text, attachmentUri, context, callback);
        // The send listener is removed until handleReplyResult or onFailure puts it back, which prevents
        // duplicate replies.
        sendButton.setOnClickListener(null);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private boolean validateReply() {
        // Only the exact empty string is rejected; text made only of spaces passes.
        boolean isValid = true;
        String content = (this.replyInput.getText()!= null)? this.replyInput.getText().toString(): "";
        if (content.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_content));
            isValid = false;
        }
        return isValid;
    }

    //View modification and validation methods
    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ticket_detail_swipe_refresh);
        replyList = rootView.findViewById(R.id.frg_ticket_detail_recycle);
        sendButton = rootView.findViewById(R.id.frg_ticket_detail_img_send);
        attachButton = rootView.findViewById(R.id.frg_ticket_detail_img_attach);
        replyInput = rootView.findViewById(R.id.frg_ticket_detail_txt_reply_content);
        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // A pull also shows the full loader, and both handleTicketLoaded and loadTicket's
        // onFailure stop the two indicators.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        UiUtils.showLoader(rootView, R.id.component_loader_container);
                        loadTicket();
                    }
                }
        );
    }

    // Lifecycle methods override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_detail, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_ticket));
        bindViews();
        // Uses the id given earlier through setTicketId; a later change takes effect only on the
        // next refresh or reload.
        loadTicket();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The early return keeps a send click out of the attach branch.
        if (id == R.id.frg_ticket_detail_img_send) {
            sendReply();
            return;
        }
        if (id == R.id.frg_ticket_detail_img_attach) {
            pickAttachment();
        }
    }

    /**
     * Call this before the view is created, since onCreateView loads this id right away.
     */
    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }
}
