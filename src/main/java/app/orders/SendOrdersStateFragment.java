/*
 * Holds a ViewPager2 of order-state tabs, filled by OrderStatesPagerAdapter and labelled through
 * TabLayoutMediator. It acts as SentOrdersFragment.OrderCheckListener and forwards check calls to
 * its parent, which must implement OrdersStateListener when onAttach runs. The "page" argument
 * picks the tab at setup and again on each resume. selectTab moves to a tab and asks the adapter
 * to refresh it.
 */
package app.orders;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import adapter.OrderStatesPagerAdapter;

import com.afiat.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.fragment.BaseFragment;

public class SendOrdersStateFragment extends BaseFragment implements SentOrdersFragment.OrderCheckListener {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    private OrderStatesPagerAdapter tabAdapter;

    private int page;

    /**
     * Parent taken in onAttach and cleared in onDetach; the forwarding methods check it for null.
     */
    private OrdersStateListener listener;

    public interface OrdersStateListener {
        void onItemChecked(int orderId, boolean isChecked);

        SparseBooleanArray getCheckedItems();
    }

    public SendOrdersStateFragment() {
        // Required empty public constructor
    }

    public static SendOrdersStateFragment newInstance(int page) {

        Bundle args = new Bundle();

        SendOrdersStateFragment fragment = new SendOrdersStateFragment();

        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host returned by getParentFragment() must implement OrdersStateListener, or attaching fails at once
        // with a RuntimeException.
        if (getParentFragment() instanceof OrdersStateListener)
            listener = (OrdersStateListener) getParentFragment();
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_send_orders_state_parent, container, false);

        return rootView;
    }

    @Override
    public void onItemChecked(int orderId, boolean isChecked) {
        if (listener != null)
            listener.onItemChecked(orderId, isChecked);
    }

    @Override
    public SparseBooleanArray getCheckedItems() {
        if (listener != null)
            return listener.getCheckedItems();

        // With no parent attached, a new empty array is returned each time, so no order reads as
        // checked.
        return new SparseBooleanArray();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public void selectTab(int pos) {
        // Before onViewCreated has run, viewPager is null and the call does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, true);
            // The refresh comes after the move, so the tab being shown is reloaded.
            tabAdapter.refreshPage(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "page" argument is applied again on every onResume() call, so a tab the user chose is
        // reset to it.
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTabs(rootView);
    }

    private void setupTabs(View view) {
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        tabAdapter = new OrderStatesPagerAdapter(context, this);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(page);
        // Keeps up to three pages on each side of the current one alive, so the three labelled
        // tabs keep their state when switched.
        viewPager.setOffscreenPageLimit(3);

        TabLayoutMediator.TabConfigurationStrategy configurationStrategy =
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Only positions 0 to 2 get a label; any other position is left without
                        // text.
                        switch (position) {
                            case 0:
                                tab.setText("ارسال شده");
                                break;
                            case 1:
                                tab.setText("در حال ارسال");
                                break;
                            case 2:
                                tab.setText("آماده ارسال");
                                break;
                        }
                    }
                };

        // The two true flags turn on auto refresh of tabs when the adapter changes and smooth
        // scrolling on tab clicks.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, true, true, configurationStrategy);
        tabLayoutMediator.attach();

        // This runs after attach() because attach creates the tabs this loop dresses; each tab
        // then shows the adapter's view for its position.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabAdapter.getTabView(i));
            }
        }
    }
}
