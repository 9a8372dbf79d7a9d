/*
 * Pages two fragments, with login at position 0 and register at every other position. Tab titles
 * come from string resources through the stored context.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.afiat.R;

import register.LoginFragment;
import register.RegisterFragment;

/**
 * The two tabs of LoginRegisterDialog: login, then register.
 */
public class LoginRegisterAdapter extends FragmentPagerAdapter {
    private final Context context;

    public LoginRegisterAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new LoginFragment() : new RegisterFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same rule as getItem, so position 0 reads as login and position 1 as
        // register.
        return context.getString(position == 0 ? R.string.login : R.string.register);
    }
}
