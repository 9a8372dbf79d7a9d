/*
 * Builds the dashboard view, fills the two names from locally loaded records, and starts the
 * credit request. When the answer arrives through ResponseCallback, showCredit writes the balance
 * and usable amount into the text views that onCreateView kept in fields. The password button
 * hands control to the host activity.
 */
package dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import app.fragment.BaseFragment;
import app.product2.AddressRepository;
import app.product2.AppConfig;
import callback.ResponseCallback;
import model.ApiResponse;
import model.CreditInfo;
import util.UiUtils;

/**
 * The logged-in user's summary (drawer "dashboard"): the user's and the shop's names and the
 * account's balance and usable credit.
 */
public class DashboardFragment extends BaseFragment {

    /**
     * These are kept as fields because the credit answer comes after onCreateView has returned.
     */
    private PersianTextView remainedText;
    private PersianTextView usableText;

    private void showCredit(ApiResponse response) {
        // The answer may arrive after the fragment has left its activity; then no view or context
        // is touched.
        if (!isAdded()) {
            return;
        }
        // The loader is hidden on failure too; the two credit texts then keep what the layout
        // gives them.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (response.success) {
            CreditInfo credit = (CreditInfo) response.data;
            remainedText.setText(UiUtils.formatPrice(context, credit.remained, true));
            usableText.setText(UiUtils.formatPrice(context, credit.usable, true));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_dashboard, container, false);
        hostActivity.setPageTitle(getString(R.string.credit_dashboard_title));

        // Either stored record may be missing, and a missing one leaves its name empty.
        AddressRepository user = AddressRepository.load(context);
        AppConfig shop = AppConfig.load(context);
        ((PersianTextView) rootView.findViewById(R.id.frg_dashboard_txt_name)).setText(user != null ? user.name : "");
        ((PersianTextView) rootView.findViewById(R.id.frg_dashboard_txt_company)).setText(shop != null ? shop.companyName : "");
        remainedText = rootView.findViewById(R.id.frg_dashboard_txt_remained);
        usableText = rootView.findViewById(R.id.frg_dashboard_txt_usable);
        rootView.findViewById(R.id.frg_dashboard_btn_change_password).setOnClickListener(v -> hostActivity.openChangePassword());

        // Each view creation asks for the credit again, and the answer is handled by showCredit.
        AddressRepository.fetchCredit(context, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showCredit(response);
            }
        });
        return rootView;
    }
}
