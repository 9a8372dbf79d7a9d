/*
 * Shows one order's details: onCreateView finds the views and requests the order for the id given
 * to setOrderId. A successful reply is stored in the order field and written onto the views by
 * bindOrder, which also builds horizontal lists of files, options and galleries. Options of the
 * first order item are filtered against the product's option groups and then expanded before they
 * are shown. The cancel button opens a confirmation dialog, and confirming sends a cancel request,
 * with the button's listener removed until a reply arrives. Pull-to-refresh repeats the load, and
 * the response handlers do nothing once the fragment is no longer added.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.ConfirmCancelDialog;
import app.dialog.ImageFullScreenDialog;
import app.fragment.BaseFragment;

import app.adapter.GalleryAdapter;
import app.adapter.ImageAdapter;
import app.adapter.OptionAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import util.UiUtils;

import callback.ResponseCallback;

import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.Option;
import app.product2.OptionGroup;
import app.product2.Order;
import app.product2.OrderItem;
import app.product2.OrderOption;
import app.product2.OfferRepository;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {
    // UI
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView filesRecycler;
    private RecyclerView optionsRecycler;
    private RecyclerView galleriesRecycler;
    private PersianTextView countText;
    private PersianTextView titleText;
    private PersianTextView dateText;
    private PersianTextView mobileText;
    private PersianTextView usernameText;
    private PersianTextView productNameText;
    private PersianTextView dimensionText;
    private PersianTextView descriptionText;
    private PersianTextView numText;
    private PersianTextView statusText;
    private PersianTextView priceText;
    private PersianTextView totalPriceText;
    private PersianTextView deliveryDateText;
    private LinearLayout deliveryDateHolder;
    private LinearLayout fromContainer;
    private PersianButton cancelButton;
    private LinearLayout editionHolder;
    private PersianTextView editionText;

    // Data
    private int orderId;
    /**
     * Null until a successful load response is stored by handleOrderResponse; bindOrder and
     * loadOrderInfo return early while it is null, and handleCancelResponse changes its status
     * after a successful cancel.
     */
    private Order order;
    /**
     * Loaded in bindViews; bindOrder reads its descriptionStyle, so bindViews has to run before
     * any order is bound.
     */
    private AppConfig settings;



    public OrderDetailFragment() {
        // Stays 0 unless setOrderId is called before onCreateView, which is where the first load
        // is started with this id.
        this.orderId = 0;
    }

    /**
     * Every optional section sets both VISIBLE and GONE, so binding again after a refresh also
     * hides sections that no longer apply. The product name, count, dimension and description
     * views are only written when an item exists; otherwise they keep their earlier text.
     */
    private void bindOrder() {
        if (this.order == null)
            return;


        OrderItem orderItem = null;
        if (this.order.items != null && this.order.items.size() > 0) {
            // Only the first item of the order is displayed; any further items are ignored here.
            orderItem = this.order.items.get(0);
        }


        // Edition
        if (this.order.edition > 1) {
            // An edition of 1 or less hides the holder; an edition of 2 shows it with the
            // formatted number 2.
            this.editionHolder.setVisibility(View.VISIBLE);
            this.editionText.setText(UiUtils.formatNumber(this.order.edition));
        } else {
            this.editionHolder.setVisibility(View.GONE);
        }


        // General
        this.titleText.setText(this.order.title);
        this.dateText.setText(this.order.date);

        // Order number
        if (this.order.code != null && !this.order.code.equalsIgnoreCase("")) {
            // For example code "A12" and id 345 give "A12 ( 345 )"; with no code only "345" is
            // shown.
            String num = String.format("%s ( %s )", this.order.code, this.order.id);
            this.numText.setText(num);
        } else {
            this.numText.setText(String.valueOf(this.order.id));
        }

        // Delivery Date
        if (this.order.deliveryDate != null && !this.order.deliveryDate.equals("")) {
            // The holder is shown only for a non-null, non-empty delivery date.
            this.deliveryDateHolder.setVisibility(View.VISIBLE);
            this.deliveryDateText.setText(String.valueOf(this.order.deliveryDate));
        } else {
            this.deliveryDateHolder.setVisibility(View.GONE);
        }

        // Customer
        this.mobileText.setText(this.order.mobile);
        this.usernameText.setText(this.order.username);

        // Status
        this.statusText.setText(this.order.statusTitle);
        // The label and the formatted amount are joined as "label : amount"; the price is cast to
        // float before formatting.
        String price = String.format("%s : %s", getString(R.string.order_price), UiUtils.formatPrice(requireContext(), (float) this.order.price, true));
        this.priceText.setText(price);
        String pricePaid = String.format("%s : %s", getString(R.string.total_paid), UiUtils.formatPrice(requireContext(), (float) this.order.totalPaid, true));
        this.totalPriceText.setText(pricePaid);


        // Item
        if (orderItem != null) {
            this.productNameText.setText(orderItem.productName);
            String count = String.format("%s %s", orderItem.count, orderItem.unit);
            this.countText.setText(count);
            // "#.#" keeps at most one fractional digit and drops a trailing zero, so a width of
            // 2.0 and a height of 1.57 show as "2 * 1.6".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String dimension = String.format("%s * %s", decimalFormat.format(orderItem.width), decimalFormat.format(orderItem.height));
            this.dimensionText.setText(dimension);
            // Depends on settings, which bindViews loads before the first bind.
            UiUtils.setDescription(this.descriptionText, orderItem.description, this.settings.descriptionStyle, context);
        }

        // Images
        if (this.order.files != null && this.order.files.size() > 0) {
            // Tapping a file opens a full-screen dialog whose URL is the server_url string
            // followed by the path built by UiUtils.toImagePath.
            ImageAdapter imageAdapter = new ImageAdapter(context, this.order.files, new ImageAdapter.ImageClickListener() {
                @Override
                public void onImageClick(String imageUrl) {
                    ImageFullScreenDialog imageDialog = new ImageFullScreenDialog();
                    imageDialog.setImageUrl(getString(R.string.server_url) + UiUtils.toImagePath(imageUrl));
                    imageDialog.show(getChildFragmentManager(), "dialog_image_full_screen");

                }
            });
            this.filesRecycler.setVisibility(View.VISIBLE);
            // reverseLayout true makes the horizontal list start from its end edge, so the first
            // file sits at that side.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            this.filesRecycler.setLayoutManager(layoutManager);
            this.filesRecycler.setAdapter(imageAdapter);
        } else {
            this.filesRecycler.setVisibility(View.GONE);
        }


        // Options
        if (orderItem != null && orderItem.options != null && orderItem.options.size() > 0) {

            // Format options
            List<OrderOption> visibleOptions = filterVisibleOptions(orderItem.options);
            // Filtering runs before expansion, so hidden type 8 options are never expanded. The
            // expanded list can still be empty, for example from a type 8 option holding an empty
            // JSON object, which the size check below handles.
            List<OrderOption> expandedOptions = expandOptions(visibleOptions);


            // Show options view
            if (expandedOptions.size() > 0) {


                OptionAdapter optionAdapter = new OptionAdapter(context, expandedOptions);
                this.optionsRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
                this.optionsRecycler.setLayoutManager(layoutManager);
                this.optionsRecycler.setAdapter(optionAdapter);
                this.optionsRecycler.setVisibility(View.VISIBLE);
            } else {
                // All options were hidden or expanded to nothing, so the list is hidden.
                this.optionsRecycler.setVisibility(View.GONE);

            }
        } else {
            this.optionsRecycler.setVisibility(View.GONE);
        }

        // Galleries
        if (orderItem != null && orderItem.galleries != null && orderItem.galleries.size() > 0) {
            // Gallery images get an empty click handler, so tapping them opens no dialog, unlike
            // the order files.
            ImageAdapter galleryAdapter = new ImageAdapter(context, orderItem.galleries, imageUrl -> { });
            this.galleriesRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            this.galleriesRecycler.setLayoutManager(layoutManager);
            this.galleriesRecycler.setAdapter(galleryAdapter);
        } else {
            this.galleriesRecycler.setVisibility(View.GONE);
        }

        // Show cancel button only for statuses 1 and 6
        if (this.order.status == 1 || this.order.status == 6) {
            this.cancelButton.setVisibility(View.VISIBLE);
            // The click listener is attached here, not in bindViews. cancelOrder detaches it and
            // handleCancelResponse or the callback's onFailure attaches it again.
            this.cancelButton.setOnClickListener(this);

        } else {
            this.cancelButton.setVisibility(View.GONE);

        }

        // Hide cancel button if the order is not cancelable
        if (!this.order.cancelable) {
            // Runs after the status check and overrides it: an order with status 6 but cancelable
            // false ends with the button hidden.
            this.cancelButton.setVisibility(View.GONE);

        }

    }

    /**
     * CANCEL ORDER REQUEST
     */
    private void cancelOrder() {
        // Each of the two callback paths restores the listener and the button label that are
        // changed just before the request is sent.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse responseData) {
                handleCancelResponse(responseData);
            }

            @Override
            public void onFailure(String errorMessage) {
                // getString needs the fragment attached, so the button is only restored and the
                // message shown while it is added.
                if (isAdded()) {
                    cancelButton.setOnClickListener(OrderDetailFragment.this);
                    cancelButton.setText(getString(R.string.cancel_order));
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        // Clearing the listener means further taps do nothing while the request is in flight.
        this.cancelButton.setOnClickListener(null);
        this.cancelButton.setText(getString(R.string.in_sending));
        AddressRepository.cancelOrder(this.order.id, context, callback);
    }

    /**
     * FILTER VISIBLE OPTIONS
     */
    private List<OrderOption> filterVisibleOptions(List<OrderOption> rawOptions) {
        // Keeps the input order. Reads this.order.product.optionGroups, so the order and its
        // product must be set; a null group list keeps every option.
        List<OrderOption> filterOptions = new ArrayList<>();
        for (int i = 0; i < rawOptions.size(); i++) {
            OrderOption option = rawOptions.get(i);
            boolean isHidden = isOptionHidden(option.optionId, this.order.product.optionGroups);
            if (!isHidden) {
                filterOptions.add(option);
            }
        }

        return filterOptions;
    }

    /**
     * EXPAND OPTIONS
     */
    private List<OrderOption> expandOptions(List<OrderOption> rawOptions) {
        // A type 8 option whose value is {"a":"x","b":"y"} becomes two type 6 copies with values
        // "x" and "y", the other fields taken from the clone. A value that is not valid JSON
        // prints the exception and drops that option from the result.
        List<OrderOption> filterOptions = new ArrayList<>();
        for (int i = 0; i < rawOptions.size(); i++) {
            OrderOption option = rawOptions.get(i);
            // Type 8 holds a JSON object; each entry becomes a separate type 6 option
            if (option.type == 8) {
                try {
                    JSONObject jsonObject = new JSONObject(option.value);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        try {
                            OrderOption newOption = (OrderOption) option.clone();
                            newOption.value = JsonUtils.getString(jsonObject, keys.next());
                            newOption.type = 6;
                            filterOptions.add(newOption);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                filterOptions.add(option);
            }
        }

        return filterOptions;
    }

    /**
     * IS OPTION HIDDEN
     */
    private boolean isOptionHidden(int id, List<OptionGroup> optionGroups) {
        // Check if options are available
        if (optionGroups == null)
            return false;

        // Scans every group and its options; the first option with a matching id decides the
        // result, and an id found in no group counts as visible. Each group's options list is read
        // without a null check.
        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup optionGroup = optionGroups.get(i);
            for (int j = 0; j < optionGroup.options.size(); j++) {
                Option option = optionGroup.options.get(j);
                if (id == option.id) {
                    return option.hidden;
                }
            }
        }

        return false;
    }

    /**
     * LOAD ORDER
     */
    private void loadOrderDetail() {
        // A failed load only stops the loader and the refresh spinner and shows the message while
        // the fragment is added.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse responseData) {
                handleOrderResponse(responseData);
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

        // Requests the order by orderId, which is 0 if setOrderId was never called.
        Order.getOrder(this.orderId, context, callback);
    }

    /**
     * HANDLE CANCEL RESPONSE
     */
    private void handleCancelResponse(ApiResponse responseData) {
        // The listener and label are restored before the result is checked, so a rejected cancel
        // leaves the button usable again.
        if (!isAdded())
            return;

        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setText(getString(R.string.cancel_order));

        // Handle order request
        if (responseData.success) {
            // Clears the static Order.listUpToDate flag, then marks the local order as status 3
            // with the canceled title before navigating back.
            Order.listUpToDate = false;
            UiUtils.showMessage(context, getString(R.string.alert_order_canceled_success));
            this.order.status = 3;
            this.order.statusTitle = getString(R.string.canceled);
            hostActivity.onBackPressed();
        } else {
            // Each server error is shown as its own message; a failed reply with no errors shows
            // nothing.
            List<String> errors = responseData.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * HANDLE ORDER RESPONSE
     */
    private void handleOrderResponse(ApiResponse responseData) {
        if (!isAdded())
            return;

        // Stop progress
        UiUtils.hideLoader(view, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        // The container is shown for failed responses too, whenever isAdded() holds.
        this.fromContainer.setVisibility(View.VISIBLE);

        // Handle order request
        try {
            if (responseData.success) {
                // A data object of another type, or an exception thrown while binding, is caught
                // below and its message shown. A reply with success false binds nothing, though
                // the container is still shown.
                Order order = (Order) responseData.data;
                this.order = order;
                bindOrder();
                // Runs after every successful load, once the new order has been bound.
                loadOrderInfo();
            }

        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    /**
     * LOAD ORDER INFO
     */
    private void loadOrderInfo() {
        if (this.order == null)
            return;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse responseData) {

            }

            @Override
            public void onError(String errorMessage) {
            }
        };

        OfferRepository.loadForOrder(this.order.id, context, callback);
    }

    /**
     * BIND VIEWS
     */
    private void bindViews() {
        // Settings
        this.settings = AppConfig.load(context);

        // UI
        this.swipeRefresh = view.findViewById(R.id.frg_order_detail_swipe_refresh);
        this.filesRecycler = view.findViewById(R.id.frg_order_detail_recycle_files);
        this.optionsRecycler = view.findViewById(R.id.frg_order_detail_recycle_options);
        this.galleriesRecycler = view.findViewById(R.id.frg_order_detail_recycle_galleries);
        this.countText = view.findViewById(R.id.frg_order_detail_txt_count);
        this.titleText = view.findViewById(R.id.frg_order_detail_txt_title);
        this.dateText = view.findViewById(R.id.frg_order_detail_txt_date);
        this.deliveryDateText = view.findViewById(R.id.frg_order_detail_txt_deliveryDate);
        this.deliveryDateHolder = view.findViewById(R.id.deliveryDateHolder);
        this.numText = view.findViewById(R.id.frg_order_detail_txt_num);
        this.mobileText = view.findViewById(R.id.frg_order_detail_txt_mobile);
        this.usernameText = view.findViewById(R.id.frg_order_detail_txt_username);
        this.productNameText = view.findViewById(R.id.frg_order_detail_txt_product_name);
        this.dimensionText = view.findViewById(R.id.frg_order_detail_txt_dimension);
        this.descriptionText = view.findViewById(R.id.frg_order_detail_txt_description);
        this.priceText = view.findViewById(R.id.frg_order_detail_txt_price);
        this.totalPriceText = view.findViewById(R.id.frg_order_detail_txt_total_price);
        this.statusText = view.findViewById(R.id.frg_order_detail_txt_status);
        this.cancelButton = view.findViewById(R.id.frg_order_detail_btn_cancel);
        this.editionHolder = view.findViewById(R.id.orderEditionHolder);
        this.editionText = view.findViewById(R.id.frg_order_detail_txt_edition);
        // Revealed only from handleOrderResponse, once a response has arrived.
        this.fromContainer = view.findViewById(R.id.frg_order_detail_from_container);


        // Setup swipe refresh
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader is hidden again in handleOrderResponse or onFailure, and only when isAdded() holds.
                UiUtils.showLoader(view, R.id.component_loader_container);
                loadOrderDetail();
            }
        });

    }

    /**
     * Confirming in the dialog calls onSuccess, which starts cancelOrder; the dialog is shown on
     * the host activity's fragment manager.
     */
    private void showCancelConfirm() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse responseData) {
                cancelOrder();
            }

            @Override
            public void onError(String errorMessage) {
            }
        };

        ConfirmCancelDialog confirmCancelDialog = new ConfirmCancelDialog();
        confirmCancelDialog.setMessage(getString(R.string.are_you_sure_to_cancel_order));
        confirmCancelDialog.setCallback(callback);
        confirmCancelDialog.show(hostActivity.getSupportFragmentManager(), "dialog_cancel_confirm");
    }

    /*
    OVERRIDE
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        this.view = LayoutInflater.from(this.context).inflate(R.layout.frg_order_detail, container, false);

        // Set title
        hostActivity.setPageTitle(getString(R.string.page_title_order_history_detail));

        // Bind views
        bindViews();

        // Load order
        loadOrderDetail();

        // bindViews runs before loadOrderDetail, so the callbacks find swipeRefresh and the other
        // views already set.
        return this.view;
    }


    @Override
    public void onClick(View v) {
        // Only the cancel button id is handled; bindOrder attaches this listener to that button
        // alone.
        switch (v.getId()) {
            case R.id.frg_order_detail_btn_cancel: {
                showCancelConfirm();
                break;
            }
        }
    }

    /**
     * Has to be called before onCreateView, which starts the load with this id.
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
