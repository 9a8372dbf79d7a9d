/*
 * Drives the price-request, ticket and address screens of ActivityMain end to end against the
 * server that AppTestCase runs. Tests read and change server tables through table() and
 * server.data, click views, answer file pickers with pick(), and then check both the screen and
 * what the server stored. The failure tests stop the server partway and use failedVisibly to
 * require a toast and a hidden loader, plus buttons that keep their label and click listener. The
 * helpers wait for lists, dialogs and views that are filled by later main-looper work.
 */
package askprice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import address.AddressEditFragment;
import address.AddressListFragment;
import app.main.AppTestCase;
import app.product2.SpinnerItem;
import ticket.TicketCreateFragment;
import ticket.TicketDetailFragment;
import ticket.TicketListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Price requests, support tickets and addresses, driven through their screens against the stand-in. */
public class RequestJobsTest extends AppTestCase {

    // ---- Price requests ----

    @Test
    public void askPriceListShowsRequestsAndRefreshShowsNewOnes() throws Exception {
        ActivityMain main = loggedIn();
        main.findViewById(R.id.drawer_rl_container_drawer_item_ask_price).performClick();
        View root = waitForPage(main, AskPriceListFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.frg_ask_price_list_recycle);
        // rows gives -1 until an adapter exists, so this wait cannot throw while the list is still
        // loading.
        waitFor(() -> rows(list) == 1);
        assertTrue(laidOut(list).contains("۵۰۰ جلد کاتالوگ ۱۶ صفحه"));

        // Copies request 0 through a string round trip, so the new row is an independent object,
        // then appends it with id 2 and a new title.
        table("askprices").put(new JSONObject(table("askprices").getJSONObject(0).toString())
                .put("id", 2).put("title", "۱۰۰۰ برگ سربرگ"));
        refresh(root.findViewById(R.id.frg_ask_price_list_swipe_refresh));
        waitFor(() -> rows(list) == 2);
        // The new request comes first, so the list shows newest first.
        assertEquals("۱۰۰۰ برگ سربرگ", laidOut(list).get(0));
    }

    @Test
    public void newRequestFromAFormSendsItsGroupsTextAndFiles() throws Exception {
        ActivityMain main = loggedIn();
        main.openAskPriceList();
        AskPriceListFragment listPage = waitForPage(main, AskPriceListFragment.class);
        listPage.getView().findViewById(R.id.frg_ask_price_btn_submit).performClick();
        // The form chooser is a dialog in the list page's child fragment manager.
        ListView forms = dialog(listPage, "dialog_special_list").getView().findViewById(R.id.specialFormList);
        waitFor(() -> forms.getAdapter() != null);
        assertEquals(3, forms.getAdapter().getCount());
        // performItemClick with a null view still calls the list's item listener for position 0,
        // the first form.
        forms.performItemClick(null, 0, 0);

        View root = waitForPage(main, AskPriceCreateFragment.class).getView();
        ViewGroup options = root.findViewById(R.id.frg_special_ll_container_options);
        // The chosen form has two option groups, which are built only after its definition loads.
        waitFor(() -> options.getChildCount() == 2);
        view(options, "گلاسه ۱۳۵ گرم").performClick();
        // Tapping the file group is what shows the image chooser; the file is picked from the
        // gallery button next.
        view(options, "فایل طرح").performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageChooser).getVisibility());
        root.findViewById(R.id.chooseFromGallery).performClick();
        // The file is picked only after the gallery click, because pick answers the activity that
        // click started.
        pick(main, "design.pdf");
        assertTrue(texts(options).toString().contains("design.pdf"));
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_tile)).setText("۲۰۰ کاتالوگ");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_content)).setText("تحویل فوری");
        root.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();

        waitFor(() -> table("askprices").length() == 2);
        JSONObject sent = table("askprices").getJSONObject(1);
        assertEquals("۲۰۰ کاتالوگ", sent.getString("title"));
        // The subject is the chosen form's title, not the typed title.
        assertEquals("استعلام چاپ کاتالوگ", sent.getString("subject"));
        // The content starts with each chosen group as name, colon, choice, followed by <br>, and
        // ends with <br><hr> before the typed text.
        assertTrue(sent.getString("content").startsWith("نوع کاغذ: گلاسه ۱۳۵ گرم<br>"));
        assertTrue(sent.getString("content").endsWith("<br><hr>تحویل فوری"));
        assertTrue(sent.getJSONArray("files").getJSONObject(0).getString("path").endsWith("design.pdf"));
        // After a successful send the app goes back to the list and then shows the success toast.
        waitForPage(main, AskPriceListFragment.class);
        assertEquals(main.getString(R.string.alert_ask_price_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestWithARequiredGroupLeftEmptyIsNotSent() throws Exception {
        ActivityMain main = loggedIn();
        // Opens the form directly by id and title, skipping the list and form chooser.
        main.openAskPriceCreate(1, "استعلام چاپ کاتالوگ");
        View root = waitForPage(main, AskPriceCreateFragment.class).getView();
        ViewGroup options = root.findViewById(R.id.frg_special_ll_container_options);
        waitFor(() -> options.getChildCount() == 2);
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_tile)).setText("۲۰۰ کاتالوگ");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_content)).setText("تحویل فوری");
        TextView submit = root.findViewById(R.id.frg_ask_price_create_btn_submit);
        // The required paper group is left empty, so submit is refused with a toast naming that
        // group.
        submit.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("نوع کاغذ"));
        // The button never switched to in_sending, so no send was started.
        assertFalse(submit.getText().toString().equals(main.getString(R.string.in_sending)));
        // Pending main-looper work is run before counting rows, so a request that had wrongly
        // started would have been made.
        idle();
        assertEquals(1, table("askprices").length());
    }

    @Test
    public void freeRequestSendsItsTextAndFiles() throws Exception {
        ActivityMain main = loggedIn();
        main.openAskPriceList();
        AskPriceListFragment listPage = waitForPage(main, AskPriceListFragment.class);
        listPage.getView().findViewById(R.id.frg_ask_price_btn_submit).performClick();
        ListView forms = dialog(listPage, "dialog_special_list").getView().findViewById(R.id.specialFormList);
        waitFor(() -> forms.getAdapter() != null);
        // Position 2 is the free-request entry, which has only a files group labelled
        // files_string.
        forms.performItemClick(null, 2, 0);

        View root = waitForPage(main, AskPriceCreateFragment.class).getView();
        ViewGroup options = root.findViewById(R.id.frg_special_ll_container_options);
        view(options, main.getString(R.string.files_string)).performClick();
        root.findViewById(R.id.chooseFromGallery).performClick();
        pick(main, "logo.png");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_tile)).setText("چاپ لوگو روی لیوان");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_content)).setText("۵۰ عدد");
        root.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();

        waitFor(() -> table("askprices").length() == 2);
        JSONObject sent = table("askprices").getJSONObject(1);
        // A free request takes the fixed ask_price_free_request subject.
        assertEquals(main.getString(R.string.ask_price_free_request), sent.getString("subject"));
        assertTrue(sent.getString("content").endsWith("<br><hr>۵۰ عدد"));
        assertTrue(sent.getJSONArray("files").getJSONObject(0).getString("path").endsWith("logo.png"));
    }

    @Test
    public void requestDetailShowsTheRequestAndItsOffer() throws Exception {
        ActivityMain main = loggedIn();
        // The helper returns the thread already laid out, so view holders for rows 0 and 1 exist.
        RecyclerView thread = openAskPriceDetail(main);
        String shown = laidOut(thread).toString();
        assertTrue(shown.contains("تحویل تا پایان ماه"));
        assertTrue(shown.contains("با صحافی منگنه و جلد سلفون مات"));
        // Row 1 is the shop's offer, with a price and an accept button; row 0 is the request
        // itself and has no accept button.
        assertEquals(View.VISIBLE, thread.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowReplyPrice).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowReplyAccept).getVisibility());
        assertEquals(View.GONE, thread.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowReplyAccept).getVisibility());
    }

    @Test
    public void acceptingAnOfferClosesTheRequest() throws Exception {
        ActivityMain main = loggedIn();
        RecyclerView thread = openAskPriceDetail(main);
        thread.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowReplyAccept).performClick();
        AskPriceDetailFragment page = (AskPriceDetailFragment) page(main);
        // The accept dialog repeats the offer's text before asking.
        View dialog = dialog(page, "dialog_accept_offer").getView();
        assertTrue(texts(dialog).contains("با صحافی منگنه و جلد سلفون مات"));
        dialog.findViewById(R.id.acceptBtn).performClick();

        // Accepting sets the request's status to 1 on the server and marks the first reply
        // accepted.
        waitFor(() -> table("askprices").optJSONObject(0).optInt("status") == 1);
        assertTrue(table("askprices").getJSONObject(0).getJSONArray("replies").getJSONObject(0).getBoolean("accepted"));
        // The lambda lays the thread out on every poll, so the rebound row 1 is checked after the
        // thread reloads.
        waitFor(() -> {
            laidOut(thread);
            return thread.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowReplyAccept).getVisibility() == View.GONE;
        });
    }

    @Test
    public void replyWithTextAndAFileJoinsTheThread() throws Exception {
        ActivityMain main = loggedIn();
        RecyclerView thread = openAskPriceDetail(main);
        View root = page(main).getView();
        root.findViewById(R.id.frg_ask_price_detail_img_attach).performClick();
        pick(main, "sample.jpg");
        ((TextView) root.findViewById(R.id.frg_ask_price_detail_txt_reply_content)).setText("تیراژ ۱۰۰۰ هم قیمت بدهید");
        root.findViewById(R.id.frg_ask_price_detail_img_send).performClick();

        // A third row appears only after the reply reaches the server and the thread reloads.
        waitFor(() -> rows(thread) == 3);
        // The new reply is appended after the offer as the second entry in the server's replies.
        JSONObject reply = table("askprices").getJSONObject(0).getJSONArray("replies").getJSONObject(1);
        assertEquals("تیراژ ۱۰۰۰ هم قیمت بدهید", reply.getString("content"));
        assertTrue(reply.getString("file").endsWith("sample.jpg"));
        assertTrue(laidOut(thread).contains("تیراژ ۱۰۰۰ هم قیمت بدهید"));
    }

    // ---- Support tickets ----

    @Test
    public void ticketListShowsTicketsWithUnreadMarkAndRefreshShowsNewOnes() throws Exception {
        ActivityMain main = loggedIn();
        main.findViewById(R.id.drawer_rl_container_drawer_item_message_box).performClick();
        View root = waitForPage(main, TicketListFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.frg_ticket_list_recycle);
        waitFor(() -> rows(list) == 1);
        assertTrue(laidOut(list).containsAll(List.of("تاخیر در ارسال سفارش", "فروش")));
        // The seeded ticket is unread, so its row shows the unread mark.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowTicketUnread).getVisibility());

        // The copied ticket is given id 2 and marked read, and after the refresh it is listed
        // first.
        table("tickets").put(new JSONObject(table("tickets").getJSONObject(0).toString())
                .put("id", 2).put("subject", "فاکتور رسمی").put("read", true));
        refresh(root.findViewById(R.id.frg_ticket_list_swipe_refresh));
        waitFor(() -> rows(list) == 2);
        assertEquals("فاکتور رسمی", laidOut(list).get(0));
    }

    @Test
    public void newTicketGoesToTheChosenDepartmentWithItsFile() throws Exception {
        ActivityMain main = loggedIn();
        main.openTicketList();
        waitForPage(main, TicketListFragment.class).getView().findViewById(R.id.frg_ticket_btn_submit).performClick();
        View root = waitForPage(main, TicketCreateFragment.class).getView();
        Spinner departments = root.findViewById(R.id.frg_ticket_spinner_departments);
        // Departments load from the server, so the spinner has no adapter until they arrive.
        waitFor(() -> departments.getAdapter() != null);
        assertEquals(2, departments.getAdapter().getCount());
        // Index 1 is the second department, stored as department_id 2.
        departments.setSelection(1);
        ((TextView) root.findViewById(R.id.frg_ticket_create_txt_tile)).setText("خرابی فایل");
        ((TextView) root.findViewById(R.id.frg_ticket_create_txt_content)).setText("فایل سفارش باز نمی‌شود");
        root.findViewById(R.id.frg_ticket_create_img_btn_attach).performClick();
        pick(main, "error.png");
        root.findViewById(R.id.frg_ticket_create_btn_submit).performClick();

        waitFor(() -> table("tickets").length() == 2);
        JSONObject ticket = table("tickets").getJSONObject(1);
        assertEquals("خرابی فایل", ticket.getString("subject"));
        assertEquals("فایل سفارش باز نمی‌شود", ticket.getString("content"));
        assertEquals(2, ticket.getInt("department_id"));
        assertTrue(ticket.getString("file").endsWith("error.png"));
        waitForPage(main, TicketListFragment.class);
        assertEquals(main.getString(R.string.alert_ticket_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingATicketShowsItsThreadAndMarksItRead() throws Exception {
        ActivityMain main = loggedIn();
        RecyclerView thread = openTicketDetail(main);
        assertTrue(laidOut(thread).containsAll(List.of("سفارش کارت ویزیت من هنوز ارسال نشده است.", "سفارش شما فردا ارسال می‌شود.")));
        // Just opening the detail must mark the ticket read on the server; this is polled because
        // the mark is sent after the thread loads.
        waitFor(() -> table("tickets").optJSONObject(0).optBoolean("read"));
    }

    @Test
    public void replyToATicketCarriesItsSubjectDepartmentAndFile() throws Exception {
        ActivityMain main = loggedIn();
        RecyclerView thread = openTicketDetail(main);
        View root = page(main).getView();
        root.findViewById(R.id.frg_ticket_detail_img_attach).performClick();
        pick(main, "receipt.pdf");
        ((TextView) root.findViewById(R.id.frg_ticket_detail_txt_reply_content)).setText("ممنون، منتظرم");
        root.findViewById(R.id.frg_ticket_detail_img_send).performClick();

        waitFor(() -> rows(thread) == 3);
        JSONObject reply = table("tickets").getJSONObject(0).getJSONArray("replies").getJSONObject(1);
        assertEquals("ممنون، منتظرم", reply.getString("content"));
        // A reply carries the ticket's subject and department as well as its own text.
        assertEquals("تاخیر در ارسال سفارش", reply.getString("subject"));
        assertEquals(1, reply.getInt("department_id"));
        assertTrue(reply.getString("file").endsWith("receipt.pdf"));
        assertTrue(laidOut(thread).contains("ممنون، منتظرم"));
    }

    @Test
    public void aReplyWhoseFileCannotBeReadSaysSoAndCanBeSentAgain() throws Exception {
        ActivityMain main = loggedIn();
        openTicketDetail(main);
        View root = page(main).getView();
        root.findViewById(R.id.frg_ticket_detail_img_attach).performClick();
        // No stream is registered for this Uri, unlike the ones pick sets up, so the app cannot
        // read the chosen file when sending.
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/gone.pdf")));
        ((TextView) root.findViewById(R.id.frg_ticket_detail_txt_reply_content)).setText("ممنون");
        ShadowToast.reset();
        View send = root.findViewById(R.id.frg_ticket_detail_img_send);
        send.performClick();
        waitFor(() -> main.getString(R.string.errorReadImages).equals(ShadowToast.getTextOfLatestToast()));
        failedVisibly(root);
        // After the read error the send button keeps its listener, so the reply can be sent again.
        assertTrue(send.hasOnClickListeners());
    }

    // ---- Addresses ----

    @Test
    public void addressListShowsTheNewButtonOnlyWhileTheServerAllowsMore() throws Exception {
        ActivityMain main = loggedIn();
        // With a limit of 2 and two addresses already listed, the new-address button must stay
        // hidden.
        server.data.put("address_limit", 2);
        main.findViewById(R.id.drawer_rl_container_drawer_item_address).performClick();
        View root = waitForPage(main, AddressListFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2);
        assertTrue(laidOut(list).containsAll(List.of("علی رضایی", "زهرا رضایی")));
        assertEquals(View.GONE, root.findViewById(R.id.newAddressBtn).getVisibility());

        main.onBackPressed();
        server.data.put("address_limit", 3);
        main.openAddressList();
        View again = waitForPage(main, AddressListFragment.class).getView();
        // again != root requires a newly made page, so the visibility check sees the list loaded
        // under the raised limit.
        waitFor(() -> again != root && again.findViewById(R.id.newAddressBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newAddressTakesTheChosenProvinceAndCity() throws Exception {
        ActivityMain main = loggedIn();
        main.openAddressList();
        View listRoot = waitForPage(main, AddressListFragment.class).getView();
        waitFor(() -> listRoot.findViewById(R.id.newAddressBtn).getVisibility() == View.VISIBLE);
        listRoot.findViewById(R.id.newAddressBtn).performClick();
        View root = waitForPage(main, AddressEditFragment.class).getView();
        Spinner states = root.findViewById(R.id.frg_product_order_address_spinner_state);
        Spinner cities = root.findViewById(R.id.frg_product_order_address_spinner_city);
        waitFor(() -> states.getAdapter() != null && cities.getAdapter() != null);
        // Picking the third province makes the city spinner reload; its first entry changing shows
        // the new cities are in.
        states.setSelection(2);
        waitFor(() -> "شیراز".equals(((SpinnerItem) cities.getAdapter().getItem(0)).label));
        // The second city of that province is stored as city_id 6, next to state_id 3.
        cities.setSelection(1);
        ((TextView) root.findViewById(R.id.addressPhoneExt)).setText("07132223344");
        ((TextView) root.findViewById(R.id.addressUserNameExt)).setText("مریم احمدی");
        ((TextView) root.findViewById(R.id.frg_product_order_address_txt_address)).setText("مرودشت، خیابان اصلی");
        root.findViewById(R.id.frg_product_order_address_btn_submit).performClick();

        // The table holds three rows while the list shows two for this user, so a fourth row means
        // the new address was stored.
        waitFor(() -> table("addresses").length() == 4);
        JSONObject address = table("addresses").getJSONObject(3);
        assertEquals("مریم احمدی", address.getString("name"));
        assertEquals(3, address.getInt("state_id"));
        assertEquals(6, address.getInt("city_id"));
        RecyclerView list = waitForPage(main, AddressListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 3);
    }

    @Test
    public void addressFormAsksForPhoneThenNameThenAddress() throws Exception {
        ActivityMain main = loggedIn();
        main.openNewAddress();
        View root = waitForPage(main, AddressEditFragment.class).getView();
        Spinner cities = root.findViewById(R.id.frg_product_order_address_spinner_city);
        waitFor(() -> cities.getAdapter() != null);
        View submit = root.findViewById(R.id.frg_product_order_address_btn_submit);
        submit.performClick();
        // The form is checked field by field, phone first, and each refusal is a toast shown at
        // once.
        assertEquals(main.getString(R.string.userPhoneNumberCannotBeEmptyString), ShadowToast.getTextOfLatestToast());
        ((TextView) root.findViewById(R.id.addressPhoneExt)).setText("07132223344");
        submit.performClick();
        assertEquals(main.getString(R.string.userNameCannotBeEmptyString), ShadowToast.getTextOfLatestToast());
        ((TextView) root.findViewById(R.id.addressUserNameExt)).setText("مریم احمدی");
        submit.performClick();
        assertEquals(main.getString(R.string.addressCannotBeEmptyString), ShadowToast.getTextOfLatestToast());
        // Refused input never shows the loader, and after idle the table still has its three rows.
        assertEquals(View.GONE, root.findViewById(R.id.component_loader_container).getVisibility());
        idle();
        assertEquals(3, table("addresses").length());
    }

    @Test
    public void editingAnAddressStartsFromItsValuesAndSavesTheChange() throws Exception {
        ActivityMain main = loggedIn();
        main.openAddressList();
        RecyclerView list = waitForPage(main, AddressListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2);
        laidOut(list);
        // Row 1 is the user's second address, stored as table entry 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowAddressEdit).performClick();
        View root = waitForPage(main, AddressEditFragment.class).getView();
        Spinner states = root.findViewById(R.id.frg_product_order_address_spinner_state);
        Spinner cities = root.findViewById(R.id.frg_product_order_address_spinner_city);
        // Waiting for the two cities of its province ensures the saved province and city were
        // selected before they are read.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        assertEquals("اصفهان", ((SpinnerItem) states.getSelectedItem()).label);
        assertEquals("کاشان", ((SpinnerItem) cities.getSelectedItem()).label);
        assertEquals("زهرا رضایی", ((TextView) root.findViewById(R.id.addressUserNameExt)).getText().toString());
        ((TextView) root.findViewById(R.id.frg_product_order_address_txt_address)).setText("کاشان، خیابان فین");
        root.findViewById(R.id.frg_product_order_address_btn_submit).performClick();

        waitFor(() -> "کاشان، خیابان فین".equals(table("addresses").optJSONObject(1).optString("address")));
        JSONObject address = table("addresses").getJSONObject(1);
        assertEquals("زهرا رضایی", address.getString("name"));
        // Only the address text changed, so the city stays 4.
        assertEquals(4, address.getInt("city_id"));
        waitForPage(main, AddressListFragment.class);
    }

    @Test
    public void removingAnAddressAsksFirstThenDropsThatAddressAndRow() throws Exception {
        ActivityMain main = loggedIn();
        main.openAddressList();
        AddressListFragment page = waitForPage(main, AddressListFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2);
        laidOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowAddressRemove).performClick();
        View dialog = dialog(page, "dialog_remove_item").getView();
        assertTrue(texts(dialog).toString().contains("علی رضایی"));
        // Cancelling the confirm dialog must leave the table untouched.
        dialog.findViewById(R.id.cancelBtn).performClick();
        idle();
        assertEquals(3, table("addresses").length());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowAddressRemove).performClick();
        dialog(page, "dialog_remove_item").getView().findViewById(R.id.acceptBtn).performClick();
        // Accepting removes the first address from the server, leaving the one with id 2 first,
        // and drops its row.
        waitFor(() -> rows(list) == 1);
        assertEquals(2, table("addresses").length());
        assertEquals(2, table("addresses").getJSONObject(0).getInt("id"));
        assertTrue(laidOut(list).contains("زهرا رضایی"));
        assertFalse(laidOut(list).contains("علی رضایی"));
    }

    // ---- Failures: each screen comes back and says why ----

    @Test
    public void requestDetailAndListComeBackWhenTheServerIsGone() throws Exception {
        ActivityMain main = loggedIn();
        RecyclerView thread = openAskPriceDetail(main);
        AskPriceDetailFragment page = (AskPriceDetailFragment) page(main);
        View root = page.getView();
        // The server stops after the thread has loaded, so each action below fails on its own
        // request.
        server.stop();
        ShadowToast.reset();
        SwipeRefreshLayout swipe = root.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        refresh(swipe);
        // The failed refresh must stop the swipe spinner as well as show a message.
        failedVisibly(root);
        assertFalse(swipe.isRefreshing());
        ((TextView) root.findViewById(R.id.frg_ask_price_detail_txt_reply_content)).setText("تیراژ ۱۰۰۰");
        View send = root.findViewById(R.id.frg_ask_price_detail_img_send);
        send.performClick();
        failedVisibly(root);
        assertTrue(send.hasOnClickListeners());
        thread.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowReplyAccept).performClick();
        dialog(page, "dialog_accept_offer").getView().findViewById(R.id.acceptBtn).performClick();
        failedVisibly(root);

        // Going back reloads the list, which fails too, and then a manual refresh is checked the
        // same way.
        main.onBackPressed();
        View listRoot = waitForPage(main, AskPriceListFragment.class).getView();
        failedVisibly(listRoot);
        SwipeRefreshLayout listSwipe = listRoot.findViewById(R.id.frg_ask_price_list_swipe_refresh);
        refresh(listSwipe);
        failedVisibly(listRoot);
        assertFalse(listSwipe.isRefreshing());
    }

    @Test
    public void requestFormComesBackWhenTheServerIsGone() throws Exception {
        ActivityMain main = loggedIn();
        // With the server stopped before the form opens, loading its option groups fails first.
        server.stop();
        ShadowToast.reset();
        main.openAskPriceCreate(1, "استعلام چاپ کاتالوگ");
        View root = waitForPage(main, AskPriceCreateFragment.class).getView();
        failedVisibly(root);
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_tile)).setText("۲۰۰ کاتالوگ");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_content)).setText("تحویل فوری");
        TextView submit = root.findViewById(R.id.frg_ask_price_create_btn_submit);
        submit.performClick();
        failedVisibly(root);
        // After the failed send the button has its original ask_price_request label and its
        // listener back.
        assertEquals(main.getString(R.string.ask_price_request), submit.getText().toString());
        assertTrue(submit.hasOnClickListeners());
    }

    @Test
    public void refusedRequestsTicketsAndRepliesShowTheServersReason() throws Exception {
        ActivityMain main = loggedIn();
        main.openAskPriceCreate(1, "استعلام چاپ کاتالوگ");
        View root = waitForPage(main, AskPriceCreateFragment.class).getView();
        ViewGroup options = root.findViewById(R.id.frg_special_ll_container_options);
        waitFor(() -> options.getChildCount() == 2);
        view(options, "گلاسه ۱۳۵ گرم").performClick();
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_tile)).setText(" ");
        ((TextView) root.findViewById(R.id.frg_ask_price_create_txt_content)).setText("تحویل فوری");
        root.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        // waitForReplies lets the refusal arrive before its toast is read.
        waitForReplies();
        assertEquals("عنوان درخواست را وارد کنید", ShadowToast.getTextOfLatestToast());

        openAskPriceDetail(main);
        root = page(main).getView();
        ((TextView) root.findViewById(R.id.frg_ask_price_detail_txt_reply_content)).setText(" ");
        root.findViewById(R.id.frg_ask_price_detail_img_send).performClick();
        waitForReplies();
        assertEquals("متن پاسخ را وارد کنید", ShadowToast.getTextOfLatestToast());

        openTicketDetail(main);
        root = page(main).getView();
        ((TextView) root.findViewById(R.id.frg_ticket_detail_txt_reply_content)).setText(" ");
        root.findViewById(R.id.frg_ticket_detail_img_send).performClick();
        waitForReplies();
        assertEquals("متن پیام را وارد کنید", ShadowToast.getTextOfLatestToast());

        main.openTicketCreate();
        root = waitForPage(main, TicketCreateFragment.class).getView();
        ((TextView) root.findViewById(R.id.frg_ticket_create_txt_tile)).setText(" ");
        ((TextView) root.findViewById(R.id.frg_ticket_create_txt_content)).setText("فایل سفارش باز نمی‌شود");
        root.findViewById(R.id.frg_ticket_create_btn_submit).performClick();
        waitForReplies();
        assertEquals("عنوان را وارد کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketScreensComeBackWhenTheServerIsGone() throws Exception {
        ActivityMain main = loggedIn();
        openTicketDetail(main);
        View root = page(main).getView();
        server.stop();
        ShadowToast.reset();
        SwipeRefreshLayout swipe = root.findViewById(R.id.frg_ticket_detail_swipe_refresh);
        refresh(swipe);
        failedVisibly(root);
        assertFalse(swipe.isRefreshing());
        ((TextView) root.findViewById(R.id.frg_ticket_detail_txt_reply_content)).setText("ممنون");
        View send = root.findViewById(R.id.frg_ticket_detail_img_send);
        send.performClick();
        failedVisibly(root);
        assertTrue(send.hasOnClickListeners());

        main.onBackPressed();
        View listRoot = waitForPage(main, TicketListFragment.class).getView();
        ShadowToast.reset();
        SwipeRefreshLayout listSwipe = listRoot.findViewById(R.id.frg_ticket_list_swipe_refresh);
        refresh(listSwipe);
        failedVisibly(listRoot);
        assertFalse(listSwipe.isRefreshing());

        main.openTicketCreate();
        View form = waitForPage(main, TicketCreateFragment.class).getView();
        ShadowToast.reset();
        ((TextView) form.findViewById(R.id.frg_ticket_create_txt_tile)).setText("خرابی فایل");
        ((TextView) form.findViewById(R.id.frg_ticket_create_txt_content)).setText("فایل سفارش باز نمی‌شود");
        TextView submit = form.findViewById(R.id.frg_ticket_create_btn_submit);
        submit.performClick();
        failedVisibly(form);
        // After the failed submit the button shows submit_message again and stays clickable.
        assertEquals(main.getString(R.string.submit_message), submit.getText().toString());
        assertTrue(submit.hasOnClickListeners());
    }

    @Test
    public void addressListAndFormComeBackWhenTheServerIsGone() throws Exception {
        ActivityMain main = loggedIn();
        main.openAddressList();
        AddressListFragment page = waitForPage(main, AddressListFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2);
        laidOut(list);
        server.stop();
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowAddressRemove).performClick();
        // The remove fails, so both rows must remain.
        dialog(page, "dialog_remove_item").getView().findViewById(R.id.acceptBtn).performClick();
        failedVisibly(page.getView());
        assertEquals(2, rows(list));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowAddressEdit).performClick();
        View form = waitForPage(main, AddressEditFragment.class).getView();
        // The edit form opened with the server down cannot load its provinces and cities, so
        // submitting is refused locally with error_no_city.
        failedVisibly(form);
        form.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        assertEquals(main.getString(R.string.error_no_city), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        main.onBackPressed();
        failedVisibly(waitForPage(main, AddressListFragment.class).getView());
    }

    @Test
    public void addressFormsComeBackWhenTheServerGoesAway() throws Exception {
        ActivityMain main = loggedIn();
        main.openNewAddress();
        View root = waitForPage(main, AddressEditFragment.class).getView();
        Spinner states = root.findViewById(R.id.frg_product_order_address_spinner_state);
        waitFor(() -> ((Spinner) root.findViewById(R.id.frg_product_order_address_spinner_city)).getAdapter() != null);
        ((TextView) root.findViewById(R.id.addressPhoneExt)).setText("07132223344");
        ((TextView) root.findViewById(R.id.addressUserNameExt)).setText("مریم احمدی");
        ((TextView) root.findViewById(R.id.frg_product_order_address_txt_address)).setText("مرودشت، خیابان اصلی");
        server.stop();
        ShadowToast.reset();
        // Changing the province triggers a city load that fails with the server down.
        states.setSelection(2);
        failedVisibly(root);
        root.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        failedVisibly(root);
    }

    @Test
    public void addressEditSaysWhenTheServerIsGone() throws Exception {
        ActivityMain main = loggedIn();
        main.openAddressList();
        RecyclerView list = waitForPage(main, AddressListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2);
        laidOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rowAddressEdit).performClick();
        View root = waitForPage(main, AddressEditFragment.class).getView();
        Spinner cities = root.findViewById(R.id.frg_product_order_address_spinner_city);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        server.stop();
        ShadowToast.reset();
        root.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        failedVisibly(root);
        // The failed save leaves the table at its seeded three rows.
        assertEquals(3, table("addresses").length());
    }

    // ---- Helpers ----

    private ActivityMain loggedIn() {
        login("ali", "1234");
        return startMain();
    }

    /**
     * Opens the list, taps its only request and returns the thread once its two rows are in and
     * laid out, so callers can use view holders at once.
     */
    private RecyclerView openAskPriceDetail(ActivityMain main) {
        main.openAskPriceList();
        RecyclerView list = waitForPage(main, AskPriceListFragment.class).getView().findViewById(R.id.frg_ask_price_list_recycle);
        waitFor(() -> rows(list) == 1);
        clickRow(list, 0);
        RecyclerView thread = waitForPage(main, AskPriceDetailFragment.class).getView().findViewById(R.id.frg_ask_price_detail_recycle);
        waitFor(() -> rows(thread) == 2);
        laidOut(thread);
        return thread;
    }

    /**
     * Same as openAskPriceDetail, but the thread is not laid out, so callers lay it out before
     * using holders.
     */
    private RecyclerView openTicketDetail(ActivityMain main) {
        main.openTicketList();
        RecyclerView list = waitForPage(main, TicketListFragment.class).getView().findViewById(R.id.frg_ticket_list_recycle);
        waitFor(() -> rows(list) == 1);
        clickRow(list, 0);
        RecyclerView thread = waitForPage(main, TicketDetailFragment.class).getView().findViewById(R.id.frg_ticket_detail_recycle);
        waitFor(() -> rows(thread) == 2);
        return thread;
    }

    /** After a failed request: the screen showed a message and its loader is gone. */
    private static void failedVisibly(View root) {
        // Any toast since the last reset counts, so callers reset just before the failing action
        // to keep an older message from passing this.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        waitForReplies();
        assertEquals(View.GONE, root.findViewById(R.id.component_loader_container).getVisibility());
        ShadowToast.reset();
    }

    private static int rows(RecyclerView list) {
        // -1 stands for no adapter yet, so waits can compare counts without a null check.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lays the list out as clickRow does and gives the texts of its rows. */
    private static List<String> laidOut(RecyclerView list) {
        layOut(list);
        return texts(list);
    }

    /** The shown dialog fragment with this tag in the page's child fragment manager. */
    private static Fragment dialog(Fragment page, String tag) {
        // Runs the looper once and then asserts instead of waiting, so the dialog must be shown by
        // pending main-looper work alone.
        idle();
        Fragment dialog = page.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, dialog != null && dialog.getView() != null);
        return dialog;
    }

    /** The view under root showing this text. */
    private static View view(View root, String text) {
        // Searches depth-first in child order, returns the first view whose text matches exactly,
        // and gives null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the picker the screen started with a picked file of this name (a content Uri, copied to be sent). */
    private void pick(ActivityMain main, String name) throws Exception {
        // Four bytes are registered for the Uri, so the app can read and copy the picked file. The
        // picker started by the preceding click is then answered with RESULT_OK.
        Uri uri = Uri.parse("content://picked/" + name);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        Intent chooser = nextStarted(main).intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void idle() {
        // Runs everything queued on the main looper, but not work still running on other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A table of the stand-in's live state, readable in waitFor's conditions. */
    private JSONArray table(String name) {
        // The checked exception from server.table is rethrown as an AssertionError, so this can be
        // called inside waitFor lambdas.
        try {
            return server.table(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
