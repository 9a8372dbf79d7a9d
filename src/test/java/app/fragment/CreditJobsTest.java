/*
 * Drives the credit, charge, transaction, cheque, receipt and dashboard screens end to end under
 * Robolectric, against the in-process server inherited from AppTestCase, whose tables the tests
 * read and change directly. Each test logs in, starts the main activity, reaches a page by a
 * drawer item or one of the activity's open methods, waits for that page fragment, then works its
 * views and checks both the shown texts and the rows the server recorded. The helpers cover
 * typing, date picking, laying out a list row, finding a child dialog, pressing by key, and
 * waiting for a failed request to restore a screen. Expected figures come from the seeded tables,
 * so a test that edits a table before login or before a refresh changes what the screens must
 * show. Toasts are global to the shadow, so a test clears them before an action whose own toast it
 * waits for.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.dialog.CheckDetailsDialog;
import app.dialog.ImageFullScreenDialog;
import app.dialog.ReceiptDetailsDialog;
import app.main.AppTestCase;
import app.product2.AppConfig;
import dashboard.DashboardFragment;
import util.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Credit, charge, transactions, cheques and receipts, and the dashboard, through the screens. */
public class CreditJobsTest extends AppTestCase {

    /**
     * Returns the first users row, which the tests treat as the logged-in account. org.json hands
     * back the stored object itself, so a put or remove on it changes what the server answers to
     * later requests.
     */
    private JSONObject ali() throws Exception {
        return server.table("users").getJSONObject(0);
    }

    /**
     * Builds expected strings through the app's own formatter with the same flag, so the
     * assertions hold whatever separators or digits it produces.
     */
    private static String price(ActivityMain main, double amount) {
        return UiUtils.formatPrice(main, amount, true);
    }

    /**
     * The view must be an EditText or the cast throws; setText fires the field's text watchers as
     * typing would.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the date picker with its button and accepts the date it shows (today); returns the form's text. */
    private static String pickDate(View root, int button, int field) {
        // The shadow returns only the most recently shown AlertDialog, so nothing else may open a
        // dialog between this click and the next line.
        root.findViewById(button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs everything queued on the main looper, so any posted write of the chosen date into
        // the field has happened before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((EditText) root.findViewById(field)).getText().toString();
    }

    /** The shown texts of one row, once the list is laid out. */
    private static List<String> row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 1080 by 1920 first; a position that still does not fit returns a null
        // holder, and the next line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Showing a dialog fragment commits later, so this waits until the fragment exists under the
     * tag and has built its view. The lookup uses the given fragment's child manager, so it finds
     * only dialogs shown through that manager.
     */
    private static DialogFragment dialog(androidx.fragment.app.Fragment page, String tag) {
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag(tag) != null
                && page.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Usable credit is the balance plus the manager's credit: 250000 + 500000 = 750000 from the
     * seed, and after the balance is set to 50000 the refresh must show 50000 + 500000 = 550000.
     */
    @Test
    public void creditShowsFiguresRefreshesAndAddCreditOpensCharge() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_money_bag).performClick();
        CreditFragment credit = waitForPage(main, CreditFragment.class);
        View root = credit.getView();
        // A known transaction date from the seed data appearing in the page marks that the figures
        // have loaded.
        waitFor(() -> texts(root).contains("1403/02/10"));
        // paid in 300000 + 100000; balance 250000; manager credit 500000; usable 750000
        assertEquals(price(main, 400000), texts(root.findViewById(R.id.frg_credit_txt_credit)).get(0));
        assertEquals(price(main, 250000), texts(root.findViewById(R.id.frg_credit_txt_remained)).get(0));
        assertEquals(price(main, 500000), texts(root.findViewById(R.id.frg_credit_txt_manger_credit)).get(0));
        assertEquals(price(main, 750000), texts(root.findViewById(R.id.frg_credit_txt_usable)).get(0));

        // The screen keeps its loaded figures until asked again, so this change is seen only
        // through the swipe refresh below.
        ali().put("credit", 50000);
        SwipeRefreshLayout refresh = root.findViewById(R.id.frg_credit_swipe_refresh);
        refresh(refresh);
        waitFor(() -> texts(root).contains(price(main, 550000)));
        assertEquals(price(main, 50000), texts(root.findViewById(R.id.frg_credit_txt_remained)).get(0));
        // The reload must also turn the refresh indicator off, not just replace the figures.
        assertFalse(refresh.isRefreshing());

        root.findViewById(R.id.addCreditBtn).performClick();
        waitForPage(main, ChargeFragment.class);
    }

    /**
     * A non-numeric amount must be refused locally without a request; a valid one creates a
     * payment on the server and then opens the gateway in a viewer activity.
     */
    @Test
    public void chargeSendsTheRequestThenOpensTheGateway() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_charge).performClick();
        View root = waitForPage(main, ChargeFragment.class).getView();
        Spinner banks = root.findViewById(R.id.frg_charge_spinner_banks);
        // The spinner gets its adapter only once the gateway list has arrived, so its count cannot
        // be read before this.
        waitFor(() -> banks.getAdapter() != null);
        // the first gateway has no name: its bank's name stands for it
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals(main.getString(R.string.bank_mellat), texts(banks.getAdapter().getView(0, null, banks)).get(0));

        View submit = root.findViewById(R.id.frg_charge_btn_submit);
        // "12a" does not parse as an amount: the click must leave the label unchanged and write no
        // payment row.
        type(root, R.id.frg_charge_txt_amount, "12a");
        submit.performClick();
        assertEquals(main.getString(R.string.charge), texts(submit).get(0));
        assertEquals(0, server.table("payments").length());

        // The second gateway entry is the bank module with id 2, as the stored payment shows
        // below.
        banks.setSelection(1);
        type(root, R.id.frg_charge_txt_amount, "250000");
        submit.performClick();
        Intent[] gateway = {nextActivity(main)};
        JSONObject payment = server.table("payments").getJSONObject(0);
        assertEquals(2, payment.getInt("bank_module_id"));
        assertEquals(250000, payment.getDouble("amount"), 0);
        assertEquals(Intent.ACTION_VIEW, gateway[0].getAction());
        // The gateway address carries the new payment's id in its query parameter "id", so the
        // opened page refers to exactly the row just created.
        assertEquals(String.valueOf(payment.getInt("id")), gateway[0].getData().getQueryParameter("id"));
        // The label must return to its normal text once the request has finished.
        assertEquals(main.getString(R.string.charge), texts(submit).get(0));
    }

    @Test
    public void chargeWithNoGatewayShowsTheMessage() throws Exception {
        // Removes every bank module of company 1 before login, so the charge screen loads no
        // gateway at all.
        JSONArray modules = server.table("bank_modules");
        // Walking down from the end keeps removals from shifting rows not yet visited: with three
        // rows, removing index 1 moves index 2 to 1, which a forward loop would skip.
        for (int i = modules.length() - 1; i >= 0; i--) {
            if (modules.getJSONObject(i).getInt("company_id") == 1) {
                modules.remove(i);
            }
        }
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openCharge();
        ChargeFragment charge = waitForPage(main, ChargeFragment.class);
        // The loader may be missing from the layout or just hidden; either means the gateway
        // request has finished, so the submit below sees the empty list.
        waitFor(() -> charge.getView().findViewById(R.id.component_loader_container) == null
                || charge.getView().findViewById(R.id.component_loader_container).getVisibility() != View.VISIBLE);
        type(charge.getView(), R.id.frg_charge_txt_amount, "100000");
        charge.getView().findViewById(R.id.frg_charge_btn_submit).performClick();
        assertEquals(main.getString(R.string.canNotChargeString), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("payments").length());
    }

    /**
     * Three seeded transactions are listed newest first; the second shows a debit of 150000,
     * formatted with its minus sign.
     */
    @Test
    public void transactionsListNewestFirstAndRefresh() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_credit_account).performClick();
        View root = waitForPage(main, TransactionListFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.frg_transaction_list_recycle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).contains("1403/02/10"));
        assertTrue(row(list, 1).contains(price(main, -150000)));

        // A fourth row, dated later than every seeded one, must become the top row after the
        // refresh.
        server.table("transactions").put(new JSONObject().put("id", 4).put("user_id", 1).put("amount", 70000)
                .put("description", "شارژ حساب").put("date", "1403/03/01"));
        refresh(root.findViewById(R.id.frg_transaction_list_swipe_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(row(list, 0).contains("1403/03/01"));
    }

    @Test
    public void financialFiltersReloadAfterTheDelayAndRowsOpenTheirDetails() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_financial).performClick();
        OrdersFragment financial = waitForPage(main, OrdersFragment.class);
        View root = financial.getView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // status 4: all three filters on, one load after the delay
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, root.findViewById(R.id.checkAndReceiptHolder).getVisibility());

        // Turning off the accepted and rejected filters leaves only pending. The reload waits for
        // a delay, so the count is still 3 at once and drops to 1 only later.
        root.findViewById(R.id.acceptedFilterBtn).performClick();
        root.findViewById(R.id.notAcceptedFilterBtn).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(row(list, 0).contains(main.getString(R.string.credit_status_pending)));

        // the pending one is the cheque: its dialog, with its image
        clickRow(list, 0);
        DialogFragment check = dialog(financial, "dialog_check_details");
        assertTrue(check instanceof CheckDetailsDialog);
        assertTrue(texts(check.getView()).contains("بانک ملی"));
        assertTrue(texts(check.getView()).contains("علی رضایی"));
        // The image opens as a child dialog of the cheque dialog, so it is looked up in that
        // dialog's child manager.
        check.getView().findViewById(R.id.receiptImageTxt).performClick();
        ImageFullScreenDialog image = (ImageFullScreenDialog) dialog(check, "dialog_image_full_screen");
        assertNotNull(image);
        // Dismissing the cheque dialog lets the next row click open its own dialog on the page.
        check.dismiss();

        // Pending off and rejected back on leaves only rejected entries; the single one is a
        // card-to-card receipt.
        root.findViewById(R.id.pendingStatusBtn).performClick();
        root.findViewById(R.id.notAcceptedFilterBtn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && row(list, 0).contains(main.getString(R.string.card_to_card_string)));
        clickRow(list, 0);
        DialogFragment receipt = dialog(financial, "dialog_receipt_details");
        assertTrue(receipt instanceof ReceiptDetailsDialog);
        assertTrue(texts(receipt.getView()).contains("884120"));
        // This receipt has no image, so its image holder is hidden.
        assertEquals(View.GONE, receipt.getView().findViewById(R.id.receiptImageHolder).getVisibility());
        receipt.dismiss();

        // the button sheet: back closes it first, then it opens the two forms
        com.google.android.material.floatingactionbutton.FloatingActionButton sheet = root.findViewById(R.id.floatingBtn);
        sheet.performClick();
        assertTrue(sheet.isExpanded());
        // With the sheet open, back only collapses it; the page must stay the financial list.
        main.onBackPressed();
        assertFalse(sheet.isExpanded());
        assertTrue(page(main) instanceof OrdersFragment);
        sheet.performClick();
        root.findViewById(R.id.checkHolder).performClick();
        waitForPage(main, CheckSubmitFragment.class);
        main.onBackPressed();
        // Back from the cheque form brings the financial page back, and its views are found again
        // from the page returned here instead of the earlier root.
        OrdersFragment back = waitForPage(main, OrdersFragment.class);
        back.getView().findViewById(R.id.floatingBtn).performClick();
        back.getView().findViewById(R.id.receiptHolder).performClick();
        waitForPage(main, ReceiptSubmitFragment.class);
    }

    /**
     * The financial page is opened first so that it lies beneath the form; a successful submit
     * must return to it and show the success toast.
     */
    @Test
    public void submitChequeWithDateAndPhoto() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openFinancial(4);
        waitForPage(main, OrdersFragment.class);
        main.openSubmitCheck();
        View root = waitForPage(main, CheckSubmitFragment.class).getView();
        type(root, R.id.checkBankNameExt, "بانک تجارت");
        type(root, R.id.checkBranchCodeExt, "402");
        type(root, R.id.checkAmountExt, "1500000");
        type(root, R.id.checkAccountOwner, "علی رضایی");
        type(root, R.id.accountNumberExt, "99887766");
        type(root, R.id.receiptNumberExt, "123456");
        type(root, R.id.checkDescriptionExt, "بابت سفارش");
        String date = pickDate(root, R.id.checkDateBtn, R.id.checkDateExt);
        // The picker writes year/month/day in the app's calendar, with month and day allowed to be
        // one or two digits.
        assertTrue(date, date.matches("14\\d\\d/\\d{1,2}/\\d{1,2}"));

        root.findViewById(R.id.receiptPicUploader).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageChooser).getVisibility());
        root.findViewById(R.id.chooseFromCamera).performClick();
        // No camera runs under Robolectric, so the test writes a 40 by 40 JPEG at quality 90 into
        // a file of the app's image directory, then delivers RESULT_OK with no data intent.
        Intent camera = nextStarted(main).intent;
        File[] photos = new File(new image.ImageReader(main).getImageDirectory()).listFiles();
        try (FileOutputStream out = new FileOutputStream(photos[photos.length - 1])) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.receiptUploadStateHolder).getVisibility());

        root.findViewById(R.id.checkSubmitBtn).performClick();
        waitFor(() -> page(main) instanceof OrdersFragment);
        assertEquals(main.getString(R.string.check_successfully_submited), ShadowToast.getTextOfLatestToast());
        JSONArray cheques = server.table("cheques");
        JSONObject sent = cheques.getJSONObject(cheques.length() - 1);
        // Cheques and receipts share the cheques table; type 1 marks a cheque here and type 3 a
        // receipt in the receipt test.
        assertEquals(1, sent.getInt("type"));
        assertEquals("بانک تجارت", sent.getString("bank_name"));
        assertEquals(1500000, sent.getInt("amount"));
        assertEquals(date, sent.getString("date"));
        assertEquals("402", sent.getString("branch_code"));
        assertEquals("123456", sent.getString("number"));
        // A new cheque is stored with status 0, and its image path is given by the server under
        // the uploads/cheques prefix.
        assertEquals(0, sent.getInt("status"));
        assertTrue(sent.getString("image").startsWith("uploads/cheques/"));
    }

    /**
     * Without an amount the form must show the amount error, keep its normal label and send
     * nothing; the table still holds its 3 seeded cheques.
     */
    @Test
    public void submitChequeWithoutAmountIsRefused() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openSubmitCheck();
        View root = waitForPage(main, CheckSubmitFragment.class).getView();
        type(root, R.id.checkBankNameExt, "بانک تجارت");
        pickDate(root, R.id.checkDateBtn, R.id.checkDateExt);
        root.findViewById(R.id.checkSubmitBtn).performClick();
        assertEquals(main.getString(R.string.credit_error_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.submitCheckString), texts(root.findViewById(R.id.checkSubmitBtn)).get(0));
        assertEquals(3, server.table("cheques").length());
    }

    @Test
    public void submitReceiptWithBankDateAndImage() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openFinancial(4);
        waitForPage(main, OrdersFragment.class);
        main.openSubmitReceipt();
        View root = waitForPage(main, ReceiptSubmitFragment.class).getView();
        Spinner banks = root.findViewById(R.id.frg_receipt_spinner_banks);
        waitFor(() -> banks.getAdapter() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.receiptHolder).getVisibility());
        assertEquals(2, banks.getAdapter().getCount());
        // The second bank entry is stored with bank id 2 and that bank's name, as the checks below
        // show.
        banks.setSelection(1);
        ((Spinner) root.findViewById(R.id.frg_receipt_spinner_paymentType)).setSelection(2);
        type(root, R.id.receiptAmountExt, "80000");
        type(root, R.id.receiptNumber, "775533");
        type(root, R.id.receiptDescriptionExt, "کارت به کارت");
        String date = pickDate(root, R.id.receiptDateBtn, R.id.receiptDateExt);

        // A gallery pick comes back as a file URI in the result intent's data, so a small JPEG is
        // written to the cache directory and its URI is returned.
        File file = new File(main.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.fromFile(file);
        root.findViewById(R.id.receiptPicUploader).performClick();
        root.findViewById(R.id.chooseFromGallery).performClick();
        Intent gallery = nextStarted(main).intent;
        shadowOf(main).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        // The upload state text confirms the picked file was taken before submitting.
        assertEquals(main.getString(R.string.fileAttached), texts(root.findViewById(R.id.receiptUploadStateTxt)).get(0));

        root.findViewById(R.id.receiptSubmitBtn).performClick();
        waitFor(() -> page(main) instanceof OrdersFragment);
        assertEquals(main.getString(R.string.Receipt_successfully_submited), ShadowToast.getTextOfLatestToast());
        JSONArray cheques = server.table("cheques");
        JSONObject sent = cheques.getJSONObject(cheques.length() - 1);
        assertEquals(3, sent.getInt("type"));
        assertEquals(2, sent.getInt("bank_id"));
        assertEquals("بانک صادرات", sent.getString("bank_name"));
        assertEquals(80000, sent.getInt("amount"));
        assertEquals(date, sent.getString("date"));
        assertEquals("775533", sent.getString("number"));
        assertFalse(sent.getString("image").isEmpty());
    }

    /** The confirm key on the button, as a keyboard or remote presses it; a disabled button ignores it. */
    private static void press(View button) {
        // The view clicks on the up event, after the down has marked it pressed, so both are sent
        // in this order; the double-submit test relies on this path ignoring a disabled button,
        // which performClick does not.
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static boolean loaderGone(View root) {
        // Assumes the layout has a loader container; without one the lookup returns null and this
        // throws.
        return root.findViewById(R.id.component_loader_container).getVisibility() != View.VISIBLE;
    }

    /** Waits until the screen is put back, then checks that the failure's message was shown. */
    private static void waitForFailure(java.util.function.BooleanSupplier putBack) {
        waitFor(putBack);
        // Clearing afterwards means the next wait cannot pass on this screen's toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /**
     * Writes the date straight into its field instead of using the picker, and leaves the bank
     * spinner at its default entry.
     */
    private static void fillReceipt(View root) {
        ((Spinner) root.findViewById(R.id.frg_receipt_spinner_paymentType)).setSelection(2);
        type(root, R.id.receiptAmountExt, "80000");
        type(root, R.id.receiptDateExt, "1403/3/1");
    }

    /**
     * Bank name, amount and date are the fields these tests fill, and the form accepts them, as
     * the count rising from 3 to 4 later shows.
     */
    private static void fillCheque(View root) {
        type(root, R.id.checkBankNameExt, "بانک تجارت");
        type(root, R.id.checkAmountExt, "1500000");
        type(root, R.id.checkDateExt, "1403/3/1");
    }

    /**
     * A large balance must show exactly as the formatter renders it. Opened with 1, the financial
     * page must load at once and show its empty-result text.
     */
    @Test
    public void largeCreditIsShownExactlyAndFinancialWithoutPresetLoadsAtOnce() throws Exception {
        ali().put("credit", 123456789);
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openCredit();
        View credit = waitForPage(main, CreditFragment.class).getView();
        waitFor(() -> texts(credit).contains("1403/02/10"));
        assertEquals(price(main, 123456789), texts(credit.findViewById(R.id.frg_credit_txt_remained)).get(0));

        main.openFinancial(1);
        View financial = waitForPage(main, OrdersFragment.class).getView();
        waitFor(() -> financial.findViewById(R.id.checkAndReceiptHolder).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, financial.findViewById(R.id.noResultTxt).getVisibility());
    }

    /**
     * Each screen, after a request fails, must restore its label, loader, refresh indicator and
     * enabled state and show a message; waitForFailure clears the toast between screens, so each
     * check sees that screen's own message.
     */
    @Test
    public void withTheServerDownEachScreenIsPutBackAndShowsTheMessage() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openCharge();
        View charge = waitForPage(main, ChargeFragment.class).getView();
        waitFor(() -> ((Spinner) charge.findViewById(R.id.frg_charge_spinner_banks)).getAdapter() != null);
        // The server is stopped only after the gateways have loaded, so the charge submit reaches
        // the network and fails there rather than on an empty list.
        server.stop();
        ShadowToast.reset();
        View chargeButton = charge.findViewById(R.id.frg_charge_btn_submit);
        type(charge, R.id.frg_charge_txt_amount, "250000");
        chargeButton.performClick();
        waitForFailure(() -> texts(chargeButton).get(0).equals(main.getString(R.string.charge)));
        // The click listener must survive the failure so the button can be used again.
        assertTrue(chargeButton.hasOnClickListeners());

        main.openCredit();
        View credit = waitForPage(main, CreditFragment.class).getView();
        waitForFailure(() -> loaderGone(credit));
        SwipeRefreshLayout creditRefresh = credit.findViewById(R.id.frg_credit_swipe_refresh);
        refresh(creditRefresh);
        waitForFailure(() -> !creditRefresh.isRefreshing() && loaderGone(credit));

        main.openTransactionList();
        View transactions = waitForPage(main, TransactionListFragment.class).getView();
        waitForFailure(() -> loaderGone(transactions));
        SwipeRefreshLayout transactionsRefresh = transactions.findViewById(R.id.frg_transaction_list_swipe_refresh);
        refresh(transactionsRefresh);
        waitForFailure(() -> !transactionsRefresh.isRefreshing() && loaderGone(transactions));

        main.openSubmitReceipt();
        View receipt = waitForPage(main, ReceiptSubmitFragment.class).getView();
        waitForFailure(() -> receipt.findViewById(R.id.receiptHolder).getVisibility() == View.VISIBLE && loaderGone(receipt));
        fillReceipt(receipt);
        View receiptButton = receipt.findViewById(R.id.receiptSubmitBtn);
        receiptButton.performClick();
        waitForFailure(() -> texts(receiptButton).get(0).equals(main.getString(R.string.submitReceiptString))
                && loaderGone(receipt) && receiptButton.isEnabled());

        main.openSubmitCheck();
        View cheque = waitForPage(main, CheckSubmitFragment.class).getView();
        fillCheque(cheque);
        View chequeButton = cheque.findViewById(R.id.checkSubmitBtn);
        chequeButton.performClick();
        waitForFailure(() -> texts(chequeButton).get(0).equals(main.getString(R.string.submitCheckString))
                && loaderGone(cheque) && chequeButton.isEnabled());

        main.openFinancial(4);
        View financial = waitForPage(main, OrdersFragment.class).getView();
        SwipeRefreshLayout financialRefresh = financial.findViewById(R.id.frg_orders_swipe_refresh);
        refresh(financialRefresh);
        waitForFailure(() -> !financialRefresh.isRefreshing() && loaderGone(financial));
    }

    /**
     * Two key presses on one submit button must store one row: the seeded 3 cheques become 4, then
     * the receipt makes 5.
     */
    @Test
    public void submitsGoOutOnceAndRefusalsShowTheServerMessage() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openSubmitCheck();
        View cheque = waitForPage(main, CheckSubmitFragment.class).getView();
        fillCheque(cheque);
        press(cheque.findViewById(R.id.checkSubmitBtn));
        press(cheque.findViewById(R.id.checkSubmitBtn));
        waitForReplies();
        assertEquals(4, server.table("cheques").length());

        main.openSubmitReceipt();
        View receipt = waitForPage(main, ReceiptSubmitFragment.class).getView();
        waitFor(() -> ((Spinner) receipt.findViewById(R.id.frg_receipt_spinner_banks)).getAdapter() != null);
        fillReceipt(receipt);
        press(receipt.findViewById(R.id.receiptSubmitBtn));
        press(receipt.findViewById(R.id.receiptSubmitBtn));
        waitForReplies();
        assertEquals(5, server.table("cheques").length());

        main.openCharge();
        View charge = waitForPage(main, ChargeFragment.class).getView();
        waitFor(() -> ((Spinner) charge.findViewById(R.id.frg_charge_spinner_banks)).getAdapter() != null);
        // the session ends on the server: each submit is refused with its message
        ali().remove("token");
        String refused = "لطفا ابتدا وارد حساب کاربری خود شوید";
        type(charge, R.id.frg_charge_txt_amount, "250000");
        charge.findViewById(R.id.frg_charge_btn_submit).performClick();
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        main.openSubmitCheck();
        View refusedCheque = waitForPage(main, CheckSubmitFragment.class).getView();
        fillCheque(refusedCheque);
        // The charge refusal left the same text in the toast, so it is cleared first or the wait
        // below would pass at once.
        ShadowToast.reset();
        refusedCheque.findViewById(R.id.checkSubmitBtn).performClick();
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        main.openSubmitReceipt();
        View refusedReceipt = waitForPage(main, ReceiptSubmitFragment.class).getView();
        waitFor(() -> loaderGone(refusedReceipt));
        fillReceipt(refusedReceipt);
        ShadowToast.reset();
        refusedReceipt.findViewById(R.id.receiptSubmitBtn).performClick();
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Still 5: neither the refused cheque nor the refused receipt was stored.
        assertEquals(5, server.table("cheques").length());
    }

    /**
     * The dashboard must show the account's name, the company name from the app config, the
     * balance of 250000 and the usable credit of 750000.
     */
    @Test
    public void dashboardShowsTheUserShopAndCredit() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_dashboard).performClick();
        View root = waitForPage(main, DashboardFragment.class).getView();
        waitFor(() -> texts(root).contains(price(main, 750000)));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains(ali().getString("name")));
        assertTrue(shown.contains(AppConfig.load(main).companyName));
        assertTrue(shown.contains(price(main, 250000)));
    }
}
