/*
 * Runs a three-page checkout pager and keeps the choices reported back through the listener
 * callbacks: address, shipping category and type, discount, the decide-later flag and the totals.
 * From those fields, isOrderReady decides whether the payment page can be reached by icon click,
 * next button or swipe, and getPayableAmount feeds the price texts. submitOrder and onBankSelected
 * send the gathered state through CartApi and show the loader until the callback answers. Each
 * callback handles the response only while the fragment is still added. The fields are written to
 * the saved-instance bundle and read back on restore, so a recreated fragment keeps the
 * selections.
 */
package app.cart.finalize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FinalizePagerAdapter;
import app.checkout.AddressListFragment.AddressSelectionListener;
import app.checkout.DiscountCodeDialog.DiscountListener;
import app.checkout.SendTypeSelectionFragment.SendTypeListener;
import app.dialog.BankPickerDialog;
import app.dialog.BankPickerDialog.BankSelectionListener;
import app.dialog.CartDiscountDialog;
import app.fragment.BaseFragment;
import app.fragment.SelectionAware;
import app.image.Side;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.CartApi;
import app.product2.OrderResult;
import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;

public class FinalizeCartFragment extends BaseFragment implements AddressSelectionListener, DiscountListener, SendTypeListener, SelectionAware, BankSelectionListener {
    private View rootView;
    private int cartId;
    /**
     * The three ids start at -1 to mean "not chosen"; isOrderReady treats any value below 1 as
     * unset.
     */
    private int addressId = -1;
    private int sendTypeCategoryId = -1;
    private int sendTypeId = -1;
    /**
     * Amounts used by getPayableAmount and the text getters. userTotalPaid and totalPaid are kept
     * apart so getTotalPaidText can show a deposit when they differ.
     */
    private double discountAmount = 0.0f;
    private double sendTypePrice = 0.0f;
    private double userTotalPaid = 0.0f;
    private double totalPaid = 0.0f;
    private String discountCode;

    /**
     * When true, the order counts as ready without an address or shipping choice.
     */
    private boolean decideLater = false;
    private CustomSwipeViewPager viewPager;
    private PersianButton nextButton;

    private ImageView shippingIcon;
    private ImageView paymentIcon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself, and the container
        // attaches it.
        rootView = inflater.inflate(R.layout.fragment_frg_finalize_cart, container, false);
        mainActivity.setPageTitle(getString(R.string.page_submit_cart));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(View rootView) {
        // Loaded once and captured by the page listener below; it is null-checked before
        // hideShippingStep is read.
        final AppConfig appConfig = AppConfig.load(getContext());

        viewPager = rootView.findViewById(R.id.viewPagerFragment);
        nextButton = rootView.findViewById(R.id.orderNextBtn);
        ImageView cartIcon = rootView.findViewById(R.id.cartIconImg);
        shippingIcon = rootView.findViewById(R.id.shippingIconImg);
        paymentIcon = rootView.findViewById(R.id.paymentIconImg);
        // With this behaviour, only the visible page is resumed; the other pages stay at a lower
        // lifecycle state.
        viewPager.setAdapter(new FinalizePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, activity));
        // A limit of 2 keeps all three pages alive, because from any page the other two are within
        // two positions.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAllowedSwipeDirection(Side.all);
        // updateIconColors clears addressId and sendTypeId first, so at this point the colours
        // depend only on decideLater.
        updateIconColors();

        // Pages run in reverse: 2 is the cart, 1 is shipping, 0 is payment

        // CART ICON CLICKED
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // SHIPPING ICON CLICKED
        shippingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // PAYMENT ICON CLICKED
        paymentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment page is reachable by icon only once isOrderReady passes; otherwise
                // the click does nothing.
                if (isOrderReady())
                    viewPager.setCurrentItem(0);

            }
        });

        // The start page is set before the listener is added, so onPageSelected is not called for
        // this first selection.
        viewPager.setCurrentItem(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The payment page is the last step, so the next button is hidden there and shown
                // on the other two pages.
                if (position == 0) {
                    nextButton.setVisibility(View.GONE);
                    paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    // HIGHLIGHT SHIPPING ICON
                    shippingIcon.setImageDrawable(UiUtils.tintDrawable(shippingIcon.getDrawable(), Color.parseColor("#20AA7E")));
                }

                // Reads getCurrentItem rather than position. On the shipping or payment page with
                // an unready order, swiping is limited to Side.right so the user cannot move on to
                // payment.
                if (viewPager.getCurrentItem() <= 1 && !isOrderReady())
                    viewPager.setAllowedSwipeDirection(Side.right);
                else
                    viewPager.setAllowedSwipeDirection(Side.all);

                if (position == 1) {
                    // When the shipping step is hidden, the shipping page acts as the last step:
                    // no next button and the payment icon highlighted.
                    if (appConfig != null && appConfig.hideShippingStep) {
                        nextButton.setVisibility(View.GONE);
                        paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the shipping page, a configured paymentMethod skips the address check.
                // Otherwise an address id of 1 or more, or decideLater, is needed to move to
                // payment. Unlike isOrderReady, this check ignores the send type.
                if (viewPager.getCurrentItem() == 1) {
                    if (AppConfig.load(activity).paymentMethod != null) {
                        viewPager.setCurrentItem(0);
                    } else {
                        if (addressId < 1 && !decideLater) {
                            UiUtils.showToast(getContext(), getString(R.string.addressIsRequired));
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
                // This check runs after the shipping one. A click on the shipping page moves to 0
                // first, so this branch does not fire; with the order reversed, one click on the
                // cart page would jump straight to payment.
                if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        // Hides the shipping icon when the config asks for it. The shipping page stays in the
        // pager.
        if (appConfig != null && appConfig.hideShippingStep) {
            shippingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the address, send type and send price, then paints both step icons in the highlight
     * colour or grey depending on readiness.
     */
    private void updateIconColors() {

        sendTypeId = -1;
        addressId = -1;
        sendTypePrice = 0.0f;
        if (isOrderReady()) {
            paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
            shippingIcon.setImageDrawable(UiUtils.tintDrawable(shippingIcon.getDrawable(), Color.parseColor("#20AA7E")));
        } else {
            paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.GRAY));
            shippingIcon.setImageDrawable(UiUtils.tintDrawable(shippingIcon.getDrawable(), Color.GRAY));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setDiscountCode(String discountCode) {
        // Stored only. setDiscountAmount reads it for the dialog, so the code must be set before
        // the amount for the dialog to show the matching code.
        this.discountCode = discountCode;
    }

    @Override
    public void setDiscountAmount(double amount) {
        discountAmount = amount;
        // The stored amount is subtracted in getPayableAmount.
        CartDiscountDialog.newInstance(discountCode, amount).show(getChildFragmentManager(), "dialog_discount");
    }

    @Override
    public void setAddressId(int addressId) {
        this.addressId = addressId;
        // Each input that isOrderReady reads calls updateSwipeState, so the swipe limit and
        // payment icon follow the new value at once.
        updateSwipeState();
    }

    @Override
    public void onAddressSelected(int addressId) {
        // Does not store the id; it opens the order detail for that address through the main
        // activity.
        mainActivity.openOrderDetail(addressId);
    }

    @Override
    public void setSendTypeCategoryId(int sendTypeCategoryId) {
        this.sendTypeCategoryId = sendTypeCategoryId;
        updateSwipeState();
    }

    @Override
    public void setSendTypePrice(double sendTypePrice) {
        // Not part of readiness, so no swipe update. It only changes the payable amount and its
        // text.
        this.sendTypePrice = sendTypePrice;
    }

    @Override
    public void setDecideLater(boolean isChecked) {

        decideLater = isChecked;
        updateSwipeState();
    }

    @Override
    public boolean handleBackPressed() {
        // Moves one step back towards the cart page; returns false when already on it
        if (viewPager.getCurrentItem() != 2) {
            // Pages run in reverse, so adding one steps back towards the cart page: 0 goes to 1,
            // and 1 goes to 2.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    @Override
    public void setUserTotalPaid(double userTotalPaid) {
        this.userTotalPaid = userTotalPaid;
    }

    @Override
    public String getPayableAmountText() {
        // Formats getPayableAmount, the sum the user is asked to pay after shipping and discount.
        return UiUtils.formatPrice(getContext(), getPayableAmount(), true);
    }

    @Override
    public String getTotalPaidText() {
        // Exact double comparison. For example, totalPaid 500 and userTotalPaid 200 give "500 ("
        // plus the deposit label and "200)", each part formatted by formatPrice; equal values give
        // the total alone.
        if (totalPaid != userTotalPaid)
            return String.format("%s (%s %s)", UiUtils.formatPrice(getContext(), (float) totalPaid, true), getString(R.string.depositString), UiUtils.formatPrice(getContext(), (float) userTotalPaid, false));
        else
            return UiUtils.formatPrice(getContext(), (float) totalPaid, true);
    }

    @Override
    public String getDiscountAmountText() {
        return UiUtils.formatPrice(getContext(), (float) discountAmount, true);
    }

    @Override
    public String getSendTypePriceText() {
        return UiUtils.formatPrice(getContext(), (float) sendTypePrice, true);
    }

    @Override
    public boolean isDecideLater() {
        return decideLater;
    }

    @Override
    public void setSendTypeId(int sendTypeId) {
        this.sendTypeId = sendTypeId;

        updateSwipeState();
    }

    @Override
    public void onBankSelected(int bankId) {


        // Both branches end by hiding the loader, but only while the fragment is added, since the
        // request may answer after the fragment has been removed.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleBankPaymentResponse(response);
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    hideLoader();
                    UiUtils.showMessage(getContext(), message);
                }
            }
        };

        // Hidden again in handleBankPaymentResponse or onFailure once the request answers.
        showLoader();

        // Sends only the chosen bank id; handleBankPaymentResponse deals with the result.
        CartApi.payWithBank(getContext(), bankId, responseCallback);
    }

    @Override
    public void submitOrder() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleSubmitResponse(response);
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    hideLoader();
                    UiUtils.showMessage(getContext(), message);
                }
            }
        };

        showLoader();

        // addressId and sendTypeId may still be -1 when decideLater is set, and discountCode may
        // be null when no code was entered.
        CartApi.submitCart(activity, decideLater, discountCode, sendTypeId, addressId, responseCallback);
    }

    private void handleBankPaymentResponse(ApiResponse response) {
        // A detached fragment returns before touching views, so the loader is left as it was.
        if (!isAdded()) return;
        hideLoader();

        if (response.success) {
            // response.data is appended as the id query value of the bank page address, which is
            // opened by an ACTION_VIEW intent.
            String bankLink = "https://core.store.example/frontend/web/bank?id=" + response.data;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bankLink));
            activity.startActivity(intent);


            // Pops one back-stack entry after launching the bank page.
            mainActivity.popBackStack(1);
            return;
        }

        // A failed response with no errors hides the loader and shows nothing. Otherwise each
        // error is shown as its own message.
        if (response.errors != null && response.errors.size() > 0) {
            for (String message :
                    response.errors) {
                UiUtils.showMessage(getContext(), message);
            }
        }
    }

    private void handleSubmitResponse(ApiResponse response) {
        if (!isAdded()) return;
        hideLoader();

        if (response.success) {

            // Cast before the code is checked; only the 201 branch reads it.
            OrderResult orderResult = (OrderResult) response.data;

            // Code 200 ends the flow here. Code 201 leaves payment to a bank chosen in the dialog;
            // this fragment implements BankSelectionListener, whose onBankSelected starts that
            // payment. Any other success code does nothing beyond hiding the loader.
            if (response.code == 200) {

                UiUtils.showToast(getContext(), getString(R.string.orderSuccessfulyPaidString));

                // Go Back
                this.mainActivity.popBackStack(1);

                // Open Cart Details
                this.mainActivity.openCartDetail(this.cartId);

                // The count is set to 1 before decrementCartCount is called.
                this.mainActivity.cartCount = 1;
                this.mainActivity.decrementCartCount();
            } else if (response.code == 201) {

                // Show Bank Payment Dialog
                BankPickerDialog dialog = BankPickerDialog.newInstance(
                        UiUtils.formatPrice(getContext(), getPayableAmount(), true),
                        UiUtils.formatPrice(getContext(), (float) orderResult.cart.totalPrice, true),
                        UiUtils.formatPrice(getContext(), (float) (getPayableAmount() - orderResult.cart.totalPrice), true)
                );
                // The three texts are the payable amount, the cart total and their difference. For
                // example, a payable 110 and a cart total of 80 show 110, 80 and 30.
                dialog.show(getChildFragmentManager(), "cart_bank_dialog");


            }

            return;
        }

        if (response.errors != null && response.errors.size() > 0) {
            for (String message :
                    response.errors) {
                // Submit errors are shown as toasts on the activity, while bank-payment errors go
                // through showMessage.
                UiUtils.showToast(activity, message);
            }
        }
    }

    /**
     * Uses the same rule as the page listener, plus the icon colour: grey with a limited swipe
     * when the order is not ready past the cart page. On the cart page, swiping stays open and the
     * icon turns green only when the order is ready.
     */
    private void updateSwipeState() {
        if (viewPager.getCurrentItem() <= 1 && !isOrderReady()) {
            paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.GRAY));
            viewPager.setAllowedSwipeDirection(Side.right);

        } else {
            viewPager.setAllowedSwipeDirection(Side.all);

            if (isOrderReady())
                paymentIcon.setImageDrawable(UiUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));

        }
    }

    private boolean isOrderReady() {
        // For example, decideLater false, address 5, category 2 and send type 0 gives false,
        // because all three ids must be 1 or more.
        return decideLater || (addressId >= 1 && sendTypeCategoryId >= 1 && sendTypeId >= 1);
    }

    private float getPayableAmount() {
        // For example, userTotalPaid 100, sendTypePrice 20 and discountAmount 10 give 110. The
        // float narrowing matches the float formatPrice calls.
        return (float) (userTotalPaid + sendTypePrice - discountAmount);
    }

    @Override
    public void hideLoader() {
        // Both loader methods toggle the same container inside rootView, so they need onCreateView
        // to have run.
        UiUtils.hideView(rootView, R.id.component_loader_container);
    }

    @Override
    public void showLoader() {
        UiUtils.showView(rootView, R.id.component_loader_container);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Every key written here must match the key read back in onViewStateRestored, or that field falls back to
        // its default on restore.
        outState.putBoolean("decideLater", decideLater);
        outState.putInt("addressId", addressId);
        outState.putInt("sendTypeCategoryId", sendTypeCategoryId);
        outState.putInt("sendTypeId", sendTypeId);
        outState.putString("discountCode", discountCode);
        outState.putDouble("discountAmount", discountAmount);
        outState.putDouble("sendTypePrice", sendTypePrice);
        outState.putDouble("userTotalPaid", userTotalPaid);
        outState.putDouble("totalPaid", totalPaid);
        outState.putInt("cartId", cartId);

        // The fields are written before the super call.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The bundle is null on first creation. This runs after onCreateView, so initViews and the
        // first icon painting used the field defaults.
        if (savedInstanceState != null) {
            decideLater = savedInstanceState.getBoolean("decideLater", false);
            addressId = savedInstanceState.getInt("addressId", -1);
            sendTypeCategoryId = savedInstanceState.getInt("sendTypeCategoryId", -1);
            sendTypeId = savedInstanceState.getInt("sendTypeId", -1);
            discountCode = savedInstanceState.getString("discountCode", null);
            discountAmount = savedInstanceState.getDouble("discountAmount", -1);
            sendTypePrice = savedInstanceState.getDouble("sendTypePrice", 0);
            userTotalPaid = savedInstanceState.getDouble("userTotalPaid", 0);
            totalPaid = savedInstanceState.getDouble("totalPaid", 0);

            // cartId is read by handleSubmitResponse to open the cart detail after a paid order.
            cartId = savedInstanceState.getInt("cartId", 0);
        }

    }

    @Override
    public void setCartId(int cartId) {
        // The only setter for cartId besides restore; without it the field stays 0.
        this.cartId = cartId;
    }

}
