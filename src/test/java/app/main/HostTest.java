/*
 * Drives ActivitySearchCompany and ActivityMain against the StubServer, with each test starting
 * from shop selection or login through AppTestCase's helpers. The tests cover choosing a shop and
 * reaching the home page, and the drawer's items for logged-out and logged-in users. They also
 * check the notification and cart badges, the order in which back closes things, and picked files
 * and photos reaching a screen's callback. Last come the payment return links that toast and open
 * pages, and the notification extra together with the alert for a denied storage permission.
 */
package app.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.fragment.ContactUsFragment;
import app.fragment.MainFragment;
import app.fragment.NotificationFragment;
import app.product2.AppConfig;
import callback.ResponseCallback;
import cart.CartFragment;
import image.ImageReader;
import model.ApiResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host activity's own jobs: start, drawer, badges, back, picking and the return links. */
public class HostTest extends AppTestCase {

    @Test
    public void startListsShopsAndSelectingOneOpensHome() {
        // No shop is selected in this test, so it starts from the search screen itself.
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
        RecyclerView shops = search.findViewById(R.id.activity_search_company_recycle);
        // Polls until the adapter is set and holds more than one row, so the server's list is
        // shown before a row is tapped.
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() > 1);
        clickRow(shops, 0);
        // Tapping a row starts ActivityMain; the started intent is captured so the next activity
        // can be built from it.
        Intent next = nextActivity(search);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppConfig.load(context));

        // Building with the captured intent hands the activity whatever the search screen put into
        // it.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        waitForPage(main, MainFragment.class);
        assertNotNull(main.findViewById(R.id.activity_main_toolbar));
        assertFalse(AppConfig.load(context).companyName.isEmpty());
    }

    @Test
    public void drawerShowsItemsByLoginStateAndOpensTheirPages() {
        selectShop();
        ActivityMain main = startMain();
        // The shop's logo comes from the server.
        waitForImage(main.findViewById(R.id.drawer_img_company));
        DrawerLayout drawer = main.findViewById(R.id.activity_main_drawer);
        // The menu icon opens the drawer on the right, and the slide only completes once settle
        // steps it.
        main.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // Logged out: login is shown, while logout and the cart are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.containerCart).getVisibility());
        main.findViewById(R.id.drawer_rl_container_drawer_item_contact_us).performClick();
        waitForPage(main, ContactUsFragment.class);

        // Changing shop opens the search screen and clears the stored shop, so AppConfig.load
        // returns null.
        main.findViewById(R.id.drawer_rl_container_drawer_item_change_company).performClick();
        assertEquals(ActivitySearchCompany.class.getName(),
                nextActivity(main).getComponent().getClassName());
        assertNull(AppConfig.load(context));

        // login selects the shop again, so a fresh ActivityMain starts with both a shop and a
        // user.
        login("ali", "1234");
        ActivityMain loggedIn = startMain();
        assertEquals(View.GONE, loggedIn.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
        assertEquals(View.GONE, loggedIn.findViewById(R.id.drawer_rl_container_drawer_item_change_company).getVisibility());
    }

    @Test
    public void badgesShowTheServersCountsAndOpenTheirPages() {
        login("ali", "1234");
        ActivityMain main = startMain();
        View notifications = main.findViewById(R.id.activity_main_toolbar_fl_container_notification);
        // The badge stays hidden until the server's count arrives, so it is polled rather than
        // checked once.
        waitFor(() -> notifications.getVisibility() == View.VISIBLE);
        assertFalse(texts(notifications).isEmpty());
        View cart = main.findViewById(R.id.containerCart);
        // The cart count also comes from a reply, so the wait polls until its texts include 2.
        waitFor(() -> texts(cart).contains("2"));
        notifications.performClick();
        waitForPage(main, NotificationFragment.class);
        cart.performClick();
        waitForPage(main, CartFragment.class);
    }

    @Test
    public void backClosesDrawerThenChooserThenPops() {
        selectShop();
        ActivityMain main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.activity_main_drawer);
        // Opening a page first leaves something for the last back press to pop.
        main.openContactUs();
        waitForPage(main, ContactUsFragment.class);
        main.toggleDrawer();
        settle(drawer);
        // The first back only closes the open drawer and leaves the page in place.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        main.showImageChooser(false, new ResponseCallback() {
        }, "");
        // The second back hides the chooser and still keeps ContactUsFragment shown.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.imageChooser).getVisibility());
        assertTrue(page(main) instanceof ContactUsFragment);
        // The third back pops to the home page, and the host then reports currentPage as 1.
        main.onBackPressed();
        waitForPage(main, MainFragment.class);
        assertEquals(1, main.currentPage);
    }

    @Test
    public void pickedFilesAndPhotosReachTheScreensCallback() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        List<Object> picked = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                picked.add(response.data);
            }
        };
        // true asks for multiple selection, which shows up as EXTRA_ALLOW_MULTIPLE on the wrapped
        // request.
        main.showImageChooser(true, callback, "");
        main.findViewById(R.id.chooseFromGallery).performClick();
        // The gallery tap starts a chooser whose EXTRA_INTENT carries the actual request;
        // permission requests started before it are skipped.
        Intent chooser = nextStarted(main).intent;
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent().setData(Uri.parse("content://picked/1"));
        // The result is delivered against the chooser intent, and the callback receives that same
        // Intent as response.data.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, result);
        assertEquals(result, picked.get(0));

        main.showImageChooser(false, callback, "");
        main.findViewById(R.id.chooseFromCamera).performClick();
        chooser = nextStarted(main).intent;
        request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // A 40 by 40 JPEG is written into the last listed file of the image directory, so the
        // camera result has a real photo to read.
        File[] photos = new File(new ImageReader(main).getImageDirectory()).listFiles();
        try (FileOutputStream out = new FileOutputStream(photos[photos.length - 1])) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent, so the photo reaches the callback as a file Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file", ((Uri) picked.get(1)).getScheme());
    }

    @Test
    public void paymentReturnLinksShowTheirMessageAndOpenTheirPage() {
        login("ali", "1234");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        waitForPage(main, MainFragment.class);
        // Each row holds the path after the payment prefix, then the name of the string expected
        // as a toast or null, then the simple class name of the page expected to open or null.
        String[][] links = {
                {"charge?status=true", "alert_charge_done", null},
                {"charge?status=false", "alert_charge_failed", null},
                {"pay-order?status=true&order_id=101", null, "OrderDetailFragment"},
                {"pay-order?status=false", "alert_order_payment_failed", null},
                {"cart-payment?status=true&id=1", "alert_order_payment_success", "CartDetailsFragment"},
                {"cart-payment?status=false", "alert_order_payment_failed", null},
                {"send-cart?status=true", "alert_order_send_cart_success", "SendOrdersFragment"},
                {"send-cart?status=false", "alert_order_send_cart_canceled", null},
        };
        for (String[] link : links) {
            // Resetting first makes the latest toast belong to this link.
            ShadowToast.reset();
            // newIntent delivers the link to the running activity as a fresh VIEW intent.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("afiat://payment/" + link[0])));
            if (link[1] != null) {
                // Resource names are looked up at run time so the table can hold them as plain
                // strings.
                int id = main.getResources().getIdentifier(link[1], "string", main.getPackageName());
                // The link is used as the assertion message, so a failure names its row.
                assertEquals(link[0], main.getString(id), ShadowToast.getTextOfLatestToast());
            }
            if (link[2] != null) {
                // Opening a page may wait on a reply, so this polls instead of checking once.
                waitFor(() -> page(main).getClass().getSimpleName().equals(link[2]));
            }
        }
    }

    @Test
    public void notificationExtraOpensNotificationsAndADeniedPermissionAlerts() {
        login("ali", "1234");
        // The go_to_notification extra makes the host open notifications as its first page.
        Intent intent = new Intent(context, ActivityMain.class).putExtra("go_to_notification", true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        waitForPage(main, NotificationFragment.class);
        // A denied storage request is passed straight to the callback, and the host answers with a
        // dialog whose message is alert_please_allow_access.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.alert_please_allow_access), message.getText().toString());
    }
}
