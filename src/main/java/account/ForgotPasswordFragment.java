/*
 * Asks the server to start a password recovery for whatever the user typed in one field. On
 * success, the reply's data goes to the host activity, which opens the recovery page with it.
 * Failures only show the callback's message. The navigation step runs only while the fragment is
 * attached.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import app.fragment.BaseFragment;
import app.model.RecoveryUser;
import app.product2.AddressRepository;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * Forgotten password: asks for a recovery code for a username or mobile, then the recovery page.
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText usernameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_forgot_password, container, false);
        hostActivity.setPageTitle(getString(R.string.forget_password));
        usernameField = rootView.findViewById(R.id.frg_forgot_password_txt_username);
        rootView.findViewById(R.id.frg_forgot_password_btn_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The typed text is sent unchanged, and the server decides whether it matches a username
        // or a mobile.
        AddressRepository.requestRecovery(usernameField.getText().toString(), context, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isAdded()) {
                    // The cast expects response.data from this request to be a RecoveryUser. Any
                    // other non-null type throws ClassCastException here.
                    hostActivity.openPasswordRecovery((RecoveryUser) response.data);
                }
            }

            @Override
            public void onFailure(String message) {
                UiUtils.showMessage(context, message);
            }
        });
    }
}
