/*
 * Shows one price request together with its replies and offers, lets the user post a reply with an
 * optional gallery image, and lets them accept an offer. loadDetail fetches the request.
 * onDetailLoaded then builds a fresh OfferAdapter whose first row is the request itself, and
 * afterwards asks OfferRepository for related items. Posting a reply, accepting an offer and swipe
 * refresh all end in a reload or a local update of the shared askPrice object. While a reply is in
 * flight, the send listener is removed, and it is restored on both the response and the error
 * path.
 */
package askprice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog.AcceptOfferDialog;
import app.fragment.BaseFragment;
import model.ApiResponse;
import app.product2.AskPrice;
import app.product2.AskPriceReply;
import app.product2.OfferRepository;
import adapter.OfferAdapter;
import util.UiUtils;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class AskPriceDetailFragment extends BaseFragment implements View.OnClickListener, AcceptOfferDialog.AcceptOfferListener {

    /**
     * Set through setAskPriceId before the view is created, and it is not read from fragment
     * arguments. Left unset, it is 0, which loadRelated treats as having no request.
     */
    private int askPriceId;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OfferAdapter adapter;
    private PersianText replyInput;
    private ImageView sendButton, attachButton;
    /**
     * The image chosen for the next reply. It is null when there is none, and it is cleared after
     * every reply response.
     */
    private Uri attachedUri = null;
    /**
     * Replaced on each successful detail load. The adapter is built with this same object, and
     * onOfferAccepted changes its status in place.
     */
    private AskPrice askPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_detail, container, false);
        activity.setPageTitle(getString(R.string.ask_price));
        bindViews();
        loadDetail();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_ask_price_detail_img_send) {
            sendReply();
        }
        else if (v.getId() == R.id.frg_ask_price_detail_img_attach) {
            pickAttachment();
        }
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_detail_recycle);
        sendButton = rootView.findViewById(R.id.frg_ask_price_detail_img_send);
        attachButton = rootView.findViewById(R.id.frg_ask_price_detail_img_attach);
        replyInput = rootView.findViewById(R.id.frg_ask_price_detail_txt_reply_content);

        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The loader shown here is hidden again, and the refresh spinner stopped, in
        // onDetailLoaded or in loadDetail's onError.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadDetail();
            }
        });
    }

    private void loadRelated() {
        if (askPriceId == 0) return;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
            }

            @Override
            public void onError(@NonNull String errorMessage) {

            }
        };

        // The callback ignores both the result and any error, so nothing on screen depends on this
        // call.
        OfferRepository.getRelated(askPriceId, context, callback);
    }

    private void onDetailLoaded(ApiResponse response) {
        if (!isAdded()) return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        // Any exception while building the list, such as a bad cast of response.data, is shown as
        // a message, and the previous adapter stays on screen.
        try {
            if (!response.success) {
                return;
            }

            askPrice = (AskPrice) response.data;
            List<AskPriceReply> replies = new ArrayList<>();

            //Set parent
            replies.add(AskPriceReply.fromAskPrice(askPrice));

            if (askPrice.replies != null && askPrice.replies.size() > 0) {
                for (AskPriceReply reply : askPrice.replies) {
                    // When a reply was never edited, its two timestamps are equal and updatedAt is
                    // cleared before it reaches the adapter. For example, created and updated both
                    // at the same instant gives updatedAt null, while different values are kept.
                    if (reply.createdAt.equals(reply.updatedAt)) {
                        reply.updatedAt = null;
                    }
                    replies.add(reply);
                }
            }

            // A new adapter is built on every load. Accept taps in it open the confirm dialog,
            // which leads to onAcceptOffer.
            adapter = new OfferAdapter(context, replies, askPrice, new OfferAdapter.OfferAdapterListener() {
                @Override
                public void onAcceptClick(int offerId, String content) {
                    showAcceptDialog(offerId, content);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);

            loadRelated();
        } catch (Exception ex) {
            UiUtils.showMessage(context,ex.getMessage());
        }
    }

    private void loadDetail() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onDetailLoaded(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        AskPrice.getDetail(askPriceId, context, callback);
    }

    public void setAskPriceId(int askPriceId) {
        this.askPriceId = askPriceId;
    }

    private boolean isReplyValid() {
        String content = replyInput.getText() != null ? replyInput.getText().toString() : "";

        if (content.equalsIgnoreCase("")) {
            UiUtils.showMessage(context,getString(R.string.error_no_content));
            return false;
        }

        return true;
    }

    /**
     * An empty reply is rejected. The send listener stays removed until onReplyPosted or onError restores it,
     * which blocks double sends.
     */
    private void sendReply() {
        // Validation reads the same text that is sent, so input that validateForm treats as empty
        // never reaches AskPrice.reply.
        if (!isReplyValid()) return;
        String content = replyInput.getText() != null ? replyInput.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onReplyPosted(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    sendButton.setOnClickListener(AskPriceDetailFragment.this);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AskPrice.reply(askPriceId, content, attachedUri, context, callback);
        sendButton.setOnClickListener(null);
    }

    /**
     * The input, the attached image and both button backgrounds are reset whether or not the
     * server accepted the reply, so a rejected reply has to be typed again.
     */
    private void onReplyPosted(ApiResponse response) {
        if (!isAdded()) return;
        replyInput.setText("");
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (getActivity() != null) {
            UiUtils.hideKeyboard(getActivity());
        }
        attachButton.setBackground(null);
        sendButton.setBackground(null);
        attachedUri = null;

        // The send listener is restored before the success check, so both outcomes re-enable
        // sending.
        sendButton.setOnClickListener(this);
        if (!response.success) {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showMessage(context, error);
                }
            }
            return;
        }

        UiUtils.showMessage(context, getString(R.string.alert_ask_price_reply_success));
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        // A successful reply reloads the whole detail so that the new reply appears. The loader
        // shown here is hidden by onDetailLoaded.
        loadDetail();
    }

    private void pickAttachment() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) return;
                if (response.success) {
                    Intent mainIntent = (Intent)response.data;
                    onAttachmentPicked(mainIntent);
                }
            }

            @Override
            public void onError(@NonNull String errorMessage) {

            }
        };

        // The pick callback is registered on the activity before the gallery opens, and the result
        // arrives there as an Intent.
        activity.setPickCallback(callback);

        activity.openGallery();
    }

    private void onAttachmentPicked(Intent data) {
        try {
            // Only the single result Uri is kept, and a later pick replaces it. Exceptions are
            // reported to Crashlytics and are not shown to the user.
            attachedUri = data.getData();

            //Just indicate user that an attachment is selected
            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onAcceptOffer(int offerId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onOfferAccepted(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        // The loader is hidden by onOfferAccepted or by the onError above.
        AskPrice.acceptOffer(offerId,context,callback);
    }

    private void onOfferAccepted(ApiResponse response) {
        if (!isAdded()) return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (!response.success) {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showMessage(context, error);
                }
            }
            return;
        }

        // Success does not reload the detail. The drawer and the cart badge are rebuilt, and the
        // status of the shared askPrice is set to 1 before the adapter is redrawn.
        activity.setupDrawer();
        askPrice.status = 1;
        adapter.notifyDataSetChanged();
        activity.setupCartBadge();
    }

    private void showAcceptDialog(int offerId, String content) {
        AcceptOfferDialog dialog = AcceptOfferDialog.newInstance(offerId, content);
        // The dialog is shown with the child fragment manager under a fixed tag.
        dialog.show(getChildFragmentManager(),"dialog_accept_offer");
    }
}
