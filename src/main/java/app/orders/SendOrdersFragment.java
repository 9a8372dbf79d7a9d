/*
 * Runs order sending from a pager whose page 1 is the start. It owns the set of checked order ids,
 * which child pages update through onItemChecked and read through getCheckedItems. The submit
 * button first moves from page 1 to page 0 and then, on a second tap, sends the checked orders
 * with the chosen address and send type. A 200 response goes back to page 1 and clears the
 * selection. Any other successful code with data carries payment info, which opens a bank picker,
 * and the picked bank starts a payment request whose result opens a bank page through an
 * ACTION_VIEW intent.
 */
package app.orders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;

import adapter.SendOrdersPagerAdapter;

import checkout.CheckoutFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;

import app.dialog.BankPickerDialog;

import app.fragment.BaseFragment;
import app.fragment.SelectionAware;

import app.image.Side;

import callback.ResponseCallback;

import model.ApiResponse;
import app.product2.Order;
import product2.Payment;
import product2.PaymentInfo;

import util.UiUtils;

public class SendOrdersFragment extends BaseFragment implements SendOrdersStateFragment.OrdersStateListener, SelectionAware, BankPickerDialog.BankSelectionListener, CheckoutFragment.CheckoutListener {

    /**
     * Order id to checked flag. Unchecking stores false rather than removing the key, so the size
     * counts every order ever toggled.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * -1 means no address was chosen; validateSelection blocks sending until a child page reports
     * one.
     */
    private int addressId = -1;
    private SendOrdersPagerAdapter pagerAdapter;
    private CustomSwipeViewPager viewPager;
    private PersianButton submitButton;

    /**
     * -1 means no send type was chosen; validateSelection checks it after the address.
     */
    private int sendTypeId = -1;

    /**
     * Id of the payment from the last non-200 send response; onBankSelected sends it with the bank
     * id. It is 0 until such a response arrives.
     */
    private int paymentId;

    /**
     * Passed unchanged to each new SendOrdersPagerAdapter.
     */
    private int page;

    public SendOrdersFragment() {
        // Required empty public constructor
    }

    public static SendOrdersFragment newInstance(int page) {

        Bundle args = new Bundle();

        SendOrdersFragment fragment = new SendOrdersFragment();

        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_send_orders, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setupViews runs on every onResume() call. It builds a new pager adapter each time and puts the
        // pager back on page 1.
        setupViews(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivity.setPageTitle(getString(R.string.readyOrderPageTitle));
    }

    @Override
    public void onSendTypeSelected(int id) {
        sendTypeId = id;
    }

    @Override
    public void onAddressSelected(int id) {
        addressId = id;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    // Moves forward to the orders page; returns true when handled here
    @Override
    public boolean handleBackPressed() {
        // For example, on page 0 the pager moves to page 1 and the press is consumed; on page 1
        // false is returned so the press goes on.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }

        return false;
    }

    /**
     * Percentage, ceiling and total changes from checkout are accepted and ignored here.
     */
    @Override
    public void onPercentageChanged(int percentage) {

    }

    @Override
    public void onCeilingChanged(boolean isCeiled) {

    }

    @Override
    public void onTotalChanged(double total) {

    }

    @Override
    public void onItemChecked(int orderId, boolean isChecked) {
        // Repeated calls for the same id overwrite its flag.
        checkedItems.put(orderId, isChecked);
    }

    @Override
    public SparseBooleanArray getCheckedItems() {
        // Returns the field itself, not a copy. handleSendResult later swaps in a new array, so a
        // reference taken before then keeps the old entries.
        return checkedItems;
    }

    private void setupViews(View view) {
        viewPager = view.findViewById(R.id.viewPagerFragment);
        submitButton = view.findViewById(R.id.submitSendOrderBtn);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the
        // resumed state.
        pagerAdapter = new SendOrdersPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, page);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.setAllowedSwipeDirection(Side.right);
        viewPager.setOffscreenPageLimit(2);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with order 8 checked and page 1 showing, the first tap moves to
                // page 0 and the second sends. With no true flag, only a message is shown and the
                // page stays.
                if (hasCheckedItems()) {
                    if (viewPager.getCurrentItem() == 1)
                        viewPager.setCurrentItem(0);
                    else
                        submitOrder();
                } else {
                    UiUtils.showMessage(requireContext(), getString(R.string.noItemIsSelectedString));
                }
            }
        });
    }

    private boolean hasCheckedItems() {
        // Scans values, not size: {5:false, 8:true} gives true, while {5:false} gives false even
        // though its size is 1.
        for (int i = 0; i < checkedItems.size(); i++)
            if (checkedItems.valueAt(i))
                return true;

        return false;
    }

    private void submitOrder() {
        // When validation fails, its own message is shown, and the button and loader are left as
        // they were.
        if (validateSelection()) {
            UiUtils.showMessage(requireContext(), getString(R.string.in_sending));
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    handleSendResult(response);
                }

                @Override
                public void onFailure(String message) {
                    if (isAdded()) {
                        submitButton.setText(getString(R.string.sendCartString));
                        UiUtils.hideLoader(rootView, R.id.component_loader_container);
                        UiUtils.showMessage(context, message);
                    }
                }
            };

            // Busy state: both the button text and the loader are reset in onFailure and in
            // handleSendResult.
            submitButton.setText(getString(R.string.in_sending));
            UiUtils.showLoader(rootView, R.id.component_loader_container);
            // The whole array is sent, false entries included.
            Order.sendOrders(addressId, sendTypeId, checkedItems, requireContext(), callback);
        }
    }

    private void handleSendResult(ApiResponse response) {
        if (!isAdded())
            return;

        submitButton.setText(getString(R.string.sendCartString));
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // A 200 code means the send is finished; any other code on success is treated as a
            // payment step.
            if (response.code == 200) {
                viewPager.setCurrentItem(1);
                UiUtils.showMessage(requireContext(), getString(R.string.sendCardCreatedSuccessfully));
                // The orders page is refreshed first, then the selection is replaced with an empty
                // array, so new checks start from nothing.
                pagerAdapter.refreshPage(1);

                checkedItems = new SparseBooleanArray();
            } else {
                // Without payment data there is nothing to pay, so a send-failed message is shown
                // and paymentId keeps its old value.
                if (response.data == null) {
                    UiUtils.showMessage(requireContext(), getString(R.string.sendCardFailedString));
                    return;
                }
                PaymentInfo paymentInfo = (PaymentInfo) response.data;
                paymentId = paymentInfo.id;
                // The bank list comes from the response; the choice returns through
                // onBankSelected.
                BankPickerDialog dialog = BankPickerDialog.newInstance(null, null, UiUtils.buildBankItems(requireContext(), paymentInfo.banks, true));
                dialog.show(getChildFragmentManager(), "cart_bank_dialog");
            }
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    @Override
    public void onBankSelected(int bankId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                openBankPage(response);
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, message);
                }
            }
        };

        // No loader is shown for this request, though onFailure hides the overlay.
        Payment.requestBankPayment(requireContext(), paymentId, bankId, callback);
    }

    private void openBankPage(ApiResponse response) {
        if (!isAdded())
            return;

        if (response.success) {
            // The host is flagged before the page opens, and only on success.
            hostActivity.setPaymentStarted(true);

            String BASE_URL = "https://core.store.example";
            String URL = "/frontend/web";

            String BANK_PAGE = "/bank?id=";

            // response.data is joined as text, so a data value of 42 gives a URL ending in
            // /bank?id=42.
            String url = BASE_URL + URL + BANK_PAGE + response.data;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    private boolean validateSelection() {
        String hint;
        // Only the first missing choice is reported: with neither address nor send type set, only
        // the address message shows.
        if (addressId == -1) {
            hint = getString(R.string.addressNotSelectedString);
            UiUtils.showMessage(requireContext(), hint);
            return false;
        } else if (sendTypeId == -1) {
            hint = getString(R.string.sendTypeNotSelectedString);
            UiUtils.showMessage(requireContext(), hint);
            return false;
        }

        return true;
    }
}
