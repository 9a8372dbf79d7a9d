package cart;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.main.AppTestCase;
import stubserver.StubServer;
import util.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cart, checkout with its bank payment, and the cart history, driven through their screens. */
public class CartJobsTest extends AppTestCase {

    /** The stand-in's live table; StubServer keeps its state package-private. */
    private JSONArray table(String name) {
        try {
            Field data = StubServer.class.getDeclaredField("data");
            data.setAccessible(true);
            return ((JSONObject) data.get(server)).getJSONArray(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject row(String name, int id) {
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optInt("id") == id) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private String price(double amount) {
        return UiUtils.formatPrice(context, amount, true);
    }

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
        waitFor(() -> row("cart_items", 2).optInt("quantity") == 3);
        waitFor(() -> texts(cart.getView()).toString().contains(price(810000)));
        assertEquals(360000, row("cart_items", 2).getDouble("price"), 0);

        // A count below one is refused on the spot.
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMinusBtn).performClick();
        assertEquals(context.getString(R.string.countCannotBeLessThenOne), ShadowToast.getTextOfLatestToast());
        assertEquals(1, row("cart_items", 1).getInt("quantity"));
    }

    @Test
    public void removingAnItemAfterConfirmLowersTheToolbarCount() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        View badge = main.findViewById(R.id.containerCart);
        waitFor(() -> texts(badge).contains("2"));
        CartFragment cart = openCart(main);
        RecyclerView items = cart.getView().findViewById(R.id.cartItemRecyclerView);
        clickRow(items, 0);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemRemoveBtn).performClick();
        waitFor(() -> cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item") != null);
        DialogFragment dialog = (DialogFragment) cart.getChildFragmentManager().findFragmentByTag("dialog_remove_item");
        View dialogView = dialog.getDialog().findViewById(R.id.acceptBtn).getRootView();
        assertTrue(texts(dialogView).toString().contains("کارت ویزیت سلفون مات"));
        dialogView.findViewById(R.id.acceptBtn).performClick();

        waitFor(() -> items.getAdapter().getItemCount() == 1);
        assertNull(row("cart_items", 1));
        settle(badge);
        assertEquals(1, main.cartCount);
        assertTrue(texts(badge).toString(), texts(badge).contains("1"));
    }
}
