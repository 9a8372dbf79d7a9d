/*
 * Robolectric tests for the product order form. A product is opened through the host, and its form
 * is rebuilt from the server's description of the product, with option views given small numeric
 * ids and tags made from file ids. Tests fill in fields, pick files through the host's camera and
 * gallery intents, and submit. They then check what the server recorded: uploads, cart rows, and
 * prices that must equal Order.requestPrice's quote for the same choices. Other tests stop the
 * server, log out or recreate the activity to check that buttons, loaders and dialogs recover.
 * Helpers find views by text or by the host's own ids and write small JPEG files for uploads.
 */
package app.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import app.dialog.ImageFullScreenDialog;
import app.dialog.LoginRegisterDialog;
import app.dialog.OrderGalleryDialog;
import app.main.AppTestCase;
import app.main.MainActivity;
import app.model.CartRepository;
import app.product2.Order;
import app.product2.SpinnerItem;
import cart.CartFragment;
import image.ImageReader;
import util.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product order form's jobs: open, live price, uploads, adding to the cart, the gallery. */
public class ProductOrderJobsTest extends AppTestCase {

    /** Opens the product as the app does and waits until its form is bound. */
    private ProductOrderFragment open(ActivityMain main, int productId) {
        // The page fragment appears before its product reply arrives, so the wait also needs
        // product to be set before the form's views exist.
        main.openProductOrder(productId);
        waitFor(() -> page(main) instanceof ProductOrderFragment && ((ProductOrderFragment) page(main)).product != null);
        return (ProductOrderFragment) page(main);
    }

    /**
     * Depth-first search that returns the first TextView of the given type whose text or hint
     * equals the given text, or null if none does. The hint goes through String.valueOf, so a view
     * without a hint compares as "null".
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root instanceof TextView
                && (text.equals(((TextView) root).getText().toString()) || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view of the host's own layout (the page's layout reuses some of its ids). */
    private static View hostView(MainActivity main, int id) {
        // Searches the siblings of the fragment container and skips the container itself. This way
        // the id resolves to the host's view, not to the page's view that reuses it; it returns
        // null if no sibling has the id.
        View container = main.findViewById(R.id.activity_main_frg_container);
        ViewGroup parent = (ViewGroup) container.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View found = parent.getChildAt(i) == container ? null : parent.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Uri picture(String name) throws Exception {
        // Writes a 40×40 JPEG into the cache directory under the given name and returns its file
        // Uri; the file name is what the form shows beside the upload state.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private String priceLabel(ProductOrderFragment page) {
        return ((TextView) page.getView().findViewById(R.id.frg_product_order_txt_price)).getText().toString();
    }

    /** The form shows the server's quote for its current choices (and computes exactly it). */
    private void assertServerQuotes(ProductOrderFragment page, int count, double width, double height) {
        String shown = priceLabel(page);
        double quote = (Double) call(cb -> Order.requestPrice(page.product, count, width, height, context, cb)).data;
        assertEquals(String.format("%s : %s", context.getString(R.string.order_price), UiUtils.formatPrice(context, (float) quote, true)), shown);
        assertEquals(quote, page.updatePrice(), 0);
    }

    private int cartCount() {
        // Asks the cart repository for the count and unwraps the callback's data, so cart rows are
        // checked through the app's own request path.
        return (Integer) call(cb -> CartRepository.getCartCount(context, cb)).data;
    }

    /** Fills the banner's form: title, count, the rules and (if sewing) the required sewing option. */
    private void fillBanner(ProductOrderFragment page, boolean sewing) {
        View root = page.getView();
        ((EditText) root.findViewById(R.id.frg_product_order_txt_title)).setText("بنر فروشگاه");
        ((EditText) root.findViewById(6)).setText("3");
        root.findViewById(R.id.ruleCheckBox).performClick();
        // Sewing is a required option on the banner; leaving it out is how the incomplete-form
        // test gets the sewing message.
        if (sewing) {
            find(root, RadioButton.class, "دوخت چهار طرف").performClick();
        }
    }

    @Test
    public void openingAProductShowsItsForm() {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 1);
        View root = page.getView();
        List<String> shown = texts(root);
        assertTrue(shown.contains("کارت ویزیت سلفون مات"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("9") && t.contains(main.getString(R.string.width))));
        assertTrue(shown.contains("نوع گوشه " + main.getString(R.string.require)));
        assertTrue(shown.contains("طلاکوب"));
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("طرح رو")));
        // Id 8 is the counts spinner; the product's first count is preselected.
        assertEquals("۱۰۰۰ عدد", ((SpinnerItem) ((Spinner) root.findViewById(8)).getSelectedItem()).label);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ruleHolder).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.webViewHolder).getVisibility());

        RecyclerView crumbs = root.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        waitFor(() -> crumbs.getAdapter() != null);
        // Crumbs are measured and laid out by hand at 1080×200 so their rows bind before the texts
        // are read.
        crumbs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        crumbs.layout(0, 0, 1080, 200);
        assertTrue(texts(crumbs).containsAll(List.of("چاپ دیجیتال ›", "کارت ویزیت")));

        // The template file link opens the template's full URL in an outside viewer.
        root.findViewById(R.id.templateFile).performClick();
        assertEquals("http://negar-print.example/uploads/templates/business-card.zip",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void priceFollowsSizeCountAndOptionsAsTheServerPricesThem() {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        View root = page.getView();
        // Product 2 starts at count 1 and a 1 × 2 size; the shown price must already match the
        // server's quote.
        assertServerQuotes(page, 1, 1, 2);
        String first = priceLabel(page);

        ((EditText) root.findViewById(6)).setText("2");
        ((Spinner) root.findViewById(1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        find(root, RadioButton.class, "دوخت چهار طرف").performClick();
        find(root, EditText.class, "تعداد پانچ").setText("4");
        // The label moved away from the first quote, and the new one equals the server's quote for
        // count 2 and a 2 × 3 size.
        assertFalse(first.equals(priceLabel(page)));
        assertServerQuotes(page, 2, 2, 3);
        assertTrue(((TextView) root.findViewById(R.id.frg_product_deposit_txt_price)).getText().toString()
                .contains(main.getString(R.string.deposit_price)));

        ((Spinner) root.findViewById(1)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(2).getVisibility());
        ((EditText) root.findViewById(2)).setText("1.5");
        ((EditText) root.findViewById(3)).setText("2.3");
        assertServerQuotes(page, 2, 1.5, 2.3);
    }

    @Test
    public void aFileSlotTakesAPhotoUploadsItAndRemovesIt() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 1);
        View root = page.getView();
        // Id 1 is the product's first file slot; clicking it opens the image chooser, titled with
        // the slot's name.
        root.findViewById(1).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageChooser).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.imageChooserTitle)).getText().toString().endsWith("طرح رو"));
        root.findViewById(R.id.chooseFromCamera).performClick();
        Intent camera = nextStarted(main).intent;
        // The camera intent points at a new file in the image directory; with no camera running,
        // the test writes a JPEG into the newest file itself.
        File[] photos = new File(new ImageReader(main).getImageDirectory()).listFiles();
        try (FileOutputStream out = new FileOutputStream(photos[photos.length - 1])) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // Tags are built from the file id, so slot 1 has "1_state_text" and "1-result".
        TextView state = root.findViewWithTag("1_state_text");
        waitFor(() -> main.getString(R.string.selected_uploaded).equals(state.getText().toString()));
        JSONObject upload = server.table("uploads").optJSONObject(0);
        assertEquals(1, upload.optInt("file_id"));
        assertEquals(upload.optString("path"), page.product.files.get(0).uploadedFile.path);
        // Fetches the file back from the server's path and compares its length, proving the bytes
        // sent were the photo's.
        try (InputStream kept = new URL(context.getString(R.string.server_url) + upload.optString("path")).openStream()) {
            assertEquals(photos[photos.length - 1].length(), kept.readAllBytes().length);
        }

        ViewGroup result = root.findViewWithTag("1-result");
        // Child 1 of the result row is its remove control; removing clears both the row and the
        // slot's uploaded file.
        result.getChildAt(1).performClick();
        assertNull(root.findViewWithTag("1-result"));
        assertNull(page.product.files.get(0).uploadedFile);
    }

    @Test
    public void aRefusedFileSlotUploadIsDroppedWithTheServersMessage() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 1);
        View root = page.getView();
        root.findViewById(1).performClick();
        root.findViewById(R.id.chooseFromGallery).performClick();
        // An empty file makes the server refuse the upload: the result row shows at first, then
        // goes away with the server's message, and no uploads table is created.
        File empty = new File(context.getCacheDir(), "front.jpg");
        empty.createNewFile();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        assertNotNull(root.findViewWithTag("1-result"));
        waitFor(() -> root.findViewWithTag("1-result") == null);
        assertEquals("فایلی ارسال نشده است", ShadowToast.getTextOfLatestToast());
        assertFalse(server.data.has("uploads"));

        // After the refusal the slot opens the chooser again, so the user can pick another file.
        root.findViewById(1).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageChooser).getVisibility());
    }

    @Test
    public void aFileOptionPicksFilesThroughTheHostAndUploadsEachLoggedOut() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        // A file option, unlike a file slot, uses the host's chooser, found through hostView.
        find(page.getView(), TextView.class, "عکس محل نصب").performClick();
        assertEquals(View.VISIBLE, hostView(main, R.id.imageChooser).getVisibility());
        hostView(main, R.id.chooseFromGallery).performClick();
        Intent chooser = nextStarted(main).intent;
        // The gallery chooser wraps a picking intent that allows several files at once.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Both picked images come back as ClipData items, and each one is uploaded separately.
        ClipData picked = ClipData.newRawUri("", picture("site1.jpg"));
        picked.addItem(new ClipData.Item(picture("site2.jpg")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, result);

        String uploaded = main.getString(R.string.selected_uploaded);
        waitFor(() -> texts(page.getView()).containsAll(List.of("site1.jpg : " + uploaded, "site2.jpg : " + uploaded)));
        assertEquals(2, server.table("uploads").length());
        // Each upload row records the option it belongs to; the option's value becomes the list of
        // the two uploaded paths.
        assertEquals(8, server.table("uploads").optJSONObject(1).optInt("option_id"));
        assertEquals(2, ((List<?>) page.product.options.get(2).options.get(0).value).size());

        // Removing the first file deletes its server row and leaves only the second file's path as
        // the option's value.
        find(page.getView(), TextView.class, main.getString(R.string.remove_file)).performClick();
        waitFor(() -> !texts(page.getView()).contains("site1.jpg : " + uploaded));
        assertEquals(1, server.table("uploads").length());
        assertEquals(List.of(server.table("uploads").optJSONObject(0).optString("path")), page.product.options.get(2).options.get(0).value);
    }

    @Test
    public void addingToTheCartThenViewingTheCart() throws Exception {
        server.table("cart_items").remove(0);
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        fillBanner(page, true);
        page.getView().findViewById(R.id.frg_product_order_btn_submit).performClick();
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag("dialog_added_cart") != null);
        JSONObject added = server.table("cart_items").optJSONObject(1);
        // A new id after a removal, and the product's 50 percent deposit.
        assertEquals(3, added.optInt("id"));
        // Price and deposit are stored as the form computes them, so the deposit equals half of
        // updatePrice.
        assertEquals(page.updatePrice() / 2, added.optDouble("deposit"), 0);
        assertEquals(2, added.optInt("product_id"));
        assertEquals(3, added.optInt("count"));
        assertEquals("بنر فروشگاه", added.optString("title"));
        assertEquals(page.updatePrice(), added.optDouble("price"), 0);
        // One row left after the removal plus the new one gives 2, which the toolbar cart badge
        // also shows.
        assertEquals(2, cartCount());
        waitFor(() -> texts(main.findViewById(R.id.containerCart)).contains("2"));

        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        // The added-to-cart dialog's cancel button leads to the cart page, which lists both rows.
        dialog.getDialog().findViewById(R.id.cancelBtn).performClick();
        CartFragment cart = waitForPage(main, CartFragment.class);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
    }

    @Test
    public void loggedOutTheLoginDialogComesFirstThenTheOrderIsAdded() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 1);
        View root = page.getView();
        // The required file goes up before the login.
        root.findViewById(1).performClick();
        root.findViewById(R.id.chooseFromGallery).performClick();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(picture("front.jpg")));
        TextView state = root.findViewWithTag("1_state_text");
        waitFor(() -> main.getString(R.string.selected_uploaded).equals(state.getText().toString()));
        ((EditText) root.findViewById(R.id.frg_product_order_txt_title)).setText("کارت");
        find(root, RadioButton.class, "گوشه گرد").performClick();
        root.findViewById(R.id.ruleCheckBox).performClick();
        root.findViewById(R.id.frg_product_order_btn_submit).performClick();
        // Submitting while logged out shows the login dialog instead of adding; after login the
        // item is added without a second submit.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_login") != null);
        LoginRegisterDialog login = (LoginRegisterDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_login");
        View form = login.getView();
        ((EditText) form.findViewById(R.id.frg_login_txt_username)).setText("ali");
        ((EditText) form.findViewById(R.id.frg_login_txt_password)).setText("1234");
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag("dialog_added_cart") != null);
        assertEquals(3, cartCount());
        // The cart row's files map, keyed by file id "1", holds the path that was uploaded before
        // the login.
        assertEquals(server.table("uploads").getJSONObject(0).getString("path"),
                server.table("cart_items").getJSONObject(2).getJSONObject("files").getString("1"));

        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        // The accept button opens a new order form, a different page instance from this one.
        dialog.getDialog().findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> page(main) instanceof ProductOrderFragment && page(main) != page);
    }

    @Test
    public void anIncompleteFormIsRefusedWithItsMessages() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        page.getView().findViewById(R.id.frg_product_order_btn_submit).performClick();
        // Every missing field is reported at once: title, count and the rules checkbox.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_no_title)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_no_count)));
        assertTrue(ShadowToast.showedToast("تایید قوانین و مقررات الزامی است"));

        fillBanner(page, false);
        page.getView().findViewById(R.id.frg_product_order_btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the other fields filled but sewing left out, the message names the missing required
        // option and no cart row is added.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("دوخت لبه"));
        assertEquals(2, server.table("cart_items").length());
    }

    @Test
    public void theGalleryDialogChoosesADesignShownFullScreen() {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        // Each gallery's view takes the gallery's id, so a click on it opens the gallery dialog
        // for that gallery.
        int galleryId = page.product.galleries.get(0).id;
        page.getView().findViewById(R.id.frg_product_order_ll_container_galleries).findViewById(galleryId).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_gallery_order") != null);
        OrderGalleryDialog gallery = (OrderGalleryDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_gallery_order");
        Spinner categories = gallery.getView().findViewById(R.id.frg_order_gallery_spinner);
        // The dialog loads its categories into the spinner and the designs of the selected one
        // into the grid.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        RecyclerView designs = gallery.getView().findViewById(R.id.frg_order_gallery_recycle);
        waitFor(() -> designs.getAdapter() != null && designs.getAdapter().getItemCount() == 2);
        clickRow(designs, 1);
        gallery.getView().findViewById(R.id.frg_order_gallery_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing the second design and closing the dialog stores that design's path as the
        // gallery's first image.
        assertEquals("uploads/gallery/2.jpg", page.product.galleries.get(0).images.get(0).path);
        View chosen = page.getView().findViewById(R.id.frg_product_order_ll_container_galleries)
                .findViewWithTag(galleryId + "_state_container_gallery");
        assertTrue(texts(chosen).contains(main.getString(R.string.selected_uploaded)));
        // The chosen gallery's state view opens the chosen design in a full-screen dialog.
        chosen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment full = main.getSupportFragmentManager().findFragmentByTag("dialog_image_full_screen");
        assertTrue(full instanceof ImageFullScreenDialog);
        assertNotNull(full.getView().findViewById(R.id.dialog_image_full_screen_img));
    }

    @Test
    public void failedTransfersPutTheGalleryAndTheSubmitButtonBackWithTheirMessages() {
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        fillBanner(page, true);
        // The server stops after the form has loaded, so only the gallery's and the submit's
        // requests fail.
        server.stop();
        ShadowToast.reset();
        page.getView().findViewById(R.id.frg_product_order_ll_container_galleries).findViewById(page.product.galleries.get(0).id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        DialogFragment gallery = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_gallery_order");
        // The gallery dialog must hide its loader after the failed request, or it would stay
        // blocked.
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.component_loader_container).getVisibility());
        gallery.dismiss();

        ShadowToast.reset();
        TextView submit = page.getView().findViewById(R.id.frg_product_order_btn_submit);
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, page.getView().findViewById(R.id.component_loader_container).getVisibility());
        // The submit button gets its label and click listener back, so the order can be sent
        // again.
        assertEquals(main.getString(R.string.order_submit), submit.getText().toString());
        assertTrue(submit.hasOnClickListeners());
    }

    @Test
    public void aFileSlotPicksAgainAfterItsFileIsRemovedOrItsTransferFails() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 1);
        View root = page.getView();
        View chooser = root.findViewById(R.id.imageChooser);
        root.findViewById(1).performClick();
        root.findViewById(R.id.chooseFromGallery).performClick();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(picture("front.jpg")));
        TextView state = root.findViewWithTag("1_state_text");
        waitFor(() -> main.getString(R.string.selected_uploaded).equals(state.getText().toString()));
        ((ViewGroup) root.findViewWithTag("1-result")).getChildAt(1).performClick();
        root.findViewById(1).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());

        server.stop();
        ShadowToast.reset();
        root.findViewById(R.id.chooseFromGallery).performClick();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(picture("front.jpg")));
        // A failed transfer drops the result row and shows a message; the slot can then pick
        // again.
        waitFor(() -> root.findViewWithTag("1-result") == null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        root.findViewById(1).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
    }

    @Test
    public void aProductWithoutCountsStillGetsItsOptionsAndALongCountIsCut() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductOrderFragment page = open(main, 2);
        EditText count = page.getView().findViewById(6);
        // The count field keeps at most nine digits, so the fourteen typed are cut to the first
        // nine.
        count.setText("12345678901234");
        assertEquals("123456789", count.getText().toString());

        // With the product's counts list emptied, the reopened form still builds its options, such
        // as the sewing radio buttons.
        server.find("products", 2).put("counts", new JSONArray());
        main.openProductOrder(2);
        waitFor(() -> page(main) != page && page(main) instanceof ProductOrderFragment && ((ProductOrderFragment) page(main)).product != null);
        assertNotNull(find(page(main).getView(), RadioButton.class, "دوخت چهار طرف"));
    }

    @Test
    public void theGalleryDialogFitsANarrowViewAndClosesWhenRecreatedWithoutItsGallery() {
        selectShop();
        // Builds its own activity controller so the activity can be recreated later in the test.
        ActivityController<ActivityMain> host = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = host.get();
        waitFor(() -> page(main) != null);
        ProductOrderFragment page = open(main, 2);
        page.getView().findViewById(R.id.frg_product_order_ll_container_galleries).findViewById(page.product.galleries.get(0).id).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_gallery_order") != null);
        OrderGalleryDialog gallery = (OrderGalleryDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_gallery_order");
        Spinner categories = gallery.getView().findViewById(R.id.frg_order_gallery_spinner);
        RecyclerView designs = gallery.getView().findViewById(R.id.frg_order_gallery_recycle);
        waitFor(() -> designs.getAdapter() != null);
        // At 50 px wide, reloading the designs after a new category pick lays the grid out in one
        // column.
        gallery.getView().getLayoutParams().width = 50;
        gallery.getView().layout(0, 0, 50, 400);
        categories.setSelection(1);
        waitFor(() -> designs.getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) designs.getLayoutManager()).getSpanCount() == 1);

        // On recreation, the dialog is restored without its gallery and closes itself, so no
        // gallery dialog remains.
        host.recreate();
        waitFor(() -> host.get().getSupportFragmentManager().findFragmentByTag("dialog_gallery_order") == null);
    }
}
