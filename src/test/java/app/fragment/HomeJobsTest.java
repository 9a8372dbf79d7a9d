/*
 * Robolectric tests that drive ActivityMain through the home screen, category pages, the fast
 * category chain, the price list, dynamic lists, content pages, contact details and notifications,
 * all against the test server. Each test first picks a shop or logs in, then starts the host and
 * waits for a page fragment with waitForPage. It then reads that page's views by id, checking
 * texts, visibility and the next page each click opens. Several tests edit server tables partway
 * through to prove a page refreshes, or that a cached page does not ask again. Others stop the
 * server or reorder the HTTP dispatcher's queue to check failure handling and reply-order
 * independence.
 */
package app.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.main.AppTestCase;
import app.ui.ArticlesFragment;
import app.ui.NewsFragment;
import app.ui.StaticPageFragment;
import app.ui.TemplatesFragment;
import listing.DynamicListFragment;
import listing.PriceListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of home, categories, content pages, contact us and notifications, through the host's screens. */
public class HomeJobsTest extends AppTestCase {

    /**
     * Static fields keep sliders, home data, tabs and categories beyond one fragment instance, and
     * so across tests in the same JVM. Without this reset, one test's loaded data would leak into
     * the next, and server edits made before a home opens would not show.
     */
    @Before
    public void clearCaches() {
        MainFragment.sliders = null;
        MainFragment.homeData = null;
        MainFragment.tabs = null;
        MainFragment.categories = null;
        CategoryListFragment.cachedCategories = null;
    }

    /** The stand-in's live table. */
    private org.json.JSONArray table(String name) throws Exception {
        // The tests change this array directly (put, remove), and later replies reflect those
        // changes. That is how a test adds a product or drops a slide partway through.
        return server.table(name);
    }


    /**
     * Pages set this toolbar title when they open, so tests use it to tell which category or
     * content page is showing when the fragment class alone cannot.
     */
    private static String title(ActivityMain main) {
        return ((android.widget.TextView) main.findViewById(R.id.activity_main_toolbar_txt_page_title)).getText().toString();
    }

    /**
     * Clicks the drawer item's view by id without opening the drawer first; its click listener
     * does the navigation.
     */
    private static void drawer(ActivityMain main, int item) {
        main.findViewById(item).performClick();
    }

    @Test
    public void homeShowsSlidesTabsAndCategorySectionsAndKeepsThemForTheNextVisit() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        MainFragment home = waitForPage(main, MainFragment.class);
        ViewPager slider = home.getView().findViewById(R.id.frg_main_vp);
        RecyclerView tabs = home.getView().findViewById(R.id.frg_main_rv_static_pages);
        LinearLayout sections = home.getView().findViewById(R.id.frg_main_ll_container);
        // The slider, tab strip and category sections each fill in as their data arrives, so all
        // three are awaited before anything is counted.
        waitFor(() -> slider.getAdapter() != null && tabs.getAdapter() != null && sections.getChildCount() > 0);

        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.getView().findViewById(R.id.frg_main_vp_indicator)).getChildCount());
        // A RecyclerView binds no rows until it is measured and laid out, so texts would see
        // nothing without this.
        layOut(tabs);
        assertEquals(List.of(main.getString(R.string.articles), main.getString(R.string.news),
                main.getString(R.string.templates), "درباره ما", "قوانین و مقررات", "پرفروش‌ها"), texts(tabs));
        // One section per category: its title, then its subcategories and products.
        assertEquals(4, sections.getChildCount());
        layOut(sections);
        assertEquals(List.of("چاپ دیجیتال", "کارت ویزیت", "بنر و فلکس", "بنر ۴۴۰ گرم", "بنر سفارشی مرحله‌ای"), texts(sections));

        // A slide shows its image from the server; one of type 3 opens its category.
        layOut(slider);
        // Each slide is a child fragment of the home, in slider order, so index 0 is the first
        // slide and index 1 the second.
        View slide = home.getChildFragmentManager().getFragments().get(0).getView();
        waitForImage(slide.findViewById(R.id.frg_item_slide_show_img));
        slide.performClick();
        waitForPage(main, CategoryFragment.class);
        assertEquals("کارت ویزیت با تحویل فوری", title(main));
        // One of type 4 opens the fast categories preset to its category.
        main.onBackPressed();
        // Going back rebuilds the home's view, so the slider is looked up again on the new
        // instance rather than through the old reference.
        MainFragment back = waitForPage(main, MainFragment.class);
        layOut(back.getView().findViewById(R.id.frg_main_vp));
        back.getChildFragmentManager().getFragments().get(1).getView().performClick();
        waitForPage(main, ProductCategoryFastFragment.class);
        // The wizard product's tile opens the wizard.
        main.onBackPressed();
        MainFragment last = waitForPage(main, MainFragment.class);
        // The container holds a title then a list for each of the two categories, so child 3 is
        // the second category's list; row 1 there is the wizard product.
        clickRow((RecyclerView) ((LinearLayout) last.getView().findViewById(R.id.frg_main_ll_container)).getChildAt(3), 1);
        waitForPage(main, app.product.ProductDetailFragment.class);

        // The next home uses the kept slides, tabs and categories without asking again.
        table("sliders").remove(0);
        table("categories").remove(0);
        ActivityMain again = startMain();
        MainFragment home2 = waitForPage(again, MainFragment.class);
        ViewPager slider2 = home2.getView().findViewById(R.id.frg_main_vp);
        assertEquals(2, slider2.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) home2.getView().findViewById(R.id.frg_main_ll_container)).getChildCount());
    }

    @Test
    public void homeTabsOpenArticlesNewsTemplatesPagesAndLists() {
        selectShop();
        ActivityMain main = startMain();
        MainFragment home = waitForPage(main, MainFragment.class);
        // The order follows the tab strip asserted in the first test: three fixed content tabs,
        // two static pages, then one dynamic list.
        Class<?>[] opens = {ArticlesFragment.class, NewsFragment.class, TemplatesFragment.class,
                StaticPageFragment.class, StaticPageFragment.class, DynamicListFragment.class};
        for (int i = 0; i < opens.length; i++) {
            // The strip is looked up on every pass because each back press rebuilds the home's
            // view, leaving the previous strip detached.
            RecyclerView strip = home.getView().findViewById(R.id.frg_main_rv_static_pages);
            waitFor(() -> strip.getAdapter() != null);
            clickRow(strip, i);
            // The array is typed Class<?> so it can hold mixed page classes; the cast narrows it
            // for waitForPage.
            waitForPage(main, (Class<? extends androidx.fragment.app.Fragment>) opens[i]);
            main.onBackPressed();
            home = waitForPage(main, MainFragment.class);
        }
    }

    @Test
    public void categoryPageShowsChildrenAndProductsRefreshesAndSaysWhenEmpty() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        // Category 1 is a top-level category whose grid holds a single subcategory tile before the
        // server is changed.
        main.openProductCategory(1, "چاپ دیجیتال");
        CategoryFragment page = waitForPage(main, CategoryFragment.class);
        RecyclerView grid = page.getView().findViewById(R.id.frg_product_category_recycle);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("چاپ دیجیتال", title(main));
        layOut(grid);
        assertEquals(List.of("کارت ویزیت"), texts(grid));
        // 360dp wide, 110dp a tile: three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.noItemTxt).getVisibility());

        // A product added on the server shows after a refresh.
        table("products").put(new JSONObject().put("id", 50).put("company_id", 1).put("category_id", 1)
                .put("name", "کارت دعوت").put("price", 700));
        refresh(page.getView().findViewById(R.id.frg_product_category_swipe_refresh));
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // A tile of a subcategory opens its page; an empty category says so.
        clickRow(grid, 0);
        // The current page is already a CategoryFragment, so the wait looks for a different
        // instance with a built view.
        waitFor(() -> page(main) != page && page(main) instanceof CategoryFragment && page(main).getView() != null);
        // Category 60 has parent 0 and neither children nor products, which is exactly the case
        // where the page shows its empty message.
        table("categories").put(new JSONObject().put("id", 60).put("company_id", 1).put("parent_id", 0)
                .put("title", "خالی").put("order", 9));
        main.openProductCategory(60, "خالی");
        // Waiting on the title rather than the class, because a CategoryFragment is already on
        // screen and would satisfy a class check at once.
        CategoryFragment empty = (CategoryFragment) waitForTitle(main, "خالی");
        waitFor(() -> empty.getView().findViewById(R.id.noItemTxt).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the showing page only once it has a view and the toolbar shows the given title,
     * which tells apart two pages of the same class.
     */
    private static androidx.fragment.app.Fragment waitForTitle(ActivityMain main, String title) {
        waitFor(() -> page(main) != null && page(main).getView() != null && title.equals(title(main)));
        return page(main);
    }


    @Test
    public void categoryListFromTheDrawerOpensACategory() {
        selectShop();
        ActivityMain main = startMain();
        drawer(main, R.id.drawer_rl_container_drawer_item_categories);
        CategoryListFragment list = waitForPage(main, CategoryListFragment.class);
        RecyclerView grid = list.getView().findViewById(R.id.frg_grid_list_recycle);
        waitFor(() -> grid.getAdapter() != null);
        layOut(grid);
        // The drawer's category list shows only the two top-level categories; row 1 is the second
        // of them.
        assertEquals(List.of("چاپ دیجیتال", "بنر و فلکس"), texts(grid));
        clickRow(grid, 1);
        waitForPage(main, CategoryFragment.class);
        assertEquals("بنر و فلکس", title(main));
    }

    @Test
    public void fastCategoriesDrillDownToAProductAndOpenIt() {
        selectShop();
        ActivityMain main = startMain();
        drawer(main, R.id.drawer_rl_container_drawer_item_categories_fast);
        ProductCategoryFastFragment fast = waitForPage(main, ProductCategoryFastFragment.class);
        LinearLayout chain = fast.getView().findViewById(R.id.frg_product_category_fast_container);
        View button = fast.getView().findViewById(R.id.frg_product_category_fast_btn);
        // The chain starts with a single spinner for the root level; a spinner is added for each
        // further level as its reply comes in.
        waitFor(() -> chain.getChildCount() == 1);
        Spinner root = (Spinner) chain.getChildAt(0);
        assertEquals(3, root.getAdapter().getCount());
        // Lets the root's request finish so that no pending reply rebuilds the chain after the
        // selection below.
        waitForReplies();
        // Laying the chain out by hand can report a pick twice, so each level's spinner is the last one.
        root.setSelection(1);
        layOut(chain);
        waitFor(() -> chain.getChildCount() >= 2);
        waitForReplies();
        Spinner second = (Spinner) chain.getChildAt(chain.getChildCount() - 1);
        second.setSelection(1);
        layOut(chain);
        waitFor(() -> chain.getChildCount() >= 3);
        waitForReplies();
        Spinner products = (Spinner) chain.getChildAt(chain.getChildCount() - 1);
        // Until a product is picked in the last spinner, the order button stays hidden.
        assertEquals(View.GONE, button.getVisibility());
        products.setSelection(1);
        layOut(chain);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitForPage(main, ProductOrderFragment.class);
    }

    @Test
    public void fastCategoriesPresetFromACategoryPath() {
        selectShop();
        ActivityMain main = startMain();
        // Opening preset to category 2 makes the page request that category's path and pick each
        // level itself, with no user selections.
        main.openFastCategoriesFiltered(2, "کارت ویزیت");
        ProductCategoryFastFragment fast = waitForPage(main, ProductCategoryFastFragment.class);
        LinearLayout chain = fast.getView().findViewById(R.id.frg_product_category_fast_container);
        waitFor(() -> chain.getChildCount() == 3);
        layOut(chain);
        // Running the main looper's pending tasks lets posted selection callbacks settle before
        // the picks are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each level's spinner comes in as its reply arrives: the root with its category picked, the
        // picked category's with its child picked, the last one with its products and nothing picked.
        List<Long> picked = new java.util.ArrayList<>();
        for (int i = 0; i < chain.getChildCount(); i++) {
            picked.add(((Spinner) chain.getChildAt(i)).getSelectedItemId());
        }
        // Sorting compares the set of picks, so the assertion holds whichever order the spinners
        // were added in.
        picked.sort(null);
        assertEquals(List.of(0L, 1L, 2L), picked);
    }

    @Test
    public void priceListShowsEachCategorysProductsWithPrices() {
        selectShop();
        ActivityMain main = startMain();
        drawer(main, R.id.drawer_rl_container_drawer_item_price_list);
        PriceListFragment prices = waitForPage(main, PriceListFragment.class);
        View list = prices.getView().findViewById(R.id.frg_price_list_ll_container);
        waitFor(() -> !texts(list).isEmpty());
        // Each category title is followed by its products, every one shown with its formatted
        // price and its unit.
        assertEquals(List.of("کارت ویزیت", "کارت ویزیت سلفون مات: 450 تومان برای هر عدد", "بنر و فلکس",
                "بنر ۴۴۰ گرم: 120,000 تومان برای هر متر مربع", "بنر سفارشی مرحله‌ای: 150,000 تومان برای هر متر مربع"), texts(list));
    }

    @Test
    public void dynamicListShowsThePagesProductsAndOpensOne() {
        selectShop();
        ActivityMain main = startMain();
        // Page 8 is the same dynamic list the home's last tab opens.
        main.openDynamicList(new app.model.DynamicPage(8, "پرفروش‌ها"));
        DynamicListFragment page = waitForPage(main, DynamicListFragment.class);
        RecyclerView grid = page.getView().findViewById(R.id.frg_grid_list_recycle);
        waitFor(() -> grid.getAdapter() != null);
        layOut(grid);
        assertEquals(List.of("کارت ویزیت سلفون مات", "بنر ۴۴۰ گرم"), texts(grid));
        assertEquals("پرفروش‌ها", title(main));
        clickRow(grid, 0);
        waitForPage(main, ProductOrderFragment.class);
    }

    @Test
    public void dynamicListOfAMissingPageShowsTheServersMessage() {
        selectShop();
        ActivityMain main = startMain();
        // No page on the server has id 99; the server's error message arrives as a toast while the
        // list stays empty.
        main.openDynamicList(new app.model.DynamicPage(99, "ناموجود"));
        waitForPage(main, DynamicListFragment.class);
        waitFor(() -> "صفحه مورد نظر یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void articlesListOpensAPageWhoseLinksRouteInsideTheApp() {
        selectShop();
        ActivityMain main = startMain();
        main.openArticlePage();
        ArticlesFragment articles = waitForPage(main, ArticlesFragment.class);
        RecyclerView list = articles.getView().findViewById(R.id.recyclerView);
        // The adapter exists before its data arrives, so the wait is on the item count, not on the
        // adapter itself.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        assertTrue(texts(list).contains("راهنمای آماده‌سازی فایل چاپ"));
        clickRow(list, 0);
        StaticPageFragment page = waitForPage(main, StaticPageFragment.class);
        assertEquals("راهنمای آماده‌سازی فایل چاپ", title(main));
        WebView web = page.getView().findViewById(R.id.frg_static_page_web_view);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // static-pages?id= carries the page id in Base64 ({"id":2}).
        assertTrue(client.shouldOverrideUrlLoading(web, "http://negar.example/static-pages?id=eyJpZCI6Mn0="));
        waitForTitle(main, "قوانین و مقررات");
        page = (StaticPageFragment) page(main);
        web = page.getView().findViewById(R.id.frg_static_page_web_view);
        // A product-item-link URL carries a plain product id and opens that product's order form
        // rather than a page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://negar.example/product-item-link?id=1");
        waitForPage(main, ProductOrderFragment.class);
    }

    @Test
    public void newsAndTemplatesListFromTheServerAndATemplateOffersItsDownload() {
        selectShop();
        ActivityMain main = startMain();
        main.openNewsPage();
        NewsFragment news = waitForPage(main, NewsFragment.class);
        RecyclerView newsList = news.getView().findViewById(R.id.recyclerView);
        waitFor(() -> newsList.getAdapter().getItemCount() == 1);
        layOut(newsList);
        assertTrue(texts(newsList).contains("ساعت کاری نوروز"));

        main.openTemplatePage();
        TemplatesFragment templates = waitForPage(main, TemplatesFragment.class);
        RecyclerView list = templates.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        // The template row's download button hands the file's URL to an outside viewer rather than
        // fetching it in the app.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.item_template_btn_download).performClick();
        Intent download = nextViewIntent(main);
        assertTrue(download.getDataString(), download.getDataString().endsWith("/uploads/templates/business-card.zip"));
    }

    /**
     * Takes the next activity launch Robolectric recorded; checking ACTION_VIEW shows that the
     * link left the app for a viewer.
     */
    private static Intent nextViewIntent(ActivityMain main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }

    @Test
    public void staticPageByIdShowsItsContent() {
        selectShop();
        ActivityMain main = startMain();
        main.openStaticPageById(1);
        waitForTitle(main, "درباره ما");
    }

    @Test
    public void contactUsShowsTheShopsDetailsAndOnlyTheSocialLinksItHas() {
        selectShop();
        ActivityMain main = startMain();
        drawer(main, R.id.drawer_rl_container_drawer_item_contact_us);
        ContactUsFragment contact = waitForPage(main, ContactUsFragment.class);
        View root = contact.getView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("تهران، خیابان انقلاب، کوچه فخر رازی، پلاک ۱۲"));
        assertTrue(shown.contains("02166412345"));
        assertTrue(shown.contains("info@negar-print.example"));
        // Social icons whose links the shop lacks are hidden; only the one it has stays visible
        // and opens its profile when clicked.
        assertEquals(View.GONE, root.findViewById(R.id.frg_contact_us_img_social_facebook).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.frg_contact_us_img_social_twitter).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.frg_contact_us_img_social_linkedin).getVisibility());
        View instagram = root.findViewById(R.id.frg_contact_us_img_social_instagram);
        assertEquals(View.VISIBLE, instagram.getVisibility());
        instagram.performClick();
        assertEquals("http://instagram.com/negar.print", nextViewIntent(main).getDataString());
    }

    @Test
    public void notificationsListTheUsersAndDeleteAllEmptiesListAndBadge() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        View badge = main.findViewById(R.id.activity_main_toolbar_fl_container_notification);
        // The toolbar badge appears once the logged-in user's notification count has arrived.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(texts(badge).contains("2"));
        badge.performClick();
        NotificationFragment page = waitForPage(main, NotificationFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.frg_notification_recycle);
        waitFor(() -> list.getAdapter() != null);
        layOut(list);
        List<String> shown = texts(list);
        // The newest notification comes first; the welcome notification in the table is absent
        // from this user's list.
        assertEquals("تخفیف بنر", shown.get(0));
        assertTrue(shown.contains("سفارش شما آماده شد"));
        assertFalse(shown.contains("خوش آمدید"));

        page.getView().findViewById(R.id.frg_notification_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // After delete-all, one row is left in the table, the one that was never in this list, so
        // only the listed notifications were removed.
        assertEquals(1, table("notifications").length());
        assertTrue(texts(badge).contains("0"));
    }

    @Test
    public void contentCategoryAndNotificationPagesSayWhenTheNetworkFails() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.openFastCategories();
        ProductCategoryFastFragment fast = waitForPage(main, ProductCategoryFastFragment.class);
        LinearLayout chain = fast.getView().findViewById(R.id.frg_product_category_fast_container);
        waitFor(() -> chain.getChildCount() == 1);
        waitForReplies();
        // The server stops only after the root level has loaded, so the failure hits the next
        // level's request and not the page's first one.
        server.stop();
        // Clears old toasts so the toast checked next can only come from the failed request.
        ShadowToast.reset();
        ((Spinner) chain.getChildAt(0)).setSelection(1);
        layOut(chain);
        waitForReplies();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The loader must be hidden again after the failure, or it would cover the page.
        assertEquals(View.GONE, fast.getView().findViewById(R.id.component_loader_container).getVisibility());

        // Parallel arrays: the action at index i opens the page class at index i, and the loop
        // checks that each page shows an error and hides its loader.
        Runnable[] opens = {main::openArticlePage, main::openNewsPage, main::openTemplatePage,
                () -> main.openProductCategory(1, "چاپ دیجیتال"), main::openNotifications,
                () -> main.openFastCategoriesFiltered(2, "کارت ویزیت")};
        Class<?>[] pages = {ArticlesFragment.class, NewsFragment.class, TemplatesFragment.class,
                CategoryFragment.class, NotificationFragment.class, ProductCategoryFastFragment.class};
        for (int i = 0; i < opens.length; i++) {
            ShadowToast.reset();
            opens[i].run();
            View page = waitForPage(main, (Class<? extends androidx.fragment.app.Fragment>) pages[i]).getView();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The page's class name is the assertion message, so a failure says which page kept
            // its loader visible.
            assertEquals(pages[i].getName(), View.GONE, page.findViewById(R.id.component_loader_container).getVisibility());
        }
        main.openNotifications();
        SwipeRefreshLayout swipe = waitForPage(main, NotificationFragment.class).getView().findViewById(R.id.frg_notification_swipe_refresh);
        // A pull-to-refresh that fails must still end the refreshing state, or the spinner would
        // stay up.
        refresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    /** Path levels' replies in reverse order still give the chain top down: the root, then each level. */
    @Test
    public void fastCategoriesPresetFromACategoryPathKeepsItsOrderWhateverTheReplyOrder() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        waitForPage(main, MainFragment.class);
        // Requests from the app pass through this client's dispatcher, as the queued-call counts
        // below show.
        okhttp3.Dispatcher dispatcher = client().dispatcher();
        // One call at a time; a call to a socket that never answers holds the slot until the socket closes.
        dispatcher.setMaxRequests(1);
        try {
            // The held call takes the only running slot, so the path request queues behind it.
            java.net.ServerSocket hold = holdCalls();
            main.openFastCategoriesFiltered(2, "کارت ویزیت");
            waitFor(() -> dispatcher.queuedCallsCount() == 1);
            // Closing the socket ends the held call, and the path request then runs; the loop
            // waits up to 400 × 25 ms = 10 s for the dispatcher to empty.
            hold.close();
            for (int i = 0; i < 400 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
                Thread.sleep(25);
            }
            // A fresh hold takes the slot again, so the requests sent from the path's reply must
            // queue.
            hold = holdCalls();
            // The path's reply sends the root's and each level's request, which wait behind the hold.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Three queued calls: the request for the root and one for each level of the path.
            assertEquals(3, dispatcher.queuedCallsCount());
            // Reads OkHttp's dispatcher queue of waiting async calls through reflection and
            // reverses it in place, so the last-sent request runs first once the hold closes.
            java.lang.reflect.Field ready = okhttp3.Dispatcher.class.getDeclaredField("readyAsyncCalls");
            ready.setAccessible(true);
            java.util.Deque<Object> calls = (java.util.Deque<Object>) ready.get(dispatcher);
            List<Object> reversed = new java.util.ArrayList<>(calls);
            java.util.Collections.reverse(reversed);
            calls.clear();
            calls.addAll(reversed);
            hold.close();
            LinearLayout chain = page(main).getView().findViewById(R.id.frg_product_category_fast_container);
            waitFor(() -> chain.getChildCount() == 3);
            List<Long> picked = new java.util.ArrayList<>();
            for (int i = 0; i < chain.getChildCount(); i++) {
                picked.add(((Spinner) chain.getChildAt(i)).getSelectedItemId());
            }
            // Unsorted this time: positions follow the chain top down, so the root picks 1, the
            // next level picks 2, and the products spinner picks nothing (0), whatever order the
            // replies came in.
            assertEquals(List.of(1L, 2L, 0L), picked);
        } finally {
            // 64 is OkHttp's default limit; putting it back matters because the client outlives
            // this test.
            dispatcher.setMaxRequests(64);
        }
    }

    /** Sends a call to a new socket that never answers; closing the socket ends the call. */
    private static java.net.ServerSocket holdCalls() throws Exception {
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        client().newCall(new okhttp3.Request.Builder().url("http://127.0.0.1:" + socket.getLocalPort()).build())
                .enqueue(new okhttp3.Callback() {
                    public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    }

                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    }
                });
        return socket;
    }
}
