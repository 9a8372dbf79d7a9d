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

    private Context context;
    private View rootView;
    private LoginRegisterAdapter adapter;
    private ViewPager viewPager;
    private ResponseCallback listener;

    @Override
    public void J1(@Nullable Bundle savedInstance) {
        super.J1(savedInstance);
        context = G0();
    }

    @Nullable
    @Override
    public View N1(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_login_register, container, false);
        setupTabs();
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (k3() != null && k3().getWindow() != null) {
            k3().setCanceledOnTouchOutside(true);
            k3().getWindow().requestFeature(STYLE_NO_TITLE);
            k3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    private void setupTabs() {
        adapter = new LoginRegisterAdapter(M0(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, b());
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.w(i);
            if (tab != null) {
                tab.o(adapter.getPageTitle(i));
            }
        }
        viewPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void b(int i) {
            }

            @Override
            public void c(int i) {
            }
        });
    }

    @Override
    public void onAuthSuccess() {
        UiUtils.showToast(context, m1(R.string.alert_login_done));
        ((MainActivity) G0()).setupDrawer();
        ((MainActivity) G0()).setupToolbar();
        ((MainActivity) G0()).setupNotificationBadge();
        ((MainActivity) G0()).showEmptyCallback();
        ((MainActivity) G0()).setupCartBadge();
        i3();
    }

    @Override
    public void onRegisterAction() {
        ((MainActivity) context).openForgotPassword();
        i3();
    }

    @Override
    public void g2() {
        super.g2();
        Dialog dialog = k3();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void login(String username, String password) {
        if (username == null || username.equalsIgnoreCase("")) {
            UiUtils.showToast(context, m1(R.string.error_username_invalid));
            return;
        }
        if (password == null || password.equalsIgnoreCase("")) {
            UiUtils.showToast(context, m1(R.string.error_password_invalid));
            return;
        }
        ResponseCallback loginCallback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onLoginResult(apiResponse);
            }

            @Override
            public void onError(String error) {
            }
        };
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AddressRepository.authenticate(username, password, context, loginCallback);
    }

    private void onLoginResult(ApiResponse res) {
        if (!t1()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        k3().setCancelable(true);
        k3().setCanceledOnTouchOutside(true);
        if (res.success) {
            UiUtils.showToast(context, m1(R.string.alert_login_done));
            ((MainActivity) G0()).setupDrawer();
            ((MainActivity) G0()).setupToolbar();
            ((MainActivity) G0()).setupNotificationBadge();
            ((MainActivity) G0()).showEmptyCallback();
            ((MainActivity) G0()).setupCartBadge();
            i3();
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
            }
        }
    }

    @Override
    public void submitLogin(String username, String password) {
        login(username, password);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog is always reported to the caller as a successful result
        if (listener != null) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            listener.onSuccess(response);
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }
}
