/*
 * Supplies the three checkout pages to a pager and builds a new fragment for each position it is
 * asked for: 0 gives the discount and submit page, 1 gives the sending type choice, and any other
 * position gives the address list.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.checkout.AddressListFragment;
import app.checkout.DiscountCodeDialog;
import app.checkout.SendTypeSelectionFragment;

/**
 * The checkout steps, in reverse as FinalizeCartFragment pages them: 2 address, 1 sending type,
 * 0 discount and submit.
 */
public class FinalizePagerAdapter extends FragmentPagerAdapter {

    public FinalizePagerAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new DiscountCodeDialog();
        }
        // Any position other than 0 or 1 falls through to the address list, so position 2 and any
        // out-of-range value both give AddressListFragment.
        return position == 1 ? new SendTypeSelectionFragment() : new AddressListFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
