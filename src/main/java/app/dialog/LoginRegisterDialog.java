/*
 * Hosts login and registration tabs in a dialog and, once a login succeeds, refreshes the host
 * activity's drawer, toolbar and badges before closing. The tab fragments report back through the
 * listener interfaces. A login form calls submitLogin, while registration first hands its username
 * and password to saveCredentials and then triggers onRegistered, which logs in with the stored
 * pair. Login goes through AddressRepository, with a loader shown until onLoginResult or the error
 * callback hides it. On any dismissal, a caller set through setListener gets a success response if
 * the repository reports a logged-in user.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.LoginRegisterAdapter;
import callback.ResponseCallback;
import app.main.MainActivity;
import app.product2.AddressRepository;
import model.ApiResponse;
import util.UiUtils;

import com.afiat.R;
import com.google.android.material.tabs.TabLayout;

import register.LoginFragment;
import register.RegisterFragment;

public class LoginRegisterDialog extends DialogFragment implements View.OnClickListener, LoginFragment.LoginListener, RegisterFragment.RegisterListener {

    /**
     * Taken from the activity in onCreate and used for inflation, toasts and repository calls. The
     * refresh calls cast the activity, so the host must be a MainActivity.
     */
    private Context context;
    private View rootView;
    private LoginRegisterAdapter adapter;
    private ViewPager viewPager;
    private ResponseCallback listener;
    /**
     * Filled by saveCredentials; both stay null until a registration delivers them.
     */
    private String username, password;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the activity context captured in onCreate rather than with the passed
        // inflater.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_login_register, container, false);
        setupTabs();
        // The loader overlay starts hidden; login shows it while a request runs.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    private void setupTabs() {
        // The child fragment manager makes the tab fragments belong to this dialog.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab resumed.
        adapter = new LoginRegisterAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, getContext());
        final TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter; each tab's title is then set again
        // by index from getPageTitle.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(adapter.getPageTitle(i));
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onAuthSuccess() {
        // Runs the same refresh sequence as a successful result in onLoginResult, for when a tab
        // fragment completes authentication itself.
        UiUtils.showToast(context, getString(R.string.alert_login_done));
        ((MainActivity) getActivity()).setupDrawer();
        ((MainActivity) getActivity()).setupToolbar();
        ((MainActivity) getActivity()).setupNotificationBadge();
        ((MainActivity) getActivity()).showEmptyCallback();
        ((MainActivity) getActivity()).setupCartBadge();
        dismiss();
    }

    @Override
    public void onForgotPassword() {
        ((MainActivity) context).openForgotPassword();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // SOFT_INPUT_ADJUST_RESIZE lets the window resize when the keyboard opens, which keeps
            // the form fields reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Rejects a null or empty username or password with a toast before any request, so nothing is
     * sent and no loader appears. For example, ("", "x") shows only the username error.
     */
    private void login(String username, String password) {
        if (username == null || username.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_username_invalid));
            return;
        }
        if (password == null || password.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_password_invalid));
            return;
        }
        ResponseCallback loginCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                onLoginResult(apiResponse);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showToast(context, error);
                }
            }
        };
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AddressRepository.login(username, password, context, loginCallback);
    }

    private void onLoginResult(ApiResponse res) {
        // A response that arrives after the dialog is detached is dropped, since its views and
        // context may no longer be usable.
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Once the request has finished, cancelling by back press and by an outside touch is
        // allowed again.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        if (res.success) {
            UiUtils.showToast(context, getString(R.string.alert_login_done));
            ((MainActivity) getActivity()).setupDrawer();
            ((MainActivity) getActivity()).setupToolbar();
            ((MainActivity) getActivity()).setupNotificationBadge();
            ((MainActivity) getActivity()).showEmptyCallback();
            ((MainActivity) getActivity()).setupCartBadge();
            dismiss();
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                UiUtils.showToast(context, error);
            }
        }
    }

    @Override
    public void submitLogin(String username, String password) {
        login(username, password);
        // Moves to the first tab after the request has started.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog is reported to the caller as a success when the user is logged in
        if (listener != null && AddressRepository.isLoggedIn(context)) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            listener.onSuccess(response);
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    /** A registration in the register tab logs the new user in with these. */
    @Override
    public void saveCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void onRegistered(String mobile) {
        // The mobile number is not used. Login uses whatever saveCredentials stored last; if
        // nothing was stored, the null pair stops at the empty checks in login.
        submitLogin(username, password);
    }
}
