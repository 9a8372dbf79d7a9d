/*
 * Shows the login form and passes its input to the parent fragment through LoginListener. The
 * submit button sends the raw username and password text, and the other registered view asks for
 * password recovery. No checking or sending happens here, so empty fields reach the listener as
 * empty strings.
 */
package register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

/**
 * The login tab of LoginRegisterDialog: hands the username and password to the dialog, which
 * logs in.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private PersianText usernameField;
    private PersianText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_login, container, false);
        usernameField = rootView.findViewById(R.id.frg_login_txt_username);
        passwordField = rootView.findViewById(R.id.frg_login_txt_password);
        rootView.findViewById(R.id.frg_login_btn_submit).setOnClickListener(this);
        rootView.findViewById(R.id.forgetPass).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The parent fragment is looked up on every click and must implement LoginListener. Hosted
        // any other way, the cast fails or the listener is null.
        LoginListener listener = (LoginListener) getParentFragment();
        if (view.getId() == R.id.frg_login_btn_submit) {
            listener.submitLogin(usernameField.getText().toString(), passwordField.getText().toString());
        } else {
            listener.onForgotPassword();
        }
    }

    /** Implemented by the dialog that holds this tab. */
    public interface LoginListener {
        void onAuthSuccess();

        void submitLogin(String username, String password);

        /** The "forgot password" link. */
        void onForgotPassword();
    }
}
