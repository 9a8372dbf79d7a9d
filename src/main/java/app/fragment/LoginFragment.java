/*
 * Login screen that checks that a username and password were typed, sends them through
 * AddressRepository.login and handles the reply. While a request is in flight, the submit button
 * shows a sending label and has no click listener, so repeated taps cannot send the request again.
 * Both the reply path and the error path restore the label and the listener when the fragment is
 * still attached. On success the host activity rebuilds its drawer, toolbar and badges and then
 * goes back; on failure the first server error is shown.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import util.UiUtils;
import callback.ResponseCallback;
import app.product2.AddressRepository;
import model.ApiResponse;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private PersianText usernameField;
    private PersianText passwordField;
    private PersianButton submitButton;

    private void openForgetPassword() {
        hostActivity.openForgotPassword();
    }

    /**
     * After validation both fields are read again; a null Editable counts as an empty string.
     */
    private void attemptLogin() {
        boolean isValid = validateInput();
        if (!isValid) return;

        String username = "";
        String password = "";
        if (usernameField.getText() != null) {
            username = usernameField.getText().toString();
        }
        if (passwordField.getText() != null) {
            password = passwordField.getText().toString();
        }
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onLoginResponse(response);
            }

            @Override
            public void onError(String errorMsg) {

                // The button is restored only while the fragment is attached, because getString
                // needs the fragment to be added.
                if (isAdded()) {
                    submitButton.setText(getString(R.string.login));
                    submitButton.setOnClickListener(LoginFragment.this);
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        AddressRepository.login(username, password, context, responseCallback);


        // The button is switched to its sending state after the request has been issued; the reply
        // or the error handler switches it back.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener( null);
    }

    private void onLoginResponse(ApiResponse response) {
        // If isAdded() is false, the button stays in its sending state with no listener.
        if (!isAdded()) {
            return;
        }
        submitButton.setText(getString(R.string.login));
        submitButton.setOnClickListener( LoginFragment.this);
        // On success the keyboard is hidden only while an activity is still present. Then every
        // part of the host UI that depends on the login state is set up again before the screen is
        // popped.
        if (response.success) {
            if (this.getActivity() != null) {
                UiUtils.hideKeyboard(getActivity());
            }
            UiUtils.showMessage(context, getString(R.string.alert_login_done));
            hostActivity.setupDrawer();
            hostActivity.setupToolbar();
            hostActivity.setupCartBadge();
            hostActivity.setupNotificationBadge();
            hostActivity.onBackPressed();
        } else {
            // Only the first error of a failed response is shown.
            UiUtils.showMessage(context, response.errors.get(0));
        }
    }

    private void bindViews() {
        // Bind screen views
        usernameField = rootView.findViewById(R.id.frg_login_txt_username);
        passwordField = rootView.findViewById(R.id.frg_login_txt_password);
        submitButton = rootView.findViewById(R.id.frg_login_btn_submit);
        TextView forgetPass = rootView.findViewById(R.id.forgetPass);

        // Bind listeners
        submitButton.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
    }

    /**
     * The two checks run independently, so with both fields empty the user sees two messages and
     * false is returned. Input made only of whitespace counts as filled.
     */
    private boolean validateInput() {
        String username = "";
        String password = "";
        if (usernameField.getText() != null) {
            username = usernameField.getText().toString();
        }
        if (passwordField.getText() != null) {
            password = passwordField.getText().toString();
        }
        boolean flag = true;
        if (username.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_username));
            flag = false;
        }
        if (password.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_password));
            flag = false;
        }

        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_login, container, false);
        hostActivity.setPageTitle(getString(R.string.login));
        bindViews();

        return rootView;
    }

    /**
     * Click event listeners for this fragment
     *
     * @param view Clicked view (contains view's id by 'view.getId()')
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The submit button and the forgot-password link share this listener and are told apart by
        // view id.
        if (id == R.id.frg_login_btn_submit) {
            attemptLogin();
        } else if (id == R.id.forgetPass) {
            openForgetPassword();
        }
    }
}
