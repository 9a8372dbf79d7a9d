/*
 * Shows the current cart and lets the user change item quantities or remove items. onCreateView
 * binds the views, then loadCart fills the adapter and the price totals, or leaves the screen when
 * the cart is empty. Quantity changes from the adapter go through scheduleUpdate, a Timer
 * debounce: RefreshTask fires after 600 ms and UiRunnable calls updateItemQuantity on the UI
 * thread, whose response updates that row and the totals. A removal stores the item in fields and
 * shows CartItemRemoveDialog; the dialog's onConfirmed sends the request, and handleItemRemoved
 * drops the row, updates the cart count and opens the main fragment once the cart is empty.
 */
package cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CartItemRemoveDialog;
import app.fragment.BaseFragment;
import app.product2.AddressRepository;
import model.ApiResponse;
import model.Cart;
import model.CartItem;
import model.CartItemUpdate;

import adapter.CartAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import util.UiUtils;
import callback.ResponseCallback;

public class CartFragment extends BaseFragment implements CartItemRemoveDialog.CartItemRemoveListener {

    /**
     * A cancelled java.util.Timer cannot schedule again, so scheduleUpdate creates a new one for
     * each valid change.
     */
    private Timer refreshTimer = new Timer();
    /**
     * itemId and quantity are set by onRemoveRequested and read once the dialog is
     * confirmed.
     */
    private int itemId;
    private int quantity;
    private View rootView;

    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;

    private LinearLayout orderButtonContainer;
    /**
     * Shown only when the summed deposits differ from the summed prices.
     */
    private PersianTextView depositPriceText;
    private PersianTextView orderPriceText;


    public CartFragment(){

    }

    /**
     * Sums deposit and price over all items. If they differ, both lines are shown; otherwise the
     * deposit line is hidden. For example, prices 3000 and deposits 1000 show both lines, while
     * 3000 and 3000 show only the order price. A null list changes nothing, and an empty list
     * shows an order price of 0.
     */
    private void updatePriceTotals(List<CartItem> cartItems) {
        if(cartItems == null)
            return;

        int deposits = 0, prices = 0;
        for(CartItem cartItem : cartItems){
            deposits += cartItem.order.deposit;
            prices += cartItem.order.price;
        }

        if(prices != deposits){
            depositPriceText.setVisibility(View.VISIBLE);
            orderPriceText.setText(String.format("%s : %s", getStringRes(R.string.order_price), UiUtils.formatPrice(getAppContext(), prices, true)));
            depositPriceText.setText(String.format("%s : %s", getStringRes(R.string.deposit_price), UiUtils.formatPrice(getAppContext(), deposits, true)));
        } else {
            depositPriceText.setVisibility(View.GONE);
            orderPriceText.setText(String.format("%s : %s", getStringRes(R.string.order_price), UiUtils.formatPrice(getAppContext(), prices, true)));
        }
    }

    // Debounces quantity changes: only the last change within 600 ms is sent.
    private void scheduleUpdate(int itemId, int quantity){
        // Cancels first, so a pending earlier change is dropped even when the new quantity is
        // rejected. For example, 3 then 0 within 600 ms sends neither value.
        this.refreshTimer.cancel();
        if(quantity< 1)
        {
            // A quantity below 1 only shows a toast; no update is scheduled.
            UiUtils.showToast(getAppContext(), getStringRes(R.string.countCannotBeLessThenOne));
        }
        else
        {
            this.refreshTimer = new Timer();
            // The timer runs the task on its own background thread, which is why RefreshTask posts
            // the work back to the UI thread.
            this.refreshTimer.schedule(new RefreshTask(this, itemId, quantity), 600);
        }
    }

    /**
     * Package-visible so UiRunnable can call it. It shows the loader and sends the new quantity;
     * the response goes to handleItemUpdate.
     */
    final void updateItemQuantity(int itemId, int quantity) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleItemUpdate(response);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(getAppContext(), error);
                }
            }
        };
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        Cart.updateItem(activityContext, itemId, quantity, callback);
    }

    /**
     * Applies the server's id, quantity, price and deposit to the matching row, then recomputes
     * the totals from the adapter's full list. The loader is hidden at the end whatever the
     * outcome, but not when the view is already detached.
     */
    private void handleItemUpdate(ApiResponse response) {
        if(!isViewAttached())
            return;

        if(response.success) {
            CartItemUpdate update = (CartItemUpdate)response.data;

            if(update != null) {
                cartAdapter.updateItem(update.getId(), update.getQuantity(), update.getPrice(), update.getDeposit());
                updatePriceTotals(cartAdapter.getItems());
            }
        } else if(response.errors != null && response.errors.size() > 0) {
            for(String error : response.errors) {
                UiUtils.showMessage(getAppContext(), error);
            }
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Shows no loader itself; both the response handler and onError hide the loader container.
     */
    private void loadCart() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleCartLoaded(response);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(getAppContext(), error);
                }
            }
        };
        Cart.fetchCart(activityContext, callback);
    }

    private void handleCartLoaded(ApiResponse response) {

        if(!isViewAttached()) return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if(response.success) {
            Cart cart = (Cart) response.data;


            // A null cart, null items or an empty list shows a toast and pops one back-stack
            // entry. The return leaves the order button hidden.
            if(cart == null || (cart.items) == null || cart.items.size() == 0){
                UiUtils.showToast(getAppContext(), getStringRes(R.string.cartNotFoundedString));
                hostActivity.popBackStack(1);
                return;
            }

            cartAdapter.setItems(cart.items);
            // Called after setItems so the fall-down animation plays over the new rows.
            animateList(recyclerView);

            orderButtonContainer.setVisibility(View.VISIBLE);

            updatePriceTotals(cart.items);

        } else if(response.errors != null && response.errors.size() > 0) {
            for(String error : response.errors) {
                UiUtils.showMessage(getAppContext(), error);
            }
        }
    }

    /**
     * Removes the row whose id is in the itemId field when the response arrives, which is the id
     * stored by the last onRemoveRequested.
     */
    private void handleItemRemoved(ApiResponse response) {
        if(!isViewAttached()) return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if(response.success) {
            cartAdapter.removeItem(this.itemId);

            updatePriceTotals(cartAdapter.getItems());

            // Keeps the host's cart badge count in step with the removed row.
            hostActivity.decrementCartCount();

            // Once the last item is removed, the user is sent to the main fragment.
            if(cartAdapter.getItemCount() == 0)
            {
                hostActivity.openMainFragment();
            }
        } else if(response.errors != null && response.errors.size() > 0) {
            for(String error : response.errors) {
                UiUtils.showMessage(getAppContext(), error);
            }
        }
    }

    /**
     * Loads the fall-down layout animation. notifyDataSetChanged rebinds every row, so
     * scheduleLayoutAnimation plays over the whole list.
     */
    private void animateList(RecyclerView recyclerView) {

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);

        if(recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        recyclerView.scheduleLayoutAnimation();
    }

    private void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.cartItemRecyclerView);

        this.orderButtonContainer = view.findViewById(R.id.frg_product_order_ll_btn_container);

        this.orderPriceText = view.findViewById(R.id.frg_product_order_txt_price);
        this.depositPriceText = view.findViewById(R.id.frg_product_deposit_txt_price);

        PersianButton submitButton = view.findViewById(R.id.frg_product_order_btn_submit);

        // Loaded once here and handed to the adapter for all rows.
        AddressRepository addressRepository = AddressRepository.load(getAppContext());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one back-stack entry before opening the finalize screen.
                hostActivity.popBackStack(1);
                hostActivity.openFinalizeCart();
            }
        });

        List<CartItem> stateList = new ArrayList<>();

        // Routes item taps, quantity changes and removal requests from the adapter into this
        // fragment.
        CartAdapter.CartAdapterListener listener = new CartAdapter.CartAdapterListener() {
            @Override
            public void onItemClick(int orderId) {
                hostActivity.openOrderDetail(orderId);
            }

            @Override
            public void onQuantityChanged(int itemId, int quantity) {
                scheduleUpdate(itemId, quantity);
            }

            @Override
            public void onRemoveRequested(int itemId, int quantity, String name) {
                // The dialog reports back through onConfirmed, since this fragment implements
                // CartItemRemoveListener. The item fields are set while the dialog is showing,
                // before the user can confirm.
                CartItemRemoveDialog.newInstance(name).show(CartFragment.this.getFragmentManagerSafe(), "dialog_remove_item");
                CartFragment.this.itemId = itemId;
                CartFragment.this.quantity = quantity;
            }
        };

        this.cartAdapter = new CartAdapter(getAppContext(), addressRepository, stateList, listener);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getAppContext(), R.anim.layout_animation_fall_down);

        this.recyclerView.setLayoutAnimation(animation);
        this.recyclerView.setAdapter(cartAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_cart, container, false);

        hostActivity.setPageTitle(getStringRes(R.string.page_title_cart));

        initViews(this.rootView);

        loadCart();

        return this.rootView;
    }

    /**
     * Sends the removal for the stored itemId; handleItemRemoved or onError hides the loader shown
     * after the request starts.
     */
    @Override
    public void onConfirmed() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleItemRemoved(response);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(getAppContext(), error);
                }
            }
        };
        Cart.removeItem(activityContext, itemId, callback);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }
}
