/*
 * Completes a password recovery that ForgotPasswordFragment started. newInstance stores the
 * RecoveryUser returned by the recovery request. The view shows that user's mobile in the code
 * hint. Submit sends the user, the code and the new password to AddressRepository.resetPassword.
 * On success the user is sent to login to sign in with the new password, and on failure the
 * callback's message is shown.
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
 * Password recovery: the code sent to the user's mobile and a new password; then login.
 */
public class PasswordRecoveryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Held only in this field, not in the arguments Bundle, so it is set through newInstance
     * alone.
     */
    private RecoveryUser user;
    private PersianText codeField;
    private PersianText passwordField;

    /**
     * This is the only path that sets user. A fragment made with the plain constructor has a null
     * user and throws at user.mobile in onCreateView.
     */
    public static PasswordRecoveryFragment newInstance(RecoveryUser user) {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        fragment.user = user;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_password_recovery, container, false);
        hostActivity.setPageTitle(getString(R.string.password_recovery));
        codeField = rootView.findViewById(R.id.frg_password_recovery_txt_code);
        // This dereferences user, so a null user fails here before any field is found.
        codeField.setHint(getString(R.string.recovery_code_sent_to, user.mobile));
        passwordField = rootView.findViewById(R.id.frg_password_recovery_txt_password);
        rootView.findViewById(R.id.frg_password_recovery_btn_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The whole RecoveryUser is passed along with the two texts, so the request can reuse
        // whatever the recovery request returned about the user.
        AddressRepository.resetPassword(user, codeField.getText().toString(), passwordField.getText().toString(), context,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The check runs before getString and the navigation, because the reply
                        // may outlive the fragment's attachment.
                        if (isAdded()) {
                            UiUtils.showMessage(context, getString(R.string.alert_password_changed));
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
