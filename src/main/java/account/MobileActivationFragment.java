/*
 * Sends the mobile number given through setMobile, together with the typed code, to
 * AddressRepository.activate. On success it confirms and hands control to the host's login page.
 * setMobile must be called before the view is created, because the code field's hint is built from
 * that number once, in onCreateView.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import app.fragment.BaseFragment;
import app.product2.AddressRepository;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * Mobile activation: the code sent to the registered mobile activates the account; then login.
 */
public class MobileActivationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by the caller before display. It is read twice: once for the hint and again on every
     * submit.
     */
    private String mobile;
    private PersianText codeField;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_mobile_activation, container, false);
        hostActivity.setPageTitle(getString(R.string.mobile_activation));
        codeField = rootView.findViewById(R.id.frg_mobile_activation_txt_code);
        // The number is formatted into the hint string at creation time, so a later setMobile call
        // does not change the hint already shown.
        codeField.setHint(getString(R.string.activation_code_sent_to, mobile));
        rootView.findViewById(R.id.frg_mobile_activation_btn_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The stored mobile is sent with the code, so the number shown in the hint and the number
        // checked always match.
        AddressRepository.activate(mobile, codeField.getText().toString(), context, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The attachment check keeps getString and the navigation from running on a
                // fragment that has already left the screen.
                if (isAdded()) {
                    UiUtils.showMessage(context, getString(R.string.alert_activation_done));
                    hostActivity.openLoginFragment();
                }
            }

            @Override
            public void onFailure(String message) {
                UiUtils.showMessage(context, message);
            }
        });
    }
}
