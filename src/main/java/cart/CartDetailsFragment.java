/*
 * Shows the details of one cart, picked by cartId, which setCartId must set before the view is
 * created. onCreateView inflates the layout, binds every widget in initViews and then calls
 * loadDetails at once. The fetch callback sends the response to handleDetailsLoaded, which fills
 * the item list, the price lines and the delivery section. On each successful load with a non-null
 * cart, handleDetailsLoaded also calls submitCart with the cart's offerId. A successful submit
 * notifies ActivityMain.onOrderSubmitted.
 */
package cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;
import model.ApiResponse;
import model.Cart;
import model.CartItem;
import app.product2.OfferRepository;

import adapter.CartDetailsAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

public class CartDetailsFragment extends BaseFragment {

    /**
     * Inflated layout; the show and hide loader calls look up component_loader_container inside
     * it, so it must be set before loadDetails runs.
     */
    private View rootView;

    /**
     * Passed to Cart.fetchDetails; it stays 0 if setCartId is never called.
     */
    private int cartId;

    private CartDetailsAdapter detailsAdapter;
    
    private NestedScrollView detailsHolder;

    private PersianTextView
            cartCodeText,
            paidDateText,
            discountPriceText,
            totalPriceText,
            finalPriceText,
            cartStatusNameText;

    private ConstraintLayout sendCartHolder;

    private PersianTextView
            sendTypeNameText,
            sendTypePriceText,
            sendAddressText,
            trackingCodeText;

    public CartDetailsFragment(){

    }

    /**
     * Shows the loader before the fetch starts. onError hides it and shows the message only while
     * isAdded(), because the callback can arrive after the fragment has been detached.
     */
    private void loadDetails() {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                handleDetailsLoaded(response);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(activityContext, error);
                }
            }
        };

        UiUtils.showLoader(this.rootView, R.id.component_loader_container);

        Cart.fetchDetails(activityContext, cartId, callback);
    }

    /**
     * Adds each item's order.price into a float and formats the sum with the app context. For
     * example, prices 1000 and 2500 give 3500 before formatting, and an empty list gives 0.
     */
    private String formatTotal(List<CartItem> cartItems) {
        float total = 0;
        for(CartItem cartItem : cartItems){
            total += cartItem.order.price;
        }

        return UiUtils.formatPrice(getAppContext(), total, true);
    }

    private void handleDetailsLoaded(ApiResponse response) {
        
        // The response can arrive after the view is gone; stopping here keeps the handler from
        // writing into widgets that are no longer shown.
        if(!isViewAttached()) return;

        // The loader is hidden before the success check, so a failed response hides it too. A
        // failure with no errors list shows nothing else.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if(response.success) {
            detailsHolder.setVisibility(View.VISIBLE);
            
            Cart cartDto = (Cart)response.data;

            // detailsHolder is already visible at this point, so a null cart leaves the holder
            // shown with whatever the widgets held before.
            if(cartDto == null)
                return;
            
            // Runs on every successful load with a non-null cart, so reopening this screen sends
            // the submit again.
            submitCart(cartDto.offerId);

            this.detailsAdapter.setItems(cartDto.items);

            cartCodeText.setText(cartDto.cartCode);

            paidDateText.setText(cartDto.paidDate);

            cartStatusNameText.setText(Cart.statusName(cartDto.statusId));

            // With code "OFF10" and discountPrice 5000, the text is "(OFF10) " followed by the
            // formatted 5000. With an empty code, only the formatted price is shown.
            if(!cartDto.discountCode.equals("")){
                String discountCode = String.format("(%s) %s", cartDto.discountCode, UiUtils.formatPrice(activityContext, (float) cartDto.discountPrice, true));
                discountPriceText.setText(discountCode);
            }
            else
                discountPriceText.setText(UiUtils.formatPrice(activityContext, (float) cartDto.discountPrice, true));

            totalPriceText.setText(formatTotal(cartDto.items));

            finalPriceText.setText(UiUtils.formatPrice(getAppContext(), (float) cartDto.finalPrice, true));

            // Without delivery data the section is hidden, and the send price still gets a
            // formatted zero.
            if(cartDto.delivery == null){
                sendCartHolder.setVisibility(View.GONE);

                sendTypePriceText.setText(UiUtils.formatPrice(getAppContext(), 0.0F, true));
            } else{
                sendCartHolder.setVisibility(View.VISIBLE);

                sendTypeNameText.setText(cartDto.delivery.typeName);

                sendTypePriceText.setText(UiUtils.formatPrice(getAppContext(), (float) cartDto.delivery.price, true));

                // An empty tracking code is shown as "-".
                if(cartDto.delivery.trackingCode.equals(""))
                    trackingCodeText.setText("-");
                else
                    trackingCodeText.setText(cartDto.delivery.trackingCode);

                // Join the non-empty address parts with "-"
                String sendAddress = "";

                // Each non-empty part before detail adds a trailing "-". For example, province
                // "A", city "B", empty district, street "C" and empty detail give "A-B-C-".
                if(!cartDto.delivery.province.equals(""))
                    sendAddress += cartDto.delivery.province + "-";

                if(!cartDto.delivery.city.equals(""))
                    sendAddress += cartDto.delivery.city +"-";

                if(!cartDto.delivery.district.equals(""))
                    sendAddress += cartDto.delivery.district +"-";

                if(!cartDto.delivery.street.equals(""))
                    sendAddress += cartDto.delivery.street +"-";

                if(!cartDto.delivery.detail.equals(""))
                    sendAddress += cartDto.delivery.detail;

                sendAddressText.setText(sendAddress);
            }
        } else if(response.errors != null && response.errors.size() > 0) {
            for(String error : response.errors) {
                UiUtils.showMessage(activityContext, error);
            }
        }
    }

    /**
     * Sends an order for offerId. On success it casts activityContext to ActivityMain, so the host
     * must be that activity or the cast throws. onError does nothing, so a failed submit is
     * silent.
     */
    private void submitCart(int offerId) {

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if(response.success) {
                    ((ActivityMain)CartDetailsFragment.this.activityContext).onOrderSubmitted();
                }
            }

            @Override
            public void onError(String error) {

            }
        };
        OfferRepository.submitOrder(offerId, activityContext, callback);
    }

    /**
     * Binds the list and text widgets once per view creation; handleDetailsLoaded depends on these
     * fields being set.
     */
    private void initViews(View view)
    {
        RecyclerView detailsItemsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Empty starting list; handleDetailsLoaded replaces it through setItems.
        List<CartItem> propertyList = new ArrayList<>();

        CartDetailsAdapter.DetailsListener listener = new CartDetailsAdapter.DetailsListener(){

            @Override
            public void onItemClick(int orderId) {

                // A tap on an item opens that order's detail screen through the host activity.
                hostActivity.openOrderDetail(orderId);
            }
        };

        this.detailsAdapter = new CartDetailsAdapter(getAppContext(), propertyList, listener, true);

        detailsItemsRecyclerView.setAdapter(this.detailsAdapter);
        detailsItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        detailsItemsRecyclerView.setHasFixedSize(false);
        // Nested scrolling is off so the list scrolls together with the outer NestedScrollView and
        // does not scroll on its own.
        detailsItemsRecyclerView.setNestedScrollingEnabled(false);

        this.cartCodeText = (PersianTextView) view.findViewById(R.id.cartCodeTxt);

        this.totalPriceText = (PersianTextView) view.findViewById(R.id.totalCartPriceTxt);
        
        this.paidDateText = (PersianTextView)view.findViewById(R.id.sendCartPaidDateTxt);
        
        this.cartStatusNameText = (PersianTextView) view.findViewById(R.id.sendCartStatusNameTxt);
        
        this.sendTypePriceText = (PersianTextView) view.findViewById(R.id.sendTypePrice);
        
        this.finalPriceText = (PersianTextView) view.findViewById(R.id.finalCartPriceTxt);

        this.sendCartHolder = (ConstraintLayout) view.findViewById(R.id.sendCartHolder);
        
        this.sendTypeNameText = (PersianTextView)view.findViewById(R.id.sendTypeNameTxt);
        
        this.trackingCodeText = (PersianTextView)view.findViewById(R.id.trackingCodeTxt);
        
        this.sendAddressText = (PersianTextView)view.findViewById(R.id.sendCartAddressTxt);

        this.discountPriceText = (PersianTextView) view.findViewById(R.id.discountPriceTxt);

        this.detailsHolder = (NestedScrollView) view.findViewById(R.id.cartDetailsHolder);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView starts the fetch
     * with this value.
     */
    public void setCartId(int cartId){
        this.cartId = cartId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_cart_details, container, false);

        hostActivity.setPageTitle(getStringRes(R.string.page_cart_details));

        // initViews must run before loadDetails, because the response handler writes into the
        // widgets it binds.
        initViews(this.rootView);

        loadDetails();

        return this.rootView;
    }
}
