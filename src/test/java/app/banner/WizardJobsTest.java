/*
 * Robolectric tests that drive the product wizard for product 4 from the upload step to the cart
 * against the test server, checking validation, prices, navigation and failure handling. The
 * wizard's pager counts down: item 6 is the upload step, then 5 gallery, 4 image size, 3 details,
 * 2 sides, 1 options and 0 payment. Helpers chain in that order, uploadDesign then fillDetails
 * then chooseSides then chooseQuality, and each one waits for the next step before returning. The
 * tests share the server's tables, the cached design.png and ShadowToast, and each one resets the
 * toast before an action so that the latest toast belongs to that action.
 */
package app.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import app.dialog.CartAddDialog;
import app.dialog.LoginRegisterDialog;
import app.dialog.ImagePreviewDialog;
import app.fragment.MainFragment;
import app.main.AppTestCase;
import app.product.ProductDetailFragment;
import util.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product wizard (product 4 of the seed, 1440 x 720 px design at 72 dpi) and its steps, from opening to the cart. */
public class WizardJobsTest extends AppTestCase {

    /** Opens product 4 as the app does and waits for its first step. */
    private ProductDetailFragment openWizard(ActivityMain main) {
        // Opening goes through the activity, as the app does, rather than building the fragment
        // directly.
        main.openProductBanner(4);
        ProductDetailFragment wizard = waitForPage(main, ProductDetailFragment.class);
        // The adapter and a resumed step appear asynchronously, so callers would otherwise find no
        // step or a null view.
        waitFor(() -> pager(wizard).getAdapter() != null && step(wizard) != null);
        return wizard;
    }

    private static CustomSwipeViewPager pager(ProductDetailFragment wizard) {
        return wizard.getView().findViewById(R.id.viewPager);
    }

    /** The step the pager shows now, once its view exists. */
    private static Fragment step(ProductDetailFragment wizard) {
        // Before the pager attaches its pages this finds nothing and returns null; the first page
        // that has a view and is resumed is treated as the current one.
        for (Fragment page : wizard.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && page.isResumed()) {
                return page;
            }
        }
        return null;
    }

    /** Waits until the pager settles on this page showing a step of this class, and returns it. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForStep(ProductDetailFragment wizard, int page, Class<T> type) {
        // The pager is settled first so that a page still scrolling isn't taken for the target;
        // both the index and the step's class must match before the step is returned.
        settle(pager(wizard));
        waitFor(() -> pager(wizard).getCurrentItem() == page && type.isInstance(step(wizard)));
        return (T) step(wizard);
    }

    private static TextView next(ProductDetailFragment wizard) {
        return wizard.getView().findViewById(R.id.nextBtn);
    }

    private void tapNext(ProductDetailFragment wizard) {
        // Clearing the toast first makes getTextOfLatestToast report only what this click
        // produced, not an earlier message.
        ShadowToast.reset();
        next(wizard).performClick();
        // Idling the main looper runs the work the click posted, such as the page change and any
        // toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a 1440 x 720 px design on the upload step and waits for the details step. */
    private BannerDetailsFragment uploadDesign(ActivityMain main, ProductDetailFragment wizard) throws Exception {
        File design = new File(context.getCacheDir(), "design.png");
        // A real 1440 x 720 PNG is written because the wizard reads the picked file's pixel size
        // to derive the order's size.
        ImageIO.write(new BufferedImage(1440, 720, BufferedImage.TYPE_INT_RGB), "png", design);
        // The upload button opens a chooser in the activity, whose gallery entry then starts the
        // picker intent.
        step(wizard).getView().findViewById(R.id.chooseFileBtn).performClick();
        main.findViewById(R.id.chooseFromGallery).performClick();
        Intent chooser = nextStarted(main).intent;
        // The started picker intent gets an OK result carrying the design's file URI, just as the
        // picker would return it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(design)));
        // A successful upload skips the gallery and image size pages and lands on the details
        // step, page 3.
        return waitForStep(wizard, 3, BannerDetailsFragment.class);
    }

    private static void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    /** Fills the details step with a valid order of two 2 x 1 m banners and moves on to the sides. */
    private ProductSource fillDetails(ProductDetailFragment wizard, BannerDetailsFragment details, String width) {
        type(details, R.id.orderTitleExt, "بنر فروشگاه");
        type(details, R.id.orderCountExt, "2");
        // The width is a parameter so that a test can order a banner too wide for the roll (7 m)
        // while everything else stays valid.
        type(details, R.id.orderWidthExt, width);
        type(details, R.id.orderHeightExt, "1");
        tapNext(wizard);
        // Valid details move the pager from 3 to 2, the sides step.
        return waitForStep(wizard, 2, ProductSource.class);
    }

    /** On the sides step: the top white margin and three punches on the top; then on to the options. */
    private OptionsFragment chooseSides(ProductDetailFragment wizard, ProductSource sides) {
        ((ViewGroup) sides.getView().findViewById(R.id.whiteSidesHolder)).getChildAt(1).performClick();
        ((EditText) ((ViewGroup) sides.getView().findViewById(R.id.punchSidesHolder)).getChildAt(1)).setText("3");
        tapNext(wizard);
        // The sides step always passes here and moves on to page 1.
        return waitForStep(wizard, 1, OptionsFragment.class);
    }

    /** Chooses "high quality" (20% of the print) on the options step. */
    private static void chooseQuality(OptionsFragment options) {
        // The second radio in layout order is the high-quality choice that the payment prices are
        // built on.
        radios(options.getView()).get(1).performClick();
    }

    private static List<RadioButton> radios(View root) {
        List<RadioButton> found = new java.util.ArrayList<>();
        collectRadios(root, found);
        return found;
    }

    private static void collectRadios(View view, List<RadioButton> found) {
        // A depth-first walk, so radios come back in layout order and an index such as 1 always
        // picks the same button.
        if (view instanceof RadioButton) {
            found.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRadios(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Goes from the upload step to the payment step with the order above. */
    private PaymentFragment toPayment(ActivityMain main, ProductDetailFragment wizard) throws Exception {
        OptionsFragment options = chooseSides(wizard, fillDetails(wizard, uploadDesign(main, wizard), "2"));
        chooseQuality(options);
        tapNext(wizard);
        return waitForStep(wizard, 0, PaymentFragment.class);
    }

    /**
     * Formatting with the app's own price formatter lets the tests compare displayed strings
     * exactly.
     */
    private String price(double amount) {
        return UiUtils.formatPrice(context, amount, true);
    }

    @Test
    public void openingTheProductShowsItsFirstStepInAPagerThatOnlySwipesBack() {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        CustomSwipeViewPager pager = pager(wizard);
        // The first step sits on the last pager item, 6, because the steps count down towards
        // payment at 0.
        assertEquals(6, pager.getCurrentItem());
        assertTrue(step(wizard) instanceof FileUploadFragment);
        // Next stays hidden on the upload step until a design has been sent.
        assertEquals(View.GONE, next(wizard).getVisibility());
        assertEquals("بنر سفارشی مرحله‌ای",
                ((TextView) main.findViewById(R.id.activity_main_toolbar_txt_page_title)).getText().toString());
        long now = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A rightward drag of 200 px from x 100 isn't consumed by the pager, so the user can't
        // swipe between steps by hand.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 100, 0)));
    }

    @Test
    public void uploadStepsDescriptionLinksOpenTheirPageInTheAppOrOutside() {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        android.webkit.WebView description = step(wizard).getView().findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(description).getWebViewClient();
        // A link to an ordinary page returns true and is sent out as an ACTION_VIEW intent rather
        // than loaded in the description.
        assertTrue(client.shouldOverrideUrlLoading(description, "https://shop.example/page/external"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // The static page's id travels as the Base64 of a small JSON object, here the one holding
        // id 4.
        String id = android.util.Base64.encodeToString("{\"id\":4}".getBytes(), android.util.Base64.NO_WRAP);
        // A static-pages link with that id is also overridden, but it opens the page inside the
        // app instead.
        assertTrue(client.shouldOverrideUrlLoading(description, "https://shop.example/static-pages?id=" + id));
        waitForPage(main, app.ui.StaticPageFragment.class);
        TextView title = main.findViewById(R.id.activity_main_toolbar_txt_page_title);
        // The in-app page's title is loaded from the server, so the test waits for it rather than
        // asserting it at once.
        waitFor(() -> "راهنمای آماده\u200cسازی فایل چاپ".equals(title.getText().toString()));
    }

    @Test
    public void uploadStepSendsThePickedDesignAndTakesItsSizeToTheDetailsStep() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        uploadDesign(main, wizard);
        // The upload is recorded by the server with the file's name and the product it belongs to.
        JSONObject stored = server.table("banner_uploads").getJSONObject(0);
        assertEquals("design.png", stored.getString("file_name"));
        assertEquals(4, stored.getInt("product_id"));
        // 1440 px at 72 dpi is 20 in, about 0.508 m, kept as 0.51; 720 px gives 10 in, about 0.254
        // m, kept as 0.25.
        assertEquals(0.51, wizard.getOrder().width, 0.001);
        assertEquals(0.25, wizard.getOrder().height, 0.001);
        // After the upload, Next shows with its ordinary label.
        assertEquals(View.VISIBLE, next(wizard).getVisibility());
        assertEquals("بعدی", next(wizard).getText().toString());
    }

    @Test
    public void galleryStepListsTheServersGalleriesAndPreviewPicksAnImage() {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        step(wizard).getView().findViewById(R.id.chooseFromGalleryBtn).performClick();
        // The gallery button skips straight to page 5, bypassing the upload.
        GalleryFragment gallery = waitForStep(wizard, 5, GalleryFragment.class);
        Spinner spinner = gallery.getView().findViewById(R.id.gallerySpinner);
        RecyclerView grid = gallery.getView().findViewById(R.id.galleryRecyclerview);
        // The spinner offers three entries and the grid starts with three images.
        waitFor(() -> spinner.getAdapter().getCount() == 3 && grid.getAdapter().getItemCount() == 3);
        // Choosing the third entry narrows the grid to one image and the second entry to two, so
        // the grid follows the spinner.
        spinner.setSelection(2);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        spinner.setSelection(1);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        clickRow(grid, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The preview is shown as a child dialog under the tag the app uses for it,
        // "dialog_added_cart".
        DialogFragment preview = (DialogFragment) gallery.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        assertTrue(preview instanceof ImagePreviewDialog);
        // Choosing the image in the preview goes on to the image size step, page 4, with the
        // server's path kept on the wizard.
        preview.getDialog().findViewById(R.id.chooseImageBtn).performClick();
        ImageSizeFragment sizes = waitForStep(wizard, 4, ImageSizeFragment.class);
        assertEquals("uploads/gallery/ad-1.jpg", wizard.getImage().imagePath);
        RecyclerView list = sizes.getView().findViewById(R.id.availableSizeRecyclerview);
        // The image size step lists the two sizes the server offers for that image.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void imageSizeStepFillsAndLocksThePresetSizeOnTheDetailsStep() {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        step(wizard).getView().findViewById(R.id.chooseFromGalleryBtn).performClick();
        GalleryFragment gallery = waitForStep(wizard, 5, GalleryFragment.class);
        RecyclerView grid = gallery.getView().findViewById(R.id.galleryRecyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Selecting through the fragment's own callback, with the first image of the first
        // gallery, bypasses the preview dialog.
        gallery.onImageSelected(wizard.getGalleries().get(0).getImages().get(0));
        ImageSizeFragment sizes = waitForStep(wizard, 4, ImageSizeFragment.class);
        RecyclerView list = sizes.getView().findViewById(R.id.availableSizeRecyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Picking the first preset size jumps to the details step with that size filled in.
        clickRow(list, 0);
        BannerDetailsFragment details = waitForStep(wizard, 3, BannerDetailsFragment.class);
        EditText width = details.getView().findViewById(R.id.orderWidthExt);
        EditText height = details.getView().findViewById(R.id.orderHeightExt);
        // The preset's 3 x 1 m comes through as doubles, hence "3.0" and "1.0".
        assertEquals("3.0", width.getText().toString());
        assertEquals("1.0", height.getText().toString());
        // The preset width is locked so that the user can't change the chosen size.
        assertFalse(width.isEnabled());
    }

    @Test
    public void detailsStepKeepsTheUserUntilTitleCountAndSizeAreValid() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        BannerDetailsFragment details = uploadDesign(main, wizard);
        // With everything empty the title is checked first; the checks run title, count, size, and
        // each failure shows its own toast.
        tapNext(wizard);
        assertEquals(context.getString(R.string.order_title_is_required), ShadowToast.getTextOfLatestToast());
        type(details, R.id.orderTitleExt, "بنر فروشگاه");
        // A count of 0 is rejected like a missing count.
        type(details, R.id.orderCountExt, "0");
        tapNext(wizard);
        assertEquals(context.getString(R.string.order_count_is_required), ShadowToast.getTextOfLatestToast());
        type(details, R.id.orderCountExt, "2");
        tapNext(wizard);
        // The design's derived 0.51 x 0.25 m size doesn't pass on its own here, and the pager
        // stays on page 3.
        assertEquals(context.getString(R.string.order_size_is_required), ShadowToast.getTextOfLatestToast());
        assertEquals(3, pager(wizard).getCurrentItem());
        type(details, R.id.orderWidthExt, "2");
        type(details, R.id.orderHeightExt, "1");
        tapNext(wizard);
        waitForStep(wizard, 2, ProductSource.class);
        // The typed width of 2 m replaces the derived 0.51 m on the order.
        assertEquals(2.0, wizard.getOrder().width, 0.001);
    }

    @Test
    public void backStepsBackThenLeavesTheWizardFromTheFirstStep() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        uploadDesign(main, wizard);
        // Back goes up one page at a time, so from the details step it passes through the image
        // size and gallery pages even though the upload skipped them.
        main.onBackPressed();
        waitForStep(wizard, 4, ImageSizeFragment.class);
        main.onBackPressed();
        waitForStep(wizard, 5, GalleryFragment.class);
        main.onBackPressed();
        waitForStep(wizard, 6, FileUploadFragment.class);
        main.onBackPressed();
        // Back on the first step leaves the wizard for the main page.
        waitForPage(main, MainFragment.class);
    }

    @Test
    public void optionsStepNeedsItsRequiredGroupBeforeThePrice() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        OptionsFragment options = chooseSides(wizard, fillDetails(wizard, uploadDesign(main, wizard), "2"));
        // The options step shows only the two print-type radios, and neither one is chosen yet.
        assertEquals(2, radios(options.getView()).size());
        tapNext(wizard);
        // The error names the required group that has no choice, formatted into the validation
        // message.
        assertEquals(String.format(context.getString(R.string.error_submit_order_validation), "نوع چاپ"),
                ShadowToast.getTextOfLatestToast());
        // With the group missing, the pager stays on the options step, page 1.
        assertEquals(1, pager(wizard).getCurrentItem());
        chooseQuality(options);
        tapNext(wizard);
        waitForStep(wizard, 0, PaymentFragment.class);
    }

    /** Gives product 4 a file option, "عکس نمونه" (id 30) in its own group. */
    private void addFileOption() throws Exception {
        // The option is added to the server's record for product 4, so it has to run before the
        // app loads the product.
        server.find("products", 4).getJSONObject("options").put("6", new org.json.JSONArray()
                .put(new JSONObject().put("id", 30).put("group_id", 6).put("group_name", "فایل مرجع").put("type", 8).put("title", "عکس نمونه")));
    }

    @Test
    public void optionsStepUploadsAFileOptionsFileAndItsButtonRemovesIt() throws Exception {
        selectShop();
        addFileOption();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        OptionsFragment options = chooseSides(wizard, fillDetails(wizard, uploadDesign(main, wizard), "2"));
        // Tapping the file option's title opens the same gallery picker used by the upload step.
        tap(options, "عکس نمونه");
        main.findViewById(R.id.chooseFromGallery).performClick();
        // This returns the design.png written earlier by uploadDesign in the same test.
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "design.png"))));
        // After upload the option shows the file's name followed by the selected-and-uploaded
        // label.
        waitFor(() -> texts(options.getView()).contains("design.png : " + context.getString(R.string.selected_uploaded)));
        tap(options, context.getString(R.string.remove_file));
        waitFor(() -> !texts(options.getView()).toString().contains("design.png"));
        // Removing the file also deletes it on the server, leaving the option-files table empty.
        assertEquals(0, server.table("banner_option_files").length());
    }

    private static void tap(Fragment step, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Views are matched by their text, and the first match is clicked; with no match get(0)
        // throws and the test fails.
        step.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void paymentStepShowsTheOrdersSummaryAndTheServersPrice() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        PaymentFragment payment = toPayment(main, wizard);
        View view = payment.getView();
        // print 150000 x 2 x 1 x 2; the roll's unused 2.2 m in 2 columns; white 20000 x 2 m x 2;
        // 3 punches x 3000 x 2; high quality 20% of the print.
        assertEquals(price(600000), ((TextView) view.findViewById(R.id.printPriceTxt)).getText().toString());
        // 1320000 is 150000 x 2.2 x 2 x 2, the unused roll priced like print for both banners.
        assertEquals(price(1320000), ((TextView) view.findViewById(R.id.uselessPriceTxt)).getText().toString());
        assertEquals(price(80000 + 18000 + 120000), ((TextView) view.findViewById(R.id.optionPriceTxt)).getText().toString());
        // The total is 600000 + 1320000 + 218000 for options = 2138000.
        assertEquals(price(2138000), ((TextView) view.findViewById(R.id.totalPriceTxt)).getText().toString());
        // The deposit is 30% of the total: 2138000 x 0.3 = 641400.
        assertEquals(price(641400), ((TextView) view.findViewById(R.id.depositAmountPriceTxt)).getText().toString());
        RecyclerView rows = view.findViewById(R.id.orderDetailsRecyclerview);
        // The rows come 300 ms after the step shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // An exact 1080 x 1920 measure and layout makes the list bind its rows, so their texts can
        // be read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        List<String> shown = texts(rows);
        // The rows come as label then value pairs: size, count, quality, white margin and punches.
        assertEquals(List.of("ابعاد", "2.0 در 1.0 متر", "تعداد", "2", "با کیفیت بالا", "با کیفیت بالا", "سفیدی", "1 طرف ",
                "پانچ", "1 طرف "), shown);
        // The payment step's button asks a logged-out user to log in first.
        assertEquals("ورود", next(wizard).getText().toString());
    }

    @Test
    public void priceRefusedByTheServerIsShownAndKeepsTheOptionsStep() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        // A 7 m width is refused by the server while pricing, with its message shown as a toast.
        OptionsFragment options = chooseSides(wizard, fillDetails(wizard, uploadDesign(main, wizard), "7"));
        chooseQuality(options);
        tapNext(wizard);
        waitFor(() -> "عرض هر ستون از عرض رول بیشتر است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pager(wizard).getCurrentItem());
        // The refused price still hides the loader, so the user isn't left on a spinner.
        assertEquals(View.GONE, wizard.getView().findViewById(R.id.component_loader_container).getVisibility());
    }

    @Test
    public void addToCartStoresTheOrderWithItsDesignInTheUsersCart() throws Exception {
        // Logging in before the activity starts makes the payment step offer add-to-cart straight
        // away.
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        toPayment(main, wizard);
        assertEquals("افزودن به سبد خرید", next(wizard).getText().toString());
        int before = server.table("cart_items").length();
        tapNext(wizard);
        waitFor(() -> wizard.getChildFragmentManager().findFragmentByTag("dialog_added_cart") instanceof CartAddDialog);
        // Exactly one new cart row is stored, read at the old length as its index.
        assertEquals(before + 1, server.table("cart_items").length());
        JSONObject item = server.table("cart_items").getJSONObject(before);
        assertEquals(4, item.getInt("product_id"));
        assertEquals(1, item.getInt("user_id"));
        assertEquals(2, item.getInt("count"));
        // The stored price and deposit match the amounts shown on the payment step, within half a
        // unit.
        assertEquals(2138000, item.getDouble("price"), 0.5);
        assertEquals(641400, item.getDouble("deposit"), 0.5);
        // The design's file name is kept under key "1" of the item's files.
        assertEquals("design.png", item.getJSONObject("files").getString("1"));
        assertEquals("بنر فروشگاه", item.getString("title"));
        View cart = main.findViewById(R.id.containerCart);
        // The cart badge updates to the new item count.
        waitFor(() -> texts(cart).contains(String.valueOf(before + 1)));
        // "Continue ordering" starts a new order on the first step.
        DialogFragment added = (DialogFragment) wizard.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        // The accept button clears the order and returns the wizard to its first step, with Next
        // hidden again.
        added.getDialog().findViewById(R.id.acceptBtn).performClick();
        waitForStep(wizard, 6, FileUploadFragment.class);
        assertEquals(View.GONE, next(wizard).getVisibility());
    }

    @Test
    public void addToCartWhenLoggedOutAsksToLogInThenPricesTheOrderForTheUser() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        toPayment(main, wizard);
        tapNext(wizard);
        // Logged out, add-to-cart opens the login dialog instead of adding.
        DialogFragment dialog = (DialogFragment) wizard.getChildFragmentManager().findFragmentByTag("dialog_login");
        assertTrue(dialog instanceof LoginRegisterDialog);
        // The root view is used to reach the dialog's other fields from its username field.
        View form = dialog.getDialog().findViewById(R.id.frg_login_txt_username).getRootView();
        ((EditText) form.findViewById(R.id.frg_login_txt_username)).setText("ali");
        ((EditText) form.findViewById(R.id.frg_login_txt_password)).setText("1234");
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        // After login the button switches to add-to-cart without the user pressing it again.
        waitFor(() -> "افزودن به سبد خرید".equals(next(wizard).getText().toString()));
        // Logging in also stores the user's address data locally.
        assertNotNull(app.product2.AddressRepository.load(context));
        waitForStep(wizard, 0, PaymentFragment.class);
    }

    @Test
    public void viewingTheCartFromTheAddedDialogLeavesTheOrderAsItWas() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        toPayment(main, wizard);
        tapNext(wizard);
        waitFor(() -> wizard.getChildFragmentManager().findFragmentByTag("dialog_added_cart") instanceof CartAddDialog);
        DialogFragment added = (DialogFragment) wizard.getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        // The cancel button leads to the cart, leaving the wizard's fragment and order untouched.
        added.getDialog().findViewById(R.id.cancelBtn).performClick();
        waitForPage(main, MainFragment.class);
        // Not cleared as "continue ordering" clears it.
        assertEquals(2.0, wizard.getOrder().width, 0.001);
    }

    private void assertFailureShown(ProductDetailFragment wizard) {
        // Any toast counts as the failure message, and the loader must be gone by then.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, wizard.getView().findViewById(R.id.component_loader_container).getVisibility());
        // The toast is reset so that a later call waits for a fresh failure instead of passing on
        // this one.
        ShadowToast.reset();
    }

    @Test
    public void aProductTheServerRefusesOrNeverSendsHidesTheLoaderAndShowsTheMessage() {
        selectShop();
        ActivityMain main = startMain();
        ShadowToast.reset();
        // Product 99 is refused by the server while its page still opens.
        main.openProductBanner(99);
        ProductDetailFragment refused = waitForPage(main, ProductDetailFragment.class);
        assertFailureShown(refused);
        main.onBackPressed();
        // Waiting until the page has changed makes sure the next open creates a new wizard rather
        // than finding this one.
        waitFor(() -> page(main) != refused);
        // With the server stopped, even product 4 fails to load.
        server.stop();
        main.openProductBanner(4);
        assertFailureShown(waitForPage(main, ProductDetailFragment.class));
    }

    @Test
    public void failedTransfersOnTheFirstStepsHideTheLoaderAndShowTheirMessage() throws Exception {
        selectShop();
        // No galleries: none is kept from the first load, so the gallery step asks again.
        server.data.put("banner_galleries", new org.json.JSONArray());
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        File design = new File(context.getCacheDir(), "design.png");
        ImageIO.write(new BufferedImage(1440, 720, BufferedImage.TYPE_INT_RGB), "png", design);
        // The server is stopped only after the wizard opened, so only the later transfers fail.
        server.stop();
        ShadowToast.reset();
        step(wizard).getView().findViewById(R.id.chooseFileBtn).performClick();
        main.findViewById(R.id.chooseFromGallery).performClick();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(design)));
        // The design upload fails with a message, and the loader is hidden.
        assertFailureShown(wizard);
        // With no galleries cached from the first load, the gallery step requests them again, and
        // that fails too.
        step(wizard).getView().findViewById(R.id.chooseFromGalleryBtn).performClick();
        assertFailureShown(wizard);
    }

    @Test
    public void failedTransfersOnTheOptionsStepDropTheFileAndKeepTheStep() throws Exception {
        selectShop();
        addFileOption();
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        OptionsFragment options = chooseSides(wizard, fillDetails(wizard, uploadDesign(main, wizard), "2"));
        chooseQuality(options);
        server.stop();
        ShadowToast.reset();
        tap(options, "عکس نمونه");
        main.findViewById(R.id.chooseFromGallery).performClick();
        shadowOf(main).receiveResult(nextStarted(main).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "design.png"))));
        assertFailureShown(wizard);
        // The failed option upload leaves no file name on the option.
        assertFalse(texts(options.getView()).toString().contains("design.png"));
        // A plain click is used because assertFailureShown has just reset the toast.
        next(wizard).performClick();
        assertFailureShown(wizard);
        // The failed price request keeps the user on the options step.
        assertEquals(1, pager(wizard).getCurrentItem());
    }

    @Test
    public void aFailedAddToCartHidesTheLoaderAndShowsItsMessage() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        ProductDetailFragment wizard = openWizard(main);
        toPayment(main, wizard);
        server.stop();
        tapNext(wizard);
        assertFailureShown(wizard);
        // A failed add-to-cart never shows the added dialog.
        assertEquals(null, wizard.getChildFragmentManager().findFragmentByTag("dialog_added_cart"));
    }
}
