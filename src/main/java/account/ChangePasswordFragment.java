/*
 * Builds a form with the current and the new password and, on submit, sends both to
 * AddressRepository.changePassword together with the fragment's context. The reply comes back
 * through a ResponseCallback. Success shows a confirmation and steps back through the host
 * activity, but only while the fragment is still attached. Failure shows the callback's message.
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
 * Password change of the logged-in user: the current and the new password; then back.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText passwordField;
    private PersianText newPasswordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be inflated first, because every field lookup and the click binding
        // below search inside it.
        rootView = inflater.inflate(R.layout.frg_change_password, container, false);
        hostActivity.setPageTitle(getString(R.string.change_password));
        passwordField = rootView.findViewById(R.id.frg_change_password_txt_password);
        newPasswordField = rootView.findViewById(R.id.frg_change_password_txt_new_password);
        rootView.findViewById(R.id.frg_change_password_btn_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both fields are sent exactly as typed, because no emptiness or match check is made here.
        AddressRepository.changePassword(passwordField.getText().toString(), newPasswordField.getText().toString(), context,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The reply can arrive after the fragment has been removed, and getString
                        // on a detached fragment throws, so both the message and the back step
                        // wait on isAdded.
                        if (isAdded()) {
                            UiUtils.showMessage(context, getString(R.string.alert_password_changed));
                            hostActivity.onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        UiUtils.showMessage(context, message);
                    }
                });
    }
}
