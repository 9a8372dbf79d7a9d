/*
 * Drives the cart, checkout, bank payment and cart-history screens of ActivityMain as a logged-in
 * user would, then checks both what the screens show and the server's tables. Tests read and
 * change server rows directly through row and server.table, and the app sees those changes on its
 * next request. checkOut walks the checkout steps in a fixed order: address, then sending type,
 * then discount code. Each step is a child fragment of FinalizeCartFragment and is waited for
 * before it is touched. The failure tests stop the server partway and check that every screen
 * hides its loader and shows a toast.
 */
package cart;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.cart.finalize.FinalizeCartFragment;
import app.checkout.AddressListFragment;
import app.checkout.DiscountCodeDialog;
import app.checkout.SendTypeSelectionFragment;
import app.fragment.MainFragment;
import app.main.AppTestCase;
import app.order.OrderDetailFragment;
import util.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, checkout with its bank payment, and the cart history, driven through their screens. */
public class CartJobsTest extends AppTestCase {

    /** A row of the stand-in's live state. */
    private JSONObject row(String table, int id) {
        // Any exception from server.find becomes an AssertionError, so callers, including lambdas
        // passed to waitFor, need no try block. A missing row comes back as null, which the
        // removal test checks with assertNull.
        try {
            return server.find(table, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String price(double amount) {
        // Uses the same UiUtils formatting as the screens with the flag always true, so assertions
        // compare against the exact price text shown.
        return UiUtils.formatPrice(context, amount, true);
    }

    /**
     * Returns only once both seeded items are bound, so callers can take the view holders at
     * positions 0 and 1 straight away.
     */
    private CartFragment openCart(ActivityMain main) {
        main.openUserCart();
        CartFragment cart = waitForPage(main, CartFragment.class);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        return cart;
    }

    @Test
    public void cartShowsItemsAndTotalsAndSendsAQuantityChange() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        CartFragment cart = openCart(main);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        clickRow(items, 0);
        assertTrue(texts(items).contains("کارت ویزیت سلفون مات"));
        assertTrue(texts(items).contains(price(240000)));
        String total = texts(cart.getView()).toString();
        assertTrue(total, total.contains(price(690000)));
        assertTrue(total, total.contains(price(465000)));

        // The banner's count goes from 2 to 3: after the pause the server prices three copies.
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemPlusBtn).performClick();
        // Pressing plus on the second row raises its quantity from 2 to 3. The server row is
        // polled rather than read once, because the update is not sent on the click itself.
        waitFor(() -> row("cart_items", 2).optInt("quantity") == 3);
        waitFor(() -> texts(cart.getView()).toString().contains(price(810000)));
        // The server stores 360,000 for three copies, which is 120,000 each, and the total rises
        // by that one copy: 690,000 + 120,000 = 810,000.
        assertEquals(360000, row("cart_items", 2).getDouble("price"), 0);

        // A count below one is refused on the spot.
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMinusBtn).performClick();
        // The first row holds a single copy, so minus gives this toast at once and the server's
        // quantity stays 1 with no reply awaited.
        assertEquals(context.getString(R.string.countCannotBeLessThenOne), ShadowToast.getTextOfLatestToast());
        assertEquals(1, row("cart_items", 1).getInt("quantity"));
    }

    @Test
    public void removingAnItemAfterConfirmLowersTheToolbarCount() {
        login("ali", "1234");
        ActivityMain main = startMain();
        View badge = main.findViewById(R.id.containerCart);
        // The badge must show 2 before the cart opens; otherwise the later check for 1 could pass
        // on a badge that never loaded.
        waitFor(() -> texts(badge).contains("2"));
        CartFragment cart = openCart(main);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        clickRow(items, 0);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemRemoveBtn).performClick();
        // The confirm dialog is a child of the cart fragment under this tag and is added
        // asynchronously, hence the wait before the cast.
        waitFor(() -> cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item") != null);
        DialogFragment dialog = (DialogFragment) cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item");
        // getRootView on the accept button reaches the whole dialog layout, so all its texts can
        // be searched for the item's name.
        View dialogView = dialog.getDialog().findViewById(R.id.acceptBtn).getRootView();
        assertTrue(texts(dialogView).toString().contains("کارت ویزیت سلفون مات"));
        dialogView.findViewById(R.id.acceptBtn).performClick();

        // Only after accepting does the list drop to one row, and cart item 1 is gone from the
        // server.
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        assertNull(row("cart_items", 1));
        // settle lets the badge's pending update finish before both the activity's cartCount field
        // and the badge text are compared with 1.
        settle(badge);
        assertEquals(1, main.cartCount);
        assertTrue(texts(badge).toString(), texts(badge).contains("1"));
    }

    /** Opens checkout from the cart, picks the first address and sending type, applies the code and submits. */
    private FinalizeCartFragment checkOut(ActivityMain main, String code) {
        // The no-op Runnable keeps the common path; the three-argument form lets a test act just
        // before the order is submitted.
        return checkOut(main, code, () -> { });
    }

    /**
     * Relies on the first user's seeded data: two addresses, three sending types, a cart total of
     * 690,000 and a code worth 50,000. Each step is fetched with step, and the shared next button
     * moves past it only after a row is chosen.
     */
    private FinalizeCartFragment checkOut(ActivityMain main, String code, Runnable beforeSubmit) {
        CartFragment cart = openCart(main);
        cart.getView().findViewById(R.id.frg_product_order_btn_submit).performClick();
        FinalizeCartFragment checkout = waitForPage(main, FinalizeCartFragment.class);
        View next = checkout.getView().findViewById(R.id.orderNextBtn);
        ListView addresses = step(checkout, AddressListFragment.class).getView().findViewById(R.id.addressList);
        waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
        // performItemClick with a null view selects position 0, the first address, without needing
        // a bound row view.
        addresses.performItemClick(null, 0, 0);
        next.performClick();
        ListView sendTypes = step(checkout, SendTypeSelectionFragment.class).getView().findViewById(R.id.sendTypeList);
        waitFor(() -> sendTypes.getAdapter() != null && sendTypes.getAdapter().getCount() == 3);
        sendTypes.performItemClick(null, 0, 0);
        next.performClick();

        View discount = step(checkout, DiscountCodeDialog.class).getView();
        waitFor(() -> texts(discount).toString().contains(price(690000)));
        ((TextView) discount.findViewById(R.id.discountCodeExt)).setText("WRONG");
        discount.findViewById(R.id.applyDiscountBtn).performClick();
        waitFor(() -> "کد تخفیف معتبر نیست".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) discount.findViewById(R.id.discountCodeExt)).setText(code);
        discount.findViewById(R.id.applyDiscountBtn).performClick();
        // The dialog_discount tag appearing marks the valid code's answer, after which the payable
        // drops to 435,000.
        waitFor(() -> checkout.getChildFragmentManager().findFragmentByTag("dialog_discount") != null);
        // Deposits 465,000 plus sending 20,000 less the code's 50,000.
        waitFor(() -> texts(discount).toString().contains(price(435000)));
        // beforeSubmit runs after the discount is applied and before submit. This is the last
        // moment a test can change server data before the order goes out.
        beforeSubmit.run();
        discount.findViewById(R.id.submitOrderBtn).performClick();
        return checkout;
    }

    /** The bank picker that the checkout opens, once it lists the shop's two banks. */
    private static Spinner bankSpinner(FinalizeCartFragment checkout) {
        // In the tests that call this, the credit falls short of the payable. The dialog's spinner
        // is returned only once its adapter holds both banks.
        waitFor(() -> checkout.getChildFragmentManager().findFragmentByTag("cart_bank_dialog") != null);
        DialogFragment banks = (DialogFragment) checkout.getChildFragmentManager().findFragmentByTag("cart_bank_dialog");
        Spinner spinner = banks.getDialog().findViewById(R.id.bankModulesSpinner);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        return spinner;
    }

    private static <T extends Fragment> T step(FinalizeCartFragment checkout, Class<T> type) {
        // A non-null view is required so callers can call findViewById on the result at once.
        waitFor(() -> checkout.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(checkout.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void checkoutPaidByCreditOpensTheCartsDetailsAndItsOrder() throws Exception {
        login("ali", "1234");
        // A credit of 1,000,000 covers the 435,000 payable and leaves 565,000, so no bank step
        // follows.
        row("users", 1).put("credit", 1000000);
        // The chosen options as the order form's cart/add keeps them: option id -> value.
        row("cart_items", 1).put("options", new JSONObject().put("2", JSONObject.NULL).put("3", JSONObject.NULL));
        ActivityMain main = startMain();
        checkOut(main, "NOWRUZ");

        CartDetailsFragment details = waitForPage(main, CartDetailsFragment.class);
        assertEquals(context.getString(R.string.orderSuccessfulyPaidString), ShadowToast.getTextOfLatestToast());
        // The last cart_history row is the order this submit created; status 1 is the paid state
        // that the details screen shows.
        JSONObject submitted = server.table("cart_history").getJSONObject(server.table("cart_history").length() - 1);
        assertEquals(1, submitted.getInt("status"));
        assertEquals(565000, row("users", 1).getDouble("credit"), 0);
        // Every cart row is gone, and the toolbar's cart container is hidden once the cart is
        // empty.
        assertEquals(0, server.table("cart_items").length());
        assertEquals(View.GONE, main.findViewById(R.id.containerCart).getVisibility());
        // The order code comes from the server, so it is read from the submitted row rather than
        // written into the test.
        waitFor(() -> texts(details.getView()).contains(submitted.optString("code")));
        String shown = texts(details.getView()).toString();
        assertTrue(shown, shown.contains("پرداخت شده") && shown.contains("پست پیشتاز") && shown.contains("(NOWRUZ) " + price(50000)));

        // Each item became an order of its own, which the orders area's details screen shows.
        RecyclerView items = details.getView().findViewById(R.id.recyclerView);
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        clickRow(items, 0);
        // Each item in the history row carries its own order_id. That order's code, name and
        // option values must appear on the order detail screen.
        JSONObject order = row("orders", submitted.getJSONArray("items").getJSONObject(0).getInt("order_id"));
        OrderDetailFragment orderDetail = waitForPage(main, OrderDetailFragment.class);
        waitFor(() -> texts(orderDetail.getView()).toString().contains(order.optString("code")));
        shown = texts(orderDetail.getView()).toString();
        assertTrue(shown, shown.contains("کارت ویزیت سلفون مات") && shown.contains("گوشه گرد") && shown.contains("طلاکوب"));
    }

    @Test
    public void checkoutNotCoveredByCreditAsksForABankAndOpensItsGateway() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        FinalizeCartFragment checkout = checkOut(main, "NOWRUZ");

        Spinner spinner = bankSpinner(checkout);
        String shown = texts(spinner.getRootView()).toString();
        // The payable 435,000, the 250,000 the credit paid and the 185,000 left.
        assertTrue(shown, shown.contains(price(435000)) && shown.contains(price(250000)) && shown.contains(price(185000)));
        // Here the credit is not raised, so it is spent first and falls to 0: 435,000 − 250,000 =
        // 185,000 left for the bank.
        assertEquals(0, row("users", 1).optDouble("credit"), 0);

        spinner.getRootView().findViewById(R.id.onlinePaymentBtn).performClick();
        // Online payment creates exactly one payments row for the remaining 185,000 before the
        // gateway opens.
        waitFor(() -> server.data.optJSONArray("payments").length() == 1);
        JSONObject payment = server.table("payments").optJSONObject(0);
        assertEquals(185000, payment.optDouble("amount"), 0);
        // nextActivity gives the intent the activity started. The gateway is an ACTION_VIEW whose
        // URL ends with this payment's id.
        Intent[] gateway = {nextActivity(main)};
        assertEquals(Intent.ACTION_VIEW, gateway[0].getAction());
        assertTrue(gateway[0].getDataString().endsWith("bank?id=" + payment.optInt("id")));
    }

    @Test
    public void anEmptyCartSaysSoAndLeaves() {
        // This user's cart is empty, so opening it only shows a toast and falls back to
        // MainFragment instead of showing CartFragment.
        login("maryam", "maryam99");
        ActivityMain main = startMain();
        main.openUserCart();
        waitFor(() -> context.getString(R.string.cartNotFoundedString).equals(ShadowToast.getTextOfLatestToast()));
        waitForPage(main, MainFragment.class);
    }

    @Test
    public void historyListsPastCartsAndATapOpensOnesDetails() {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openCartHistory();
        CartHistoryFragment history = waitForPage(main, CartHistoryFragment.class);
        RecyclerView carts = history.getView().findViewById(R.id.recyclerView);
        // The first user has one past cart, 1001. Its row shows the number, the date, the paid
        // status and the total of 470,000.
        waitFor(() -> carts.getAdapter().getItemCount() == 1);
        clickRow(carts, 0);
        String row = texts(carts).toString();
        assertTrue(row, row.contains("1001") && row.contains("2024-05-11") && row.contains("پرداخت شده") && row.contains(price(470000)));

        carts.findViewHolderForAdapterPosition(0).itemView.performClick();
        CartDetailsFragment details = waitForPage(main, CartDetailsFragment.class);
        waitFor(() -> texts(details.getView()).contains("1001"));
        RecyclerView items = details.getView().findViewById(R.id.recyclerView);
        clickRow(items, 0);
        String shown = texts(details.getView()).toString();
        // The total of 470,000 is the item's 450,000 plus 20,000 for sending, and the full
        // delivery address is shown.
        assertTrue(shown, shown.contains("کارت ویزیت سلفون مات") && shown.contains(price(450000)) && shown.contains(price(470000))
                && shown.contains("پست پیشتاز") && shown.contains(price(20000)) && shown.contains("تهران، خیابان آزادی، کوچه بهار، پلاک ۸، واحد ۳"));
    }

    /** The page's loader overlay is gone and a message has been shown since the last reset. */
    private static void waitForPutBack(View page) {
        // Both conditions are needed, since a toast alone could arrive before the loader hides.
        // The reset afterwards makes the next call wait for a fresh toast instead of matching this
        // one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && page.findViewById(R.id.component_loader_container).getVisibility() == View.GONE);
        ShadowToast.reset();
    }

    @Test
    public void withTheServerDownTheCartScreensHideTheirLoaderAndSaySo() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        CartFragment cart = openCart(main);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        clickRow(items, 0);
        // The server stops after the cart has loaded, so each following action fails on its own
        // request and not on the screen's setup.
        server.stop();
        // Clears toasts left from loading, so waitForPutBack waits for the failure's message.
        ShadowToast.reset();
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemPlusBtn).performClick();
        waitForPutBack(cart.getView());

        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemRemoveBtn).performClick();
        waitFor(() -> cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item") != null);
        ((DialogFragment) cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item")).getDialog().findViewById(R.id.acceptBtn).performClick();
        waitForPutBack(cart.getView());
        // The failed removal leaves both rows in the list.
        assertEquals(2, items.getAdapter().getItemCount());

        main.openCartHistory();
        CartHistoryFragment history = waitForPage(main, CartHistoryFragment.class);
        waitForPutBack(history.getView());
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipe_refresh);
        // A pull-to-refresh on the failed history must also end, with refreshing back to false.
        refresh(swipe);
        waitForPutBack(history.getView());
        assertFalse(swipe.isRefreshing());

        // Opening cart 1's details directly while the server is down must also end with the loader
        // hidden.
        main.openCartDetail(1);
        waitForPutBack(waitForPage(main, CartDetailsFragment.class).getView());
    }

    @Test
    public void aRefusedOrFailedBankPaymentOrSubmitHidesTheLoaderAndSaysWhy() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        FinalizeCartFragment checkout = checkOut(main, "NOWRUZ");
        Spinner spinner = bankSpinner(checkout);
        // Paid meanwhile: no order awaits a payment any more.
        JSONObject order = server.table("cart_history").getJSONObject(server.table("cart_history").length() - 1);
        // The submitted order is marked paid on the server behind the app's back. The bank request
        // then finds no order awaiting payment, and the screen shows the server's refusal.
        order.put("status", 1);
        ShadowToast.reset();
        spinner.getRootView().findViewById(R.id.onlinePaymentBtn).performClick();
        waitFor(() -> "سفارشی در انتظار پرداخت نیست".equals(ShadowToast.getTextOfLatestToast()));
        waitForPutBack(checkout.getView());

        // The cart is already an order, so a second submit is refused.
        View submit = step(checkout, DiscountCodeDialog.class).getView().findViewById(R.id.submitOrderBtn);
        submit.performClick();
        // The first submit already emptied the cart, so submitting again gets the server's
        // empty-cart message.
        waitFor(() -> "سبد خرید شما خالی است".equals(ShadowToast.getTextOfLatestToast()));
        waitForPutBack(checkout.getView());

        // The third submit fails at the network, and the loader must still be hidden.
        server.stop();
        submit.performClick();
        waitForPutBack(checkout.getView());
    }

    @Test
    public void aBankPaymentWithTheServerDownHidesTheLoaderAndSaysSo() {
        login("ali", "1234");
        ActivityMain main = startMain();
        FinalizeCartFragment checkout = checkOut(main, "NOWRUZ");
        Spinner spinner = bankSpinner(checkout);
        // The server stops only after the bank list has loaded, so only the payment request fails.
        server.stop();
        ShadowToast.reset();
        spinner.getRootView().findViewById(R.id.onlinePaymentBtn).performClick();
        waitForPutBack(checkout.getView());
    }

    @Test
    public void leavingCheckoutBeforeTheSubmitAnswersLeavesTheScreenAlone() throws Exception {
        login("ali", "1234");
        row("users", 1).put("credit", 1000000);
        ActivityMain main = startMain();
        checkOut(main, "NOWRUZ");
        // With enough credit the submit pays at once, but the checkout is popped straight after
        // the click, before the reply is handled.
        main.getSupportFragmentManager().popBackStackImmediate();
        // waitForReplies lets the pending submit reply arrive after the screen has gone.
        waitForReplies();
        // The server still records the order as paid, yet the app must not open
        // CartDetailsFragment for a screen that has already left.
        assertEquals(1, server.table("cart_history").getJSONObject(server.table("cart_history").length() - 1).getInt("status"));
        assertFalse(page(main) instanceof CartDetailsFragment);
    }
}
