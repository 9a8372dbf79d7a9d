/*
 * Shows the user's credit figures fetched by AddressRepository.fetchCredit, supports
 * pull-to-refresh, and has a button that asks the host activity to open the charge screen.
 * onCreateView binds the views and then starts the first load. The success and error callbacks
 * both hide the loader and stop the refresh spinner. A successful reply is stored in credit and
 * rendered by showCredit; a failed reply leaves the last shown values on screen.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import util.UiUtils;
import callback.ResponseCallback;
import app.product2.AddressRepository;
import model.ApiResponse;
import model.CreditInfo;

public class CreditFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;

    private PersianTextView creditText;
    private PersianTextView dateText;
    private PersianTextView remainedText;
    private PersianTextView usableText;
    private PersianTextView managerCreditText;

    /**
     * Last successfully loaded credit; null until the first success, in which case showCredit does
     * nothing.
     */
    private CreditInfo credit;

    /**
     * The amounts are formatted as doubles, so a large whole amount is shown exactly.
     */
    private void showCredit() {

        if (this.credit == null) {
            return;
        }

        this.dateText.setText(this.credit.date);
        // All four amounts go through the same formatPrice call with the same flag, so they
        // display consistently.
        this.creditText.setText(UiUtils.formatPrice(context, credit.credit, true));
        this.remainedText.setText(UiUtils.formatPrice(context, credit.remained, true));
        this.usableText.setText(UiUtils.formatPrice(context, credit.usable, true));
        this.managerCreditText.setText(UiUtils.formatPrice(context, credit.managerCredit, true));

    }

    private void loadCredit() {

        // The error path clears both the loader and the pull-to-refresh spinner, matching
        // onCreditLoaded, so neither indicator is left running.
        ResponseCallback creditLoadedCallback = new ResponseCallback() {
            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, error);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                CreditFragment.this.onCreditLoaded(response);
            }

        };

        AddressRepository.fetchCredit(context, creditLoadedCallback);

    }

    /**
     * Handles a credit reply. The indicators are cleared before the success check, so they stop on
     * both outcomes.
     */
    private void onCreditLoaded(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        // If data is not a CreditInfo, the cast throws and the exception message is shown as a
        // toast.
        try {

            // A failed reply is dropped without showing its errors.
            if (!response.success) {
                return;
            }

            credit = (CreditInfo) response.data;
            this.showCredit();

        } catch (Exception e) {
            UiUtils.showToast(context, e.getMessage());
        }

    }

    private void bindViews() {

        refreshLayout = rootView.findViewById(R.id.frg_credit_swipe_refresh);
        creditText = rootView.findViewById(R.id.frg_credit_txt_credit);
        dateText = rootView.findViewById(R.id.frg_credit_txt_date);
        remainedText = rootView.findViewById(R.id.frg_credit_txt_remained);
        usableText = rootView.findViewById(R.id.frg_credit_txt_usable);

        // addCreditBtn is used only to attach its listener, so it is not kept as a field.
        Button addCreditBtn = rootView.findViewById(R.id.addCreditBtn);
        managerCreditText = rootView.findViewById(R.id.frg_credit_txt_manger_credit);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh shows the full loader as well as the swipe spinner, and loadCredit's
                // callbacks clear both.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                CreditFragment.this.loadCredit();

            }
        });

        addCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.openCharge();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_credit, container, false);
        hostActivity.setPageTitle(getString(R.string.credit));

        this.bindViews();
        this.loadCredit();

        return rootView;

    }

    @Override
    public void onClick(View v) {

    }

}
