/*
 * Lets the user pick a bank and enter an amount, then sends a charge request and opens the
 * returned payment page in an external viewer. On view creation, bindViews wires the submit button
 * and setupResultCallback requests the bank list; showBanks turns each BankModule into a
 * SpinnerItem for the spinner. A submit click runs submitCharge, which parses the amount, checks
 * that a bank is selected, switches the button to a sending state with no listener and calls
 * AddressRepository.charge. The button gets its label and listener back in showChargeResult or in
 * the charge error callback.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import adapter.BankAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;
import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.BankModule;
import app.product2.SpinnerItem;

public class ChargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds SpinnerItem entries built in showBanks; submitCharge casts the selected item back to
     * SpinnerItem.
     */
    private Spinner bankSpinner;
    private PersianText amountText;
    private PersianButton submitButton;

    /**
     * Starts the asynchronous bank list request; the loader shown by the layout is hidden by
     * whichever callback runs first.
     */
    private void setupResultCallback() {

        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onError(String error) {
                // The reply can arrive after the fragment is detached, when getString and the
                // views can no longer be used, so each UI step is skipped then.
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                showBanks(response);
            }

        };

        BankModule.loadBanks(context, resultCallback);

    }

    /**
     * Handles the charge reply. The button is restored before success is checked, so both outcomes
     * make it clickable again.
     */
    private void showChargeResult(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        this.submitButton.setText(getString(R.string.charge));
        this.submitButton.setOnClickListener(this);

        if (response.success) {

            // response.data is concatenated as is, so its string form becomes the id query value.
            String url = "https://core.example/frontend/web/bank?id=" + response.data;

            // ACTION_VIEW passes the URI to whichever installed app handles it, so the payment
            // page opens outside this fragment.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } else {

            // A failed reply with no errors list shows nothing; otherwise each error is shown as a
            // separate message.
            if (response.errors != null && response.errors.size() > 0) {

                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }

            }

        }

    }

    /**
     * Fills the spinner from a successful bank list reply, or shows the reply's errors.
     */
    private void showBanks(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {

            // Unchecked cast: the code assumes a successful bank reply always carries a List of
            // BankModule.
            List<BankModule> banks = (List<BankModule>) response.data;

            // An empty or missing list returns early, so the spinner stays unset and submitCharge
            // later hits its no-selection branch.
            if (banks == null || banks.size() == 0) {
                return;
            }

            List<SpinnerItem> items = new ArrayList<>();

            for (BankModule bank : banks) {

                SpinnerItem item = new SpinnerItem();
                item.id = bank.id;
                // A null or empty bank name falls back to the name looked up from bank.code.
                item.label = (bank.name != null && !bank.name.equals("")) ? bank.name : BankModule.getBankName(bank.code, context);

                items.add(item);

            }

            // The adapter is replaced on every successful load, not updated in place.
            BankAdapter adapter = new BankAdapter(context, items);
            bankSpinner.setAdapter(adapter);

        } else {

            if (response.errors != null && response.errors.size() > 0) {

                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }

            }

        }

    }

    /**
     * Must run before any callback touches bankSpinner, amountText or submitButton.
     */
    private void bindViews() {

        bankSpinner = rootView.findViewById(R.id.frg_charge_spinner_banks);
        amountText = rootView.findViewById(R.id.frg_charge_txt_amount);
        submitButton = rootView.findViewById(R.id.frg_charge_btn_submit);
        submitButton.setOnClickListener(this);

    }

    /**
     * Validates input, then sends the charge. Exits with no request when the amount does not parse
     * or no bank is selected.
     */
    private void submitCharge() {

        // A null text becomes an empty string, which then fails parsing below.
        String amountString = (amountText.getText() != null) ? amountText.getText().toString() : "";
        double amount = 0;

        try {
            // For example "1500" gives 1500.0; "" or "12a" throws, and the method returns without
            // any message to the user.
            amount = Double.parseDouble(amountString);
        } catch (Exception e) {
            return;
        }

        // On error the button is restored here, because showChargeResult only runs on a response.
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onError(String error) {
                if (isAdded()) {
                    submitButton.setText(getString(R.string.charge));
                    submitButton.setOnClickListener(ChargeFragment.this);
                    UiUtils.showMessage(context, error);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                showChargeResult(response);
            }

        };

        // This check comes after parsing but before the button state changes, so an early return
        // leaves the button clickable.
        if (bankSpinner.getSelectedItem() == null) {

            UiUtils.showToast(context, getString(R.string.canNotChargeString));
            return;

        }

        SpinnerItem selectedBank = (SpinnerItem) bankSpinner.getSelectedItem();
        // The id of the SpinnerItem, copied from BankModule.id in showBanks, is what is sent to
        // the server.
        int bankId = selectedBank.id;

        // Disable the button while the request is running
        this.submitButton.setText(getString(R.string.in_sending));
        this.submitButton.setOnClickListener(null);

        // The button stays in its sending state until showChargeResult or onError runs.
        AddressRepository.charge(amount, bankId, context, resultCallback);

    }

    /**
     * rootView is set before bindViews and setupResultCallback, since both read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_charge, container, false);
        hostActivity.setPageTitle(getString(R.string.charge));

        bindViews();
        setupResultCallback();

        return rootView;

    }

    @Override
    public void onClick(View v) {

        // Only the submit button is routed here; other view ids fall through with no action.
        switch (v.getId()) {

            case R.id.frg_charge_btn_submit:
                submitCharge();
                break;

        }

    }

}
