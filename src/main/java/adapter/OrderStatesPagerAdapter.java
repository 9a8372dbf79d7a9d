/*
 * Supplies the three tabs of sending orders to a ViewPager2: positions 0 and 1 get an
 * OrderStatusFragment for server states 2 and 1, and position 2 a SentOrdersFragment. Every
 * created fragment is stored in pages so refreshPage can reload it later. getTabView gives the
 * title view for the same position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.afiat.R;

import app.orders.OrderStatusFragment;
import app.orders.Refreshable;
import app.orders.SentOrdersFragment;

/** The state tabs of sending orders: 0 sent, 1 being sent (sendings), 2 ready to send (orders to check). */
public class OrderStatesPagerAdapter extends FragmentStateAdapter {
    /** The server's sending states shown on tabs 0 and 1. */
    private static final int[] SENDING_STATES = {2, 1};
    private static final int[] TITLES = {R.string.orderStateSent, R.string.orderStateSending, R.string.orderStateReady};

    private final Context context;
    /**
     * Holds the fragment last created for each position; the slot stays null until createFragment
     * runs for it.
     */
    private final Fragment[] pages = new Fragment[TITLES.length];

    public OrderStatesPagerAdapter(Context context, Fragment parent) {
        super(parent);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions below SENDING_STATES.length map to a state: position 0 gives state 2 and
        // position 1 gives state 1. Position 2 falls through to SentOrdersFragment.
        pages[position] = position < SENDING_STATES.length
                ? OrderStatusFragment.newInstance(SENDING_STATES[position]) : new SentOrdersFragment();
        return pages[position];
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    /** Loads the tab's list again, once the tab exists. */
    public void refreshPage(int position) {
        // A null slot matches neither instanceof test, so calling this before the tab was created
        // does nothing.
        if (pages[position] instanceof Refreshable) {
            ((Refreshable) pages[position]).refresh();
        } else if (pages[position] instanceof SentOrdersFragment) {
            ((SentOrdersFragment) pages[position]).loadOrders();
        }
    }

    /** The tab's title view. */
    public View getTabView(int position) {
        // Inflated with no parent, so the view is returned unattached for the caller to place in
        // its tab.
        TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.item_order_state_tab, null);
        title.setText(TITLES[position]);
        return title;
    }
}
