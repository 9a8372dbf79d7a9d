/*
 * Loads the cart when its view is created, sums each item's order price and deposit, and hands the
 * cart id and both sums to the parent, which must implement DiscountListener. Applying a code asks
 * the server for a discount amount, then stores the code and the amount in the parent. Submitting
 * is left entirely to the parent. The amounts shown are text the parent formats, and they are
 * redrawn after a load, after an applied discount and on every resume. Each network call shows the
 * parent's loader first and hides it on either outcome while the fragment is added.
 */
package app.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;

import app.product2.CartApi;
import callback.ResponseCallback;
import model.ApiResponse;
import model.Cart;
import model.CartItem;
import util.UiUtils;

/**
 * Checkout's last step, shown as a page of the checkout pager: the cart's amounts, a discount code
 * to apply, and the button that submits the order. The parent fragment keeps the amounts and
 * submits.
 */
public class DiscountCodeDialog extends DialogFragment {

    /** Implemented by the parent fragment. */
    public interface DiscountListener {
        void setDiscountCode(String discountCode);

        void setDiscountAmount(double amount);

        void setCartId(int cartId);

        /** The cart's whole price. */
        void setTotalPaid(double totalPaid);

        /** The part of the cart's price paid now. */
        void setUserTotalPaid(double userTotalPaid);

        String getTotalPaidText();

        String getDiscountAmountText();

        String getSendTypePriceText();

        String getPayableAmountText();

        boolean isDecideLater();

        void submitOrder();

        void showLoader();

        void hideLoader();
    }

    private DiscountListener listener;
    private TextView totalPaidText, discountAmountText, sendTypePriceText, payableAmountText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the parent fragment does not implement
        // DiscountListener.
        listener = (DiscountListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_discount, container, false);
        totalPaidText = rootView.findViewById(R.id.totalPaidTxt);
        discountAmountText = rootView.findViewById(R.id.discountAmountTxt);
        sendTypePriceText = rootView.findViewById(R.id.sendTypePriceTxt);
        payableAmountText = rootView.findViewById(R.id.payableAmountTxt);
        final EditText discountCode = rootView.findViewById(R.id.discountCodeExt);
        // The field is read at tap time, so whatever text it holds, even an empty string, is sent
        // as the code.
        rootView.findViewById(R.id.applyDiscountBtn).setOnClickListener(v -> applyDiscount(discountCode.getText().toString()));
        rootView.findViewById(R.id.submitOrderBtn).setOnClickListener(v -> listener.submitOrder());
        loadCart();
        return rootView;
    }

    /** The amounts follow the choices made on the other steps, so they are shown anew on each visit. */
    @Override
    public void onResume() {
        super.onResume();
        // The text views already exist here, because resume always follows view creation.
        showAmounts();
    }

    private void loadCart() {
        listener.showLoader();
        Cart.fetchCart(getContext(), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) return;
                listener.hideLoader();
                if (response.success) {
                    Cart cart = (Cart) response.data;
                    // For example, two items priced 100 and 50 with deposits 30 and 0 give a whole
                    // price of 150 and a paid-now amount of 30.
                    double prices = 0, deposits = 0;
                    for (CartItem item : cart.items) {
                        prices += item.order.price;
                        deposits += item.order.deposit;
                    }
                    listener.setCartId(cart.id);
                    listener.setTotalPaid(prices);
                    listener.setUserTotalPaid(deposits);
                    showAmounts();
                } else if (!response.errors.isEmpty()) {
                    UiUtils.showToast(getContext(), response.errors.get(0));
                }
            }

            @Override
            public void onError(String message) {
                // On a transport error only the loader is hidden, and no message is shown.
                if (isAdded()) listener.hideLoader();
            }
        });
    }

    private void applyDiscount(final String code) {
        listener.showLoader();
        CartApi.checkDiscount(code, getContext(), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) return;
                listener.hideLoader();
                if (response.success) {
                    // The code and amount are stored only when the server accepts the code, so a
                    // rejected code leaves the earlier code and amount in place.
                    listener.setDiscountCode(code);
                    // response.data must be a Double for a successful check; any other type makes
                    // this cast throw.
                    listener.setDiscountAmount((Double) response.data);
                    showAmounts();
                } else if (!response.errors.isEmpty()) {
                    UiUtils.showToast(getContext(), response.errors.get(0));
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) listener.hideLoader();
            }
        });
    }

    private void showAmounts() {
        // Each line reads "label : value". The values are the parent's formatted texts, so number
        // formatting is done there.
        totalPaidText.setText(String.format("%s : %s", getString(R.string.checkout_total_price), listener.getTotalPaidText()));
        discountAmountText.setText(String.format("%s : %s", getString(R.string.checkout_discount), listener.getDiscountAmountText()));
        // When the parent reports that the sending type will be decided later, a fixed text
        // replaces the sending price.
        sendTypePriceText.setText(String.format("%s : %s", getString(R.string.checkout_send_price),
                listener.isDecideLater() ? getString(R.string.checkout_send_later) : listener.getSendTypePriceText()));
        payableAmountText.setText(String.format("%s : %s", getString(R.string.checkout_payable), listener.getPayableAmountText()));
    }
}
