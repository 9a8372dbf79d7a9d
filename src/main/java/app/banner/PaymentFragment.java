/*
 * Shows an order's prices and its summary items, both pulled from the parent fragment through
 * PaymentDataProvider. onViewCreated binds the text views and sets up a two-column list backed by
 * OrderDetailAdapter. onResume writes the prices at once and fills the list after a short delay,
 * and onPause empties the list again. The service-cost total is the sum of four component prices.
 * Tapping its title opens or closes a breakdown that lists only the components above zero.
 */
package app.banner;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseFragment;
import app.product2.SummaryItem;
import model.PriceSummary;
import order.OrderDetailAdapter;
import util.UiUtils;

public class PaymentFragment extends BaseFragment {

    /**
     * Created with an empty list in bindViews, filled in onResume and emptied in onPause.
     */
    private OrderDetailAdapter orderAdapter;
    private PersianTextView printPrice;
    private PersianTextView uselessPrice;
    private PersianTextView optionPrice;
    private PersianTextView totalPrice;
    private PersianTextView depositAmountTitle;
    private PersianTextView depositAmountPrice;
    private PersianTextView optionPriceTotalTitle;
    private LinearLayout extraOptionHolder;
    private LinearLayout whiteHolder;
    private LinearLayout punchHolder;
    private LinearLayout lifaHolder;
    private LinearLayout otherOptionsHolder;
    private PersianTextView whiteTotalPrice;
    private PersianTextView punchTotalPrice;
    private PersianTextView lifaTotalPrice;
    private PersianTextView otherPrice;
    /**
     * Parent fragment, set in onAttach and cleared in onDetach; it may return a null summary.
     */
    private PaymentDataProvider listener;

    /**
     * getParentFragment() must implement PaymentDataProvider; otherwise this throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PaymentDataProvider) {
            listener = (PaymentDataProvider) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_payment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindViews() {
        ViewGroup viewGroup = rootView.findViewById(R.id.paymentHolder);
        // Needs paymentHolder to have a LayoutTransition in its layout, since getLayoutTransition
        // returns null otherwise. CHANGING animates size changes, such as the breakdown opening,
        // over 200 ms.
        LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
        layoutTransition.setDuration(200);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        printPrice = rootView.findViewById(R.id.printPriceTxt);
        uselessPrice = rootView.findViewById(R.id.uselessPriceTxt);
        optionPrice = rootView.findViewById(R.id.optionPriceTxt);
        totalPrice = rootView.findViewById(R.id.totalPriceTxt);
        depositAmountTitle = rootView.findViewById(R.id.depositAmountTitleTxt);
        depositAmountPrice = rootView.findViewById(R.id.depositAmountPriceTxt);
        RecyclerView orderDetailsRecyclerView = rootView.findViewById(R.id.orderDetailsRecyclerview);
        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        optionPriceTotalTitle = rootView.findViewById(R.id.optionPriceTotalTitleTxt);
        whiteHolder = rootView.findViewById(R.id.whiteHolder);
        punchHolder = rootView.findViewById(R.id.punchHolder);
        lifaHolder = rootView.findViewById(R.id.lifaHolder);
        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        otherOptionsHolder = rootView.findViewById(R.id.otherOptionsHolder);
        whiteTotalPrice = rootView.findViewById(R.id.whiteTotalPrice);
        punchTotalPrice = rootView.findViewById(R.id.punchTotalPrice);
        lifaTotalPrice = rootView.findViewById(R.id.lifaTotalPrice);
        otherPrice = rootView.findViewById(R.id.otherPrice);

        // Two columns. setHasFixedSize(false) lets the list re-measure as items are set or
        // cleared, and nested scrolling is off so it moves with its parent.
        orderDetailsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        ArrayList<SummaryItem> orderItemDtoList = new ArrayList<>();
        orderDetailsRecyclerView.setAdapter(orderAdapter = new OrderDetailAdapter(orderItemDtoList));
        orderDetailsRecyclerView.setHasFixedSize(false);
        orderDetailsRecyclerView.setNestedScrollingEnabled(false);

        // Toggles the breakdown of extra service costs, showing only the non-zero ones
        optionPriceTotalTitle.setOnClickListener((e) -> {
            // Nothing happens while no summary is available or the service total is zero. Each tap
            // reads the summary again, so row visibility follows the current prices.
            if (listener != null && calculateTotal(listener.getPriceSummary()) > 0) {
                extraOptionHolder.setVisibility(extraOptionHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                whiteHolder.setVisibility(listener.getPriceSummary().whitePrice > 0 ? View.VISIBLE : View.GONE);
                punchHolder.setVisibility(listener.getPriceSummary().punchPrice > 0 ? View.VISIBLE : View.GONE);
                lifaHolder.setVisibility(listener.getPriceSummary().lifaPrice > 0 ? View.VISIBLE : View.GONE);
                otherOptionsHolder.setVisibility(listener.getPriceSummary().otherPrice > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Adds the four service components, leaving out printPrice, uselessPrice and totalPrice; a
     * null summary gives 0. For example lifa 1000, punch 500, white 0 and other 250 give 1750.
     */
    private double calculateTotal(PriceSummary priceSummary) {
        if (priceSummary == null) return 0;

        return priceSummary.lifaPrice + priceSummary.otherPrice + priceSummary.punchPrice + priceSummary.whitePrice;
    }

    /**
     * Writes every price field from the summary. The service title text differs when the total is
     * above zero, which is the only case in which a tap opens the breakdown. The breakdown is
     * closed on every call, so each resume starts with it collapsed.
     */
    private void showPrices(PriceSummary priceSummary) {
        printPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.printPrice, true));
        uselessPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.uselessPrice, true));
        double optionTotal = calculateTotal(priceSummary);
        optionPriceTotalTitle.setText(optionTotal > 0 ? "+ هزینه خدمات:" : "هزینه خدمات");
        optionPrice.setText(UiUtils.formatPrice(getContext(), optionTotal, true));
        totalPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.totalPrice, true));
        extraOptionHolder.setVisibility(View.GONE);

        // The deposit title and amount appear only when the summary has a deposit; otherwise both
        // are removed from layout.
        if (priceSummary.hasDeposit) {
            depositAmountTitle.setVisibility(View.VISIBLE);
            depositAmountPrice.setVisibility(View.VISIBLE);
            depositAmountPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.depositAmount, true));
        } else {
            depositAmountTitle.setVisibility(View.GONE);
            depositAmountPrice.setVisibility(View.GONE);
        }

        // Breakdown rows are filled even while hidden, so they are current when the breakdown
        // opens.
        whiteTotalPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.whitePrice, true));
        punchTotalPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.punchPrice, true));
        lifaTotalPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.lifaPrice, true));
        otherPrice.setText(UiUtils.formatPrice(getContext(), priceSummary.otherPrice, true));

    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            if (!isAdded()) return;
            // Items are set 300 ms later, so adapter and listener are checked again since onDetach may
            // clear the listener in between. Prices are shown right away; a null summary leaves
            // the earlier text.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the delayed task because the fragment may be detached or
                    // its views dropped during the 300 ms.
                    if (orderAdapter != null && listener != null) {
                        orderAdapter.setItems(listener.getOrderItems());
                    }
                }
            }, 300);
            PriceSummary priceSummary = listener.getPriceSummary();
            if (priceSummary != null) {
                showPrices(priceSummary);
            }
        }
    }

    /**
     * Empties the list so the next onResume fills it afresh. orderAdapter is non-null only after
     * bindViews.
     */
    @Override
    public void onPause() {
        super.onPause();
        orderAdapter.setItems(new ArrayList<SummaryItem>());
    }

    /**
     * Implemented by the parent fragment. A null from getPriceSummary is handled by onResume and
     * calculateTotal.
     */
    public interface PaymentDataProvider {
        PriceSummary getPriceSummary();

        List<SummaryItem> getOrderItems();
    }
}
