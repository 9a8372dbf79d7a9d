/*
 * Drives the orders screens of ActivityMain end to end against the StubServer that AppTestCase
 * provides. Each test logs in, opens a page from the drawer or a direct open method, waits for the
 * fragment and its adapter to fill, and clicks through. It then checks both what the views show
 * and what the server's rows now hold. Some tests edit server rows through row() before login, so
 * the app loads the changed data. The server-down tests stop the server mid-flow and require that
 * buttons, swipe spinners and the loader overlay come back after the failed call.
 */
package app.order;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.fragment.BillOrderListFragment;
import app.main.AppTestCase;
import app.orders.OrderStatusFragment;
import app.orders.SendOrdersFragment;
import app.orders.SendOrdersStateFragment;
import app.orders.SentOrdersFragment;
import app.product2.Order;
import app.product2.OrderRepository;
import checkout.CheckoutFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders area's jobs: order list and details, cancel, sending orders and their payment, bill orders. */
public class OrderJobsTest extends AppTestCase {

    @Test
    public void orderListFromTheDrawerOpensTheTappedOrdersDetails() {
        login("ali", "1234");
        ActivityMain main = startMain();
        openDrawerItem(main, R.id.drawer_rl_container_drawer_item_order_list);
        // waitForPage hands back the fragment once it is the shown page, so the recycler is looked
        // up under a view that already exists.
        RecyclerView rows = waitForPage(main, OrderListFragment.class).getView().findViewById(R.id.frg_orders_recycle);
        // The adapter is only attached once the list reply has been handled, so a null adapter
        // means the list is still loading and the count must not be read yet.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(6, rows.getAdapter().getItemCount());
        // The row at position 4 is the order whose detail title reads code 1101 with id 101 in
        // parentheses, the format the next wait matches.
        clickRow(rows, 4);

        View detail = waitForPage(main, OrderDetailFragment.class).getView();
        // The detail fills from its own request after the page appears, so the texts are read only
        // after the title shows up; reading them earlier would see the empty layout.
        waitFor(() -> texts(detail).contains("1101 ( 101 )"));
        List<String> shown = texts(detail);
        assertTrue(shown.contains("کارت ویزیت سلفون مات"));
        assertTrue(shown.contains("1000 عدد"));
        assertTrue(shown.contains("9 * 5.5"));
        assertTrue(shown.contains("2024-05-09"));
        assertTrue(shown.contains("در انتظار بررسی"));
        RecyclerView files = detail.findViewById(R.id.frg_order_detail_recycle_files);
        assertEquals(2, files.getAdapter().getItemCount());
        RecyclerView options = detail.findViewById(R.id.frg_order_detail_recycle_options);
        // A RecyclerView creates row views only on a layout pass, so without layOut the options
        // list would give no texts.
        layOut(options);
        // Each row: the group's name, then the chosen option.
        assertEquals(List.of("نوع گوشه", "گوشه گرد", "خدمات اضافه", "طلاکوب"), texts(options));
        // Tapping a file row opens the full-screen image dialog in the current page's child
        // fragment manager, not in the activity's, which is why the page is looked up next.
        clickRow(files, 0);
        // The page is taken once outside the lambda, so every poll checks the same fragment's
        // child manager.
        Fragment page = page(main);
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag("dialog_image_full_screen") != null);
    }

    @Test
    public void orderDetailsLeaveOutHiddenOptionsAndShowEachFileOfAFileOption() throws Exception {
        // Marks one option of product 2 hidden in the server's data, so the detail must drop it;
        // the later check that its label is absent depends on this edit.
        row("products", 2).getJSONObject("options").getJSONArray("4").getJSONObject(1).put("hidden", true);
        // Adds a file option (id 8) to order 102's first item whose value is itself a JSON object
        // of two upload paths, escaped as a string; the detail is expected to turn it into one row
        // per path.
        row("orders", 102).getJSONArray("items").getJSONObject(0).getJSONArray("options")
                .put(new JSONObject().put("id", 8).put("value", "{\"a\":\"uploads/orders/a.jpg\",\"b\":\"uploads/orders/b.jpg\"}"));
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openOrderDetail(102);
        View detail = waitForPage(main, OrderDetailFragment.class).getView();
        waitFor(() -> texts(detail).contains("1102 ( 102 )"));
        RecyclerView options = detail.findViewById(R.id.frg_order_detail_recycle_options);
        layOut(options);
        // Three rows are the two file rows plus the one option left after the hidden one is
        // dropped.
        assertEquals(3, options.getAdapter().getItemCount());
        List<String> shown = texts(options);
        assertFalse(shown.contains("دوخت لبه"));
        assertEquals(2, shown.stream().filter("فایل‌های مرجع"::equals).count());
        // Order 102 is not offered for cancel, so the cancel button stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.frg_order_detail_btn_cancel).getVisibility());
    }

    @Test
    public void cancelAfterTheConfirmDialogCancelsTheOrderAndLeaves() {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openOrderDetail(101);
        View cancel = waitForPage(main, OrderDetailFragment.class).getView().findViewById(R.id.frg_order_detail_btn_cancel);
        // The cancel button only becomes visible once the detail has loaded and the order allows
        // cancelling, so it is not clicked before then.
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        cancel.performClick();
        // The confirm dialog is shown through the activity's support fragment manager, unlike the
        // page-level dialogs elsewhere in this class.
        DialogFragment confirm = dialog(main.getSupportFragmentManager(), "dialog_cancel_confirm");
        confirm.getView().findViewById(R.id.dialog_cancel_conform_btn_yes).performClick();

        // The success toast appears only after the cancel reply comes back, so waiting on it also
        // waits for the request.
        waitFor(() -> context.getString(R.string.alert_order_canceled_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !(page(main) instanceof OrderDetailFragment));
        // The order is fetched again through Order.getOrder, so the check is on what the server
        // now stores rather than on what the page shows.
        Order order = (Order) call(cb -> Order.getOrder(101, context, cb)).data;
        assertEquals(3, order.status);
        assertFalse(order.cancelable);
    }

    @Test
    public void sendingCheckedReadyOrdersPaysItsCostThroughTheChosenGateway() {
        login("ali", "1234");
        ActivityMain main = startMain();
        openDrawerItem(main, R.id.drawer_rl_container_drawer_item_send_orders);
        SendOrdersFragment send = waitForPage(main, SendOrdersFragment.class);
        // The list of orders ready to send sits two fragment levels down, and child waits for each
        // level in turn because the pager creates its pages after the parent.
        SentOrdersFragment ready = child(child(send, SendOrdersStateFragment.class), SentOrdersFragment.class);
        RecyclerView rows = ready.getView().findViewById(R.id.recyclerView);
        // Two ready orders are seeded; row 0, checked next, is order 102, which the created
        // sending is later shown to contain.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        checkRow(rows, 0);
        // The first submit only moves from the order list to the checkout step; the second, after
        // an address and send type are chosen, asks for the sending and opens the bank dialog.
        send.getView().findViewById(R.id.submitSendOrderBtn).performClick();

        chooseFirstAddressAndSendType(send);
        send.getView().findViewById(R.id.submitSendOrderBtn).performClick();

        // The bank dialog lives in the send page's child fragment manager, not the activity's.
        DialogFragment banks = dialog(send.getChildFragmentManager(), "cart_bank_dialog");
        Spinner spinner = banks.getView().findViewById(R.id.bankModulesSpinner);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        // Index 1 picks the second bank module, which is why the stored payment row expects
        // bank_module_id 2.
        spinner.setSelection(1);
        banks.getView().findViewById(R.id.onlinePaymentBtn).performClick();
        Intent gateway = nextActivity(main);
        // The gateway is opened as a new activity whose URL carries the payment's id; payment 1 is
        // the row read next.
        assertTrue(gateway.getDataString().endsWith("/bank?id=1"));

        JSONObject payment = row("send_payments", 1);
        assertEquals(2, payment.optInt("bank_module_id"));
        assertEquals(20000, payment.optDouble("amount"), 0);
        // The new sending gets id 2, and loading its orders must give back exactly the checked
        // order.
        List<Order> sending = ordersOf(2);
        assertEquals(1, sending.size());
        assertEquals(102, sending.get(0).id);
    }

    @Test
    public void aFreeSendingIsListedAsBeingSentAndItsOrdersOpen() throws Exception {
        // With send type 2's price set to 0, the sending has no cost, and this test expects it to
        // be created straight away with a success toast and no bank dialog.
        row("send_types", 2).put("price", 0);
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openSendOrders(2);
        SendOrdersFragment send = waitForPage(main, SendOrdersFragment.class);
        SendOrdersStateFragment states = child(send, SendOrdersStateFragment.class);
        RecyclerView ready = child(states, SentOrdersFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> ready.getAdapter().getItemCount() == 2);
        // Row 1 of the ready list is order 103, whose detail is opened at the end of the test.
        checkRow(ready, 1);
        send.getView().findViewById(R.id.submitSendOrderBtn).performClick();
        View checkout = child(send, CheckoutFragment.class).getView();
        RadioGroup sendTypes = checkout.findViewById(R.id.checkout_send_types);
        waitFor(() -> sendTypes.getChildCount() == 3);
        ((RadioGroup) checkout.findViewById(R.id.checkout_addresses)).check(2);
        sendTypes.check(2);
        send.getView().findViewById(R.id.submitSendOrderBtn).performClick();

        waitFor(() -> context.getString(R.string.sendCardCreatedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        // The being-sent list is found by tag "f1", the tag the pager gave its second page.
        OrderStatusFragment sending = (OrderStatusFragment) states.getChildFragmentManager().findFragmentByTag("f1");
        RecyclerView rows = sending.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The new free sending is listed under number 5002 in the order_number format.
        assertTrue(texts(rows).contains(context.getString(R.string.order_number, "5002")));
        clickRow(rows, 0);

        // Tapping the sending opens its orders dialog in that list page's own child fragment
        // manager.
        RecyclerView orders = dialog(sending.getChildFragmentManager(), "dialog_send_order_details").getView().findViewById(R.id.recyclerView);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        clickRow(orders, 0);
        View detail = waitForPage(main, OrderDetailFragment.class).getView();
        waitFor(() -> texts(detail).contains("1103 ( 103 )"));
    }

    @Test
    public void sendingWithoutACheckedOrderOrAnAddressIsRefused() {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openSendOrders(2);
        SendOrdersFragment send = waitForPage(main, SendOrdersFragment.class);
        RecyclerView ready = child(child(send, SendOrdersStateFragment.class), SentOrdersFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> ready.getAdapter().getItemCount() == 2);
        View submit = send.getView().findViewById(R.id.submitSendOrderBtn);
        // With nothing checked, the first submit is refused at once with a toast, so the toast can
        // be read synchronously.
        submit.performClick();
        assertEquals(context.getString(R.string.noItemIsSelectedString), ShadowToast.getTextOfLatestToast());
        checkRow(ready, 0);
        // The first of these two clicks passes the check and moves to checkout; the second, with
        // no address chosen, is refused.
        submit.performClick();
        submit.performClick();
        assertEquals(context.getString(R.string.addressNotSelectedString), ShadowToast.getTextOfLatestToast());
        // A failed load of sending 2 shows that the refused submits created no sending on the
        // server.
        assertFalse(call(cb -> OrderRepository.loadOrders(2, context, cb)).success);
    }

    @Test
    public void billOrdersFromTheDrawerListThePaidOrders() {
        login("ali", "1234");
        ActivityMain main = startMain();
        openDrawerItem(main, R.id.drawer_rl_container_drawer_item_bill_order_list);
        RecyclerView rows = waitForPage(main, BillOrderListFragment.class).getView().findViewById(R.id.frg_orders_recycle);
        waitFor(() -> rows.getAdapter() != null);
        // Five paid orders are listed, and the check on order number 1105 requires that an order
        // outside the paid set is not among them.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertFalse(texts(rows).contains(context.getString(R.string.order_number, "1105")));
        clickRow(rows, 0);
        View detail = waitForPage(main, OrderDetailFragment.class).getView();
        waitFor(() -> texts(detail).contains("1104 ( 104 )"));
    }

    /** The page's loader overlay and spinner are gone and a message has been shown since the last reset. */
    private static void waitForPutBack(View page, int refreshLayout) {
        SwipeRefreshLayout swipe = page.findViewById(refreshLayout);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !swipe.isRefreshing()
                && page.findViewById(R.id.component_loader_container).getVisibility() == View.GONE);
        ShadowToast.reset();
    }

    @Test
    public void withTheServerDownOrderDetailsAndTheListPutBackTheirButtonAndLoaders() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openOrderDetail(101);
        View detail = waitForPage(main, OrderDetailFragment.class).getView();
        TextView cancel = detail.findViewById(R.id.frg_order_detail_btn_cancel);
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        // The server is stopped only after the detail has loaded, so the cancel button is already
        // visible and the failure comes from the cancel call itself.
        server.stop();
        // Clearing toasts first means the wait below sees only the message from the failed cancel.
        ShadowToast.reset();
        cancel.performClick();
        dialog(main.getSupportFragmentManager(), "dialog_cancel_confirm").getView().findViewById(R.id.dialog_cancel_conform_btn_yes).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the button has its original label and its click listener again, so the
        // user can retry.
        assertEquals(context.getString(R.string.cancel_order), cancel.getText().toString());
        assertTrue(cancel.hasOnClickListeners());
        ShadowToast.reset();

        refresh(detail.findViewById(R.id.frg_order_detail_swipe_refresh));
        waitForPutBack(detail, R.id.frg_order_detail_swipe_refresh);

        // The list is opened while the server is down, so its first load already fails; its
        // put-back is checked once for that load and once more after a manual refresh.
        openDrawerItem(main, R.id.drawer_rl_container_drawer_item_order_list);
        View list = waitForPage(main, OrderListFragment.class).getView();
        waitForPutBack(list, R.id.frg_orders_swipe_refresh);
        refresh(list.findViewById(R.id.frg_orders_swipe_refresh));
        waitForPutBack(list, R.id.frg_orders_swipe_refresh);
    }

    @Test
    public void withTheServerDownSendingPagesPutBackTheirButtonAndLoaders() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        // Page 0 of the sending pager is the sent list, tagged "f0" and looked up below; its rows
        // are loaded while the server is still up.
        main.openSendOrders(0);
        SendOrdersFragment send = waitForPage(main, SendOrdersFragment.class);
        SendOrdersStateFragment states = child(send, SendOrdersStateFragment.class);
        View ready = child(states, SentOrdersFragment.class).getView();
        RecyclerView readyRows = ready.findViewById(R.id.recyclerView);
        waitFor(() -> readyRows.getAdapter().getItemCount() == 2);
        View sent = states.getChildFragmentManager().findFragmentByTag("f0").getView();
        RecyclerView sentRows = sent.findViewById(R.id.recyclerView);
        waitFor(() -> sentRows.getAdapter().getItemCount() == 1);
        checkRow(readyRows, 0);
        TextView submit = send.getView().findViewById(R.id.submitSendOrderBtn);
        submit.performClick();
        chooseFirstAddressAndSendType(send);
        submit.performClick();
        DialogFragment banks = dialog(send.getChildFragmentManager(), "cart_bank_dialog");
        Spinner spinner = banks.getView().findViewById(R.id.bankModulesSpinner);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);

        // The server stops after the bank dialog has loaded its modules, so only the payment
        // request itself fails.
        server.stop();
        ShadowToast.reset();
        banks.getView().findViewById(R.id.onlinePaymentBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String inSending = context.getString(R.string.in_sending);
        // A second submit with the server down must end with neither the toast nor the button text
        // stuck at in_sending, and with the loader hidden.
        submit.performClick();
        waitFor(() -> !inSending.equals(ShadowToast.getTextOfLatestToast()) && !inSending.equals(submit.getText().toString())
                && send.getView().findViewById(R.id.component_loader_container).getVisibility() == View.GONE);
        ShadowToast.reset();

        refresh(ready.findViewById(R.id.frg_orders_swipe_refresh));
        waitForPutBack(ready, R.id.frg_orders_swipe_refresh);
        refresh(sent.findViewById(R.id.frg_orders_swipe_refresh));
        waitForPutBack(sent, R.id.frg_orders_swipe_refresh);

        // Opening a sending's orders with the server down must still stop the dialog's
        // progressBar2 and show a message.
        clickRow(sentRows, 0);
        View orders = dialog(states.getChildFragmentManager().findFragmentByTag("f0").getChildFragmentManager(), "dialog_send_order_details").getView();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && orders.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
    }

    // ---- Helpers ----

    /** On the sending page's checkout step, once its two addresses and three send types are in, picks the first of each. */
    private static void chooseFirstAddressAndSendType(SendOrdersFragment send) {
        View checkout = child(send, CheckoutFragment.class).getView();
        RadioGroup addresses = checkout.findViewById(R.id.checkout_addresses);
        RadioGroup sendTypes = checkout.findViewById(R.id.checkout_send_types);
        waitFor(() -> addresses.getChildCount() == 2 && sendTypes.getChildCount() == 3);
        addresses.check(1);
        sendTypes.check(1);
    }

    /**
     * The menu button opens the drawer, settle lets it finish opening, and only then is the item
     * clicked.
     */
    private static void openDrawerItem(ActivityMain main, int item) {
        main.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        settle(main.findViewById(R.id.activity_main_drawer));
        main.findViewById(item).performClick();
    }

    /** The parent's child page of this class, once the pager has made it and its view. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The dialog shown with this tag, once its view exists. */
    private static DialogFragment dialog(FragmentManager manager, String tag) {
        // Finding the tag is not enough, since a dialog fragment is added before its view is made,
        // so the wait also requires the view.
        waitFor(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /** Ticks the check box of one of the list's rows. */
    private static void checkRow(RecyclerView list, int position) {
        // Without layOut the holder for the position may not exist, and
        // findViewHolderForAdapterPosition would return null.
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_ready_order_check).performClick();
    }

    /** The orders of the user's sending, as the sending's dialog loads them. */
    @SuppressWarnings("unchecked")
    private List<Order> ordersOf(int sendingId) {
        // call runs the callback-style repository method and gives back its ApiResponse; the data
        // is cast to the list type that loadOrders delivers.
        return (List<Order>) call(cb -> OrderRepository.loadOrders(sendingId, context, cb)).data;
    }

    /** A row of the stand-in's live state. */
    private JSONObject row(String table, int id) {
        // server.find throws a checked exception, so it is rethrown as an AssertionError; a
        // missing row then fails the test with its cause, and the helper can be used without a
        // throws clause.
        try {
            return server.find(table, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
