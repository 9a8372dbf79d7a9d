/*
 * Feeds a two-page ViewPager: page 0 is a new CheckoutFragment, and page 1 is a
 * SendOrdersStateFragment opening on the state tab given as page. It keeps the state fragment the
 * pager really uses, so that refreshPage can switch that fragment's tab.
 */
package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.orders.SendOrdersStateFragment;
import checkout.CheckoutFragment;

/** The two pages of sending orders: 0 the checkout of the sending, 1 the orders by state. */
public class SendOrdersPagerAdapter extends FragmentStatePagerAdapter {
    private final int page;
    private SendOrdersStateFragment stateFragment;

    /** page is the state tab that page 1 opens on. */
    public SendOrdersPagerAdapter(FragmentManager fragmentManager, int behavior, int page) {
        super(fragmentManager, behavior);
        this.page = page;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Makes a new fragment on each call; the pager calls it only when it holds no fragment for
        // the position.
        return position == 0 ? new CheckoutFragment() : SendOrdersStateFragment.newInstance(page);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return a fragment restored by the manager without calling getItem, so catching
        // it here keeps stateFragment the one on screen.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SendOrdersStateFragment) {
            stateFragment = (SendOrdersStateFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /** Shows the state tab and loads its list again. */
    public void refreshPage(int tab) {
        // Before page 1 has been instantiated, the call does nothing.
        if (stateFragment != null) {
            stateFragment.selectTab(tab);
        }
    }
}
