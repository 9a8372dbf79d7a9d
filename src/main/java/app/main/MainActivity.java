package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import app.fragment.BillOrderListFragment;
import app.fragment.CheckSubmitFragment;
import app.fragment.CategoryFragment;
import app.fragment.CategoryListFragment;
import app.fragment.ChargeFragment;
import app.fragment.ContactUsFragment;
import app.fragment.CreditFragment;
import app.fragment.LoginFragment;
import app.fragment.MainFragment;
import app.fragment.NotificationFragment;
import app.fragment.OrdersFragment;
import app.fragment.ProductCategoryFastFragment;
import app.fragment.ProductOrderFragment;
import app.fragment.ReceiptSubmitFragment;
import app.fragment.RegisterFragment;
import app.fragment.SelectionAware;
import app.fragment.TransactionListFragment;
import address.AddressEditFragment;
import address.AddressListFragment;
import askprice.AskPriceCreateFragment;
import askprice.AskPriceDetailFragment;
import askprice.AskPriceListFragment;
import app.product.ProductDetailFragment;
import cart.CartDetailsFragment;
import cart.CartFragment;
import cart.CartHistoryFragment;
import app.cart.finalize.FinalizeCartFragment;
import app.order.OrderDetailFragment;
import app.order.OrderListFragment;
import app.orders.SendOrdersFragment;
import app.ui.ArticlesFragment;
import app.ui.NewsFragment;
import app.ui.StaticPageFragment;
import app.ui.TemplatesFragment;
import ticket.TicketCreateFragment;
import ticket.TicketDetailFragment;
import ticket.TicketListFragment;
import dashboard.DashboardFragment;
import account.ChangePasswordFragment;
import account.ForgotPasswordFragment;
import account.MobileActivationFragment;
import account.PasswordRecoveryFragment;
import listing.DynamicListFragment;
import listing.PriceListFragment;
import util.UiUtils;
import callback.ResponseCallback;
import image.ImageReader;
import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.Address;
import app.model.CartRepository;
import app.model.CompanyCache;
import app.model.DynamicPage;
import app.model.HomeCache;
import app.model.MenuCache;
import app.product2.Page;
import app.product2.OfferRepository;
import app.model.RecoveryUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import font.FontConfig;
import adapter.CartHistoryAdapter;
import app.navigation.Navigator;

/**
 * Single host activity that shows every page as a fragment in one container. It tracks which page
 * is showing through the numeric code in currentPage, and it owns the drawer, the toolbar badges
 * and the image chooser. Each page code and back-stack tag used by the open methods must match the
 * tag-to-code table in onBackPressed.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Navigator,
        CartHistoryAdapter.CartOpener {


    /* Constants */
    public static int REQUEST_PICK_FILE = 1000;
    /**
     * Request codes are routed by value in onActivityResult and onRequestPermissionsResult, so all
     * four must stay distinct.
     */
    public static int REQUEST_PICK_IMAGE = 1100;
    public static int REQUEST_PERMISSION_STORAGE = 1001;
    public static int REQUEST_PERMISSION_CAMERA = 1002;
    private FirebaseAnalytics analytics;
    /**
     * Set by createImageFile before the camera starts and read back in onActivityResult for
     * REQUEST_PICK_IMAGE. It is only valid between those two calls.
     */
    private String currentPhotoPath;
    /**
     * Chosen in showImageChooser. It decides whether chooseFromGallery opens the single or the
     * multiple picker.
     */
    private boolean allowMultiple;
    /**
     * Receives the result of the next pick. onActivityResult ignores a result when this is null.
     */
    private ResponseCallback pickCallback;
    private ScaleAnimation expandAnimation;
    private ScaleAnimation shrinkAnimation;
    private PersianTextView cartItemCountText;


    /* Views */
    protected Toolbar toolbar;
    protected FrameLayout notificationContainer;
    private FrameLayout cartContainer;
    protected ImageView notificationIcon;
    protected ImageView menuButton;
    protected ImageView companyImage;
    protected PersianButton loginButton;
    protected PersianTextView notificationCountText;
    protected PersianTextView pageTitleText;
    protected ScrollView scrollView;
    protected DrawerLayout drawerLayout;
    protected ImageView companyProfileImage;
    protected PersianTextView companyNameText;
    protected PersianTextView userNameText;
    protected LinearLayout loginContainer;
    protected LinearLayout profileContainer;
    private LinearLayout imageChooserLayout;
    private LinearLayout chooseFromGalleryLayout;
    private LinearLayout chooseFromCameraLayout;
    private ImageView closeChooserButton;
    private PersianTextView imageChooserTitle;
    protected RelativeLayout loginItem;
    protected RelativeLayout dashboardItem;
    protected RelativeLayout orderListItem;
    protected RelativeLayout categoriesItem;
    protected RelativeLayout categoriesFastItem;
    protected RelativeLayout askPriceItem;
    protected RelativeLayout messageBoxItem;
    protected RelativeLayout creditAccountItem;
    protected RelativeLayout moneyBagItem;
    protected RelativeLayout contactUsItem;
    protected RelativeLayout logoutItem;
    protected RelativeLayout changeCompanyItem;
    protected RelativeLayout registerItem;
    protected RelativeLayout mainItem;
    protected RelativeLayout chargeItem;
    protected RelativeLayout priceListItem;
    private RelativeLayout addressItem;
    protected TextView versionText;

    /* Fragment manager */
    protected FragmentManager fragmentManager;
    protected Context context;
    protected AppCompatActivity activity;
    protected RelativeLayout billOrderListItem;
    protected RelativeLayout sendOrdersItem;
    private RelativeLayout financialItem;
    private RelativeLayout basketListItem;

    /* Fields */
    protected int currentPage = 0;
    /**
     * Count shown on the cart badge. increment and decrement change it first, and the badge text
     * catches up inside pulseCartBadge.
     */
    public int cartCount = 0;
    /**
     * True from the start to the end of the shrink half of the pulse only. It is false again while
     * the expand half runs.
     */
    private boolean isCartBadgeAnimating = false;

    /**
     * Pulses the cart badge around its centre: a 150 ms shrink from 1.0 to 0.4 scale, then a 150
     * ms expand back, about 300 ms in total. Needs cartItemCountText, so setupCartBadge must have
     * run first.
     */
    private void pulseCartBadge() {
        // A second call during the shrink is dropped rather than restarting it. The count is still
        // right, because the text is refreshed from the cartCount field when that shrink ends.
        if (shrinkAnimation != null && isCartBadgeAnimating) {
            return;
        }

        // Both animations are built once and then reused by every later pulse.
        if (shrinkAnimation == null || expandAnimation == null) {
            shrinkAnimation = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            expandAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        final long animationDuration = 150;
        shrinkAnimation.setDuration(animationDuration);
        expandAnimation.setDuration(animationDuration);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimation.setFillAfter(true);

        // The listener is attached on every pulse and detached at its end, so a reused
        // shrinkAnimation never fires a stale listener.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isCartBadgeAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The expand half starts from the shrink's end, so the two halves run back to back
                // with no gap.
                cartItemCountText.startAnimation(expandAnimation);

                // Update count exactly when the badge should look full again.
                setCartCount(cartCount);

                // The flag is cleared only after the listener is detached. A pulse started from
                // here on attaches a fresh listener.
                shrinkAnimation.setAnimationListener(null);
                isCartBadgeAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The shrink keeps its end scale through setFillAfter, so the badge stays small until
        // expandAnimation takes over.
        cartItemCountText.startAnimation(shrinkAnimation);
    }




    /**
     * Method choose image from camera click listener
     */
    private void chooseFromCamera() {

        /* Get and set view visibility */
        imageChooserLayout.setVisibility(View.GONE);

        /* Set pick callback */
        setPickCallback(pickCallback);

        /* Open camera */
        openCamera();

    }

    /**
     * Method choose image from gallery click listener
     */
    private void chooseFromGallery() {

        /* Get and set view visibility */
        imageChooserLayout.setVisibility(View.GONE);

        /* Set pick callback */
        setPickCallback(pickCallback);

        /* Open gallery */
        if (allowMultiple) {

            // Opens the multi-select picker. It reports back through the same REQUEST_PICK_FILE
            // path as a single pick.
            openMultiGallery();

        } else {

            openGallery();

        }

    }

    /**
     * Method create image file
     *
     * @return - created image file
     */
    private File createImageFile() throws IOException {

        /* File name */
        String fileName = "img_" + System.currentTimeMillis();

        /* Image directory */
        final File imageDirectory = new File(new ImageReader(this).getImageDirectory());

        /* Create temp file for taking photo from camera */
        final File imageFile = File.createTempFile(fileName, ".jpg", imageDirectory);

        /* Set current photo path */
        currentPhotoPath = imageFile.getAbsolutePath();

        // currentPhotoPath now names this file. createTempFile inserts generated characters
        // between the "img_" prefix and ".jpg", so two photos taken in the same millisecond still
        // get different names.
        return imageFile;

    }

    /**
     * Every id is tested on its own rather than in an else chain. At most one branch matches, and
     * the drawer is toggled after any click, the header login button included.
     */
    private void handleDrawerItemClick(int id) {

        /* User wants to login */
        if (id == R.id.drawer_btn_drawer_item_header_login) openLoginFragment();

        /* User wants to login alternative */
        if (id == R.id.drawer_rl_container_drawer_item_login) openLoginFragment();

        /* User wants to register */
        if (id == R.id.drawer_rl_container_drawer_item_register) openRegister();

        /* User wants to visit main fragment */
        if (id == R.id.drawer_rl_container_drawer_item_main) openMainFragment();

        /* User wants to visit address page */
        if (id == R.id.drawer_rl_container_drawer_item_address) openAddressList();

        /* User wants to visit dashboard */
        if (id == R.id.drawer_rl_container_drawer_item_dashboard) openDashboard();

        /* User wants to visit bill order list */
        if (id == R.id.drawer_rl_container_drawer_item_bill_order_list) openBillOrderList();

        /* User wants to visit send orders */
        if (id == R.id.drawer_rl_container_drawer_item_send_orders) openSendOrders(2);
        /* User wants to visit financial page */
        if (id == R.id.drawer_rl_container_drawer_item_financial) openFinancial(4);

        /* User wants to visit order list */
        if (id == R.id.drawer_rl_container_drawer_item_order_list) openOrderList();

        // Basket list opens the cart history page.
        if (id == R.id.drawer_rl_container_drawer_item_basket_list) openCartHistory();
        /* User wants to visit ask price list */
        if (id == R.id.drawer_rl_container_drawer_item_ask_price) openAskPriceList();

        /* User wants to visit ticket list */
        if (id == R.id.drawer_rl_container_drawer_item_message_box) openTicketList();

        /* User wants to visit transaction list */
        if (id == R.id.drawer_rl_container_drawer_item_credit_account) openTransactionList();

        /* User wants to visit credit page */
        if (id == R.id.drawer_rl_container_drawer_item_money_bag) openCredit();

        /* User wants to visit category list */
        if (id == R.id.drawer_rl_container_drawer_item_categories) openCategoryList();

        // Fast categories open unfiltered. While the filtered fast view is showing, this is
        // skipped because both use page code 100.
        if (id == R.id.drawer_rl_container_drawer_item_categories_fast) openFastCategories();

        /* User wants to visit price list */
        if (id == R.id.drawer_rl_container_drawer_item_price_list) openPriceList();

        /* User wants to visit charge page */
        if (id == R.id.drawer_rl_container_drawer_item_charge) openCharge();

        /* User wants to visit contact us page */
        if (id == R.id.drawer_rl_container_drawer_item_contact_us) openContactUs();

        /* User wants to logout */
        if (id == R.id.drawer_rl_container_drawer_item_logout)
            logoutWithCallback(new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {

                }

                @Override
                public void onError(String s) {

                }
            });

        /* User wants to change company */
        if (id == R.id.drawer_rl_container_drawer_item_change_company) changeCompany();

        /* Toggle drawer */
        toggleDrawer();

    }

    /**
     * Method on cart updated
     */
    private void onCartUpdated(ApiResponse response) {

        // With no stored AddressRepository the badge is left as it is, neither shown nor hidden.
        if (AddressRepository.load(context) == null) return;

        /* Success */
        if (response.success) {
            // The count arrives in response.data. A failed response or a count of zero falls
            // through and hides the badge.
            cartCount = (int) response.data;
            if (cartCount > 0) {
                setCartCount(cartCount);
                cartContainer.setVisibility(View.VISIBLE);
                // The click listener is attached again on every update, so the badge opens the
                // cart whichever path made it visible.
                cartContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserCart();
                    }
                });

                return;
            }
        }

        // Reached on failure, and when the count is zero or negative.
        cartContainer.setVisibility(View.GONE);
    }

    /**
     * Updates the field and the text together. It starts no animation.
     */
    private void setCartCount(int cartCount) {
        this.cartCount = cartCount;
        cartItemCountText.setText(String.valueOf(cartCount));


    }

    /**
     * Page code 4. It is skipped when the login page is already current.
     */
    public void openLoginFragment() {

        /* Check current fragment */
        if (currentPage == 4)
            return;

        /* Set current fragment */
        currentPage = 4;

        /* Show fragment */
        showFragment(new LoginFragment(), "frg_login");

    }

    /**
     * Does nothing when the layout has no toolbar. pageTitleText stays null then, and setPageTitle
     * becomes a no-op.
     */
    public void setupToolbar() {

        /* Setup toolbar */
        toolbar = findViewById(R.id.activity_main_toolbar);

        /* Toolbar is not exists */
        if (toolbar == null) return;

        /* Find menu button */
        menuButton = findViewById(R.id.activity_main_toolbar_img_menu);

        /* Set toolbar */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        /* Set menu button click listener */
        menuButton.setOnClickListener(this);

        /* Find page title label */
        pageTitleText = findViewById(R.id.activity_main_toolbar_txt_page_title);

    }

    /**
     * Pops back to the first back-stack entry and marks page 1, but adds no fragment. What remains
     * visible is whatever that first entry holds. When currentPage is already 1, only the pop
     * happens.
     */
    public void openMainFragment() {

        /* Out of back stack */
        popAllFragments();

        /* Check current fragment */
        if (currentPage == 1)
            return;

        /* Set current fragment */
        currentPage = 1;

    }

    /**
     * The container starts hidden here. Only onNotificationCountUpdated shows it, and only for a
     * logged-in user with repo.id above zero and a count above zero.
     */
    public void setupNotificationBadge() {

        /* Read address repository */
        AddressRepository repo = AddressRepository.load(context);

        /* Find notification components */
        notificationIcon = findViewById(R.id.activity_main_toolbar_img_notification);
        notificationContainer = findViewById(R.id.activity_main_toolbar_fl_container_notification);
        notificationCountText = findViewById(R.id.activity_main_toolbar_txt_notification_count);

        /* Logged in user */
        if (repo != null && repo.id > 0) {

            /* Notification count callback */
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    onNotificationCountUpdated(response);
                }

                @Override
                public void onError(String errorMessage) {

                }
            };

            /* Update notification count */
            OfferRepository.getNotificationCount(context, callback);

        }

        /* Hide the notification container */
        notificationContainer.setVisibility(View.GONE);

    }

    /**
     * Same pop and page-1 check as openMainFragment. It pushes a new MainFragment only when
     * openFragment is true and page 1 was not already current.
     */
    public void openHomeFragment(boolean openFragment) {

        /* Out of back stack */
        popAllFragments();

        /* Check current fragment */
        if (currentPage == 1)
            return;

        /* Set current fragment */
        currentPage = 1;

        /* Show main fragment if requested */
        if (openFragment) showFragment(new MainFragment(), "frg_main");

    }

    /**
     * Page code 3. The mobile number is handed to the fragment before it is shown.
     */
    public void openMobileActivation(String mobile) {

        /* Current fragment */
        if (currentPage == 3)
            return;

        /* Set current page */
        currentPage = 3;

        /* Instantiate mobile activation fragment */
        MobileActivationFragment mobileActivationFragment = new MobileActivationFragment();

        /* Set user mobile */
        mobileActivationFragment.setMobile(mobile);

        /* Show fragment */
        showFragment(mobileActivationFragment, "frg_mobile_activation");

    }

    /**
     * Page code 33, shared with openNewAddressWith, so each is skipped while the other page is
     * current.
     */
    public void openNewAddress() {

        /* Current page */
        if (currentPage == 33)
            return;

        /* Set current fragment */
        currentPage = 33;

        /* Open new address edit fragment */
        showFragment(new AddressEditFragment(), "frg_new_address");

    }

    /**
     * Page code 47, restored from "frg_news_page" in onBackPressed.
     */
    public void openNewsPage() {

        /* Current fragment */
        if (currentPage == 47)
            return;

        /* Set current fragment */
        currentPage = 47;

        /* Show news fragment */
        showFragment(new NewsFragment(), "frg_news_page");

    }

    /**
     * Page code 26. "frg_notifications" is not in the onBackPressed table, so backing onto it
     * leaves currentPage unchanged.
     */
    public void openNotifications() {

        /* Current fragment */
        if (currentPage == 26)
            return;

        /* Set current fragment */
        currentPage = 26;

        /* Open notification fragment */
        showFragment(new NotificationFragment(), "frg_notifications");

    }

    /**
     * Has no same-page check, so each call pushes another order list.
     */
    public void openOrderList() {

        /* Open order list fragment */
        showFragment(new OrderListFragment(), "frg_order");
        // Set after the push. onBackPressed maps "frg_order" back to 6.
        currentPage = 6;

    }

    /**
     * Page code 7, with no same-page check, so consecutive details each get their own back-stack
     * entry.
     */
    public void openOrderDetail(int orderId) {

        /* Set current page */
        currentPage = 7;

        /* Instantiate order detail */
        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();

        /* Set order id */
        orderDetailFragment.setOrderId(orderId);

        /* Show fragment */
        showFragment(orderDetailFragment, "frg_order_detail");

    }

    /**
     * Page code 29. The recovery user is passed through newInstance.
     */
    public void openPasswordRecovery(RecoveryUser user) {

        /* Current fragment */
        if (currentPage == 29)
            return;

        /* Set current page */
        currentPage = 29;

        /* Show password recovery fragment */
        showFragment(PasswordRecoveryFragment.newInstance(user), "frg_password_recovery");

    }

    /**
     * Page code 25, restored from "frg_price_list".
     */
    public void openPriceList() {

        /* Current fragment */
        if (currentPage == 25)
            return;

        /* Set current page */
        currentPage = 25;

        /* Show price list fragment */
        showFragment(new PriceListFragment(), "frg_price_list");
    }

    /**
     * Page code 17, with no same-page check, so moving from one category to another always pushes
     * a new entry.
     */
    public void openProductCategory(int categoryId, String categoryTitle) {

        /* Instantiate category fragment */
        CategoryFragment categoryFragment = new CategoryFragment();

        /* Set category id */
        categoryFragment.setCategoryId(categoryId);

        /* Set category title */
        categoryFragment.setTitle(categoryTitle);

        /* Show fragment */
        showFragment(categoryFragment, "frg_product_category");

        /* Set current page */
        currentPage = 17;

    }

    /**
     * Page code 100. That code is not in the onBackPressed table, so it is never restored on back.
     */
    public void openFastCategories() {

        /* Current fragment */
        if (currentPage == 100) return;

        /* Set current page */
        currentPage = 100;

        /* Show fragment */
        showFragment(new ProductCategoryFastFragment(), "frg_product_category_fast");

    }

    /**
     * Shares page code 100 with openFastCategories. While either fast view is current, this call
     * is skipped.
     */
    public void openFastCategoriesFiltered(int parentCategoryId, String categoryTitle) {

        /* Current fragment */
        if (currentPage == 100) return;

        /* Set current page */
        currentPage = 100;

        /* Instantiate product category fast fragment */
        ProductCategoryFastFragment fragment = new ProductCategoryFastFragment();

        /* Set parent category data */
        fragment.setCategory(parentCategoryId, categoryTitle);

        /* Show fragment */
        showFragment(fragment, "frg_product_category_fast");

    }

    /**
     * Page code 22, restored from "frg_category_list".
     */
    public void openCategoryList() {

        /* Current fragment */
        if (currentPage == 22)
            return;

        /* Set current page */
        currentPage = 22;

        /* Show category list fragment */
        showFragment(new CategoryListFragment(), "frg_category_list");

    }

    /**
     * Page code 18, with no same-page check. openUserCart pops this page before showing the cart.
     */
    public void openProductOrder(int productId) {

        /* Instantiate product order fragment */
        ProductOrderFragment productOrderFragment = new ProductOrderFragment();

        /* Set product id */
        productOrderFragment.setProductId(productId);

        /* Show product order fragment */
        showFragment(productOrderFragment, "frg_product_order");

        /* Set current page */
        currentPage = 18;

    }

    /**
     * Page code 2. It is skipped while the register page is current.
     */
    public void openRegister() {

        /* Current fragment */
        if (currentPage == 2)
            return;

        /* Set current fragment */
        currentPage = 2;

        /* Open register fragment */
        showFragment(new RegisterFragment(), "frg_register");

    }

    /**
     * Page code 43. The type value goes unchanged to SendOrdersFragment.newInstance.
     */
    public void openSendOrders(int type) {

        /* Current fragment */
        if (currentPage == 43) return;

        /* Set current page */
        currentPage = 43;

        /* Show send orders fragment */
        showFragment(SendOrdersFragment.newInstance(type), "frg_send_orders");

    }

    /**
     * Resets state that belongs to the current company. When the companyId resource is 1, it
     * clears the stored company and hands off to ActivitySearchCompany. Otherwise it rebuilds the
     * drawer and returns to the main page in place.
     */
    public void changeCompany() {

        /* Check company id */
        if (getResources().getInteger(R.integer.companyId) == 1) {

            /* Reset app config entity */
            AppConfig.setCompanyId(0, context);
            // Company id 0 and an empty code clear the selection, so the next company is picked
            // anew.
            AppConfig.setCompanyCode("", context);

            // These static caches outlive the activity and would otherwise show the previous
            // company's home data, categories, tabs and sliders.
            MainFragment.homeData = null;
            MainFragment.categories = null;
            MainFragment.tabs = null;
            MainFragment.sliders = null;
            CategoryListFragment.cachedCategories = null;

            /* Find notification components */
            notificationContainer = findViewById(R.id.activity_main_toolbar_fl_container_notification);

            /* Hide the notification container */
            notificationContainer.setVisibility(View.GONE);

            /* Hide cart component */
            cartContainer.setVisibility(View.GONE);

            /* Reset cached state */
            HomeCache.loaded = false;
            // Clearing the loaded flags forces the home, company and menu data to load again on
            // next use.
            CompanyCache.loaded = false;
            MenuCache.loaded = false;

            /* Restart application */
            startActivity(new Intent(this, ActivitySearchCompany.class));
            // Finishing removes this activity, so Back from the company search does not return to
            // the old company.
            finish();

        } else {

            /* Find notification components */
            notificationContainer = findViewById(R.id.activity_main_toolbar_fl_container_notification);

            /* Hide the notification container */
            notificationContainer.setVisibility(View.GONE);

            /* Hide cart component */
            cartContainer.setVisibility(View.GONE);

            /* Reset cached state */
            HomeCache.loaded = false;
            CompanyCache.loaded = false;
            MenuCache.loaded = false;

            // Rebuilds the drawer, so its logged-in or logged-out items match the current user.
            setupDrawer();

            /* Go to main fragment */
            openMainFragment();

        }

    }

    /**
     * Page code 16, with no same-page check, unlike openStaticPage.
     */
    public void openStaticPageById(int pageId) {

        /* Instantiate static page fragment */
        StaticPageFragment staticPageFragment = new StaticPageFragment();

        /* Set static page id */
        staticPageFragment.setPageId(pageId);

        /* Show static page fragment */
        showFragment(staticPageFragment, "frg_static_page");

        /* Set current page */
        currentPage = 16;

    }

    /**
     * Shares page code 16 with openStaticPageById. While any static page is current, a second one
     * is not opened through this method.
     */
    public void openStaticPage(Page staticPage) {

        /* Current page */
        if (currentPage == 16) return;

        /* Instantiate static page fragment */
        StaticPageFragment staticPageFragment = new StaticPageFragment();

        /* Set page data */
        staticPageFragment.setPage(staticPage);

        /* Show static page fragment */
        showFragment(staticPageFragment, "frg_static_page");

        /* Set current page */
        currentPage = 16;

    }

    /**
     * Page code 41, with no same-page check. The tag is not in the onBackPressed table.
     */
    public void openSubmitCheck() {

        /* Set current page */
        currentPage = 41;

        /* Show submit page */
        showFragment(new CheckSubmitFragment(), "frg_submit_check");

    }

    /**
     * Page code 42, with no same-page check. The tag is not in the onBackPressed table.
     */
    public void openSubmitReceipt() {

        /* Set current page */
        currentPage = 42;

        /* Show submit page */
        showFragment(new ReceiptSubmitFragment(), "frg_submit_receipt");

    }

    /**
     * Page code 48, restored from "frg_template_page".
     */
    public void openTemplatePage() {

        /* Current fragment */
        if (currentPage == 48)
            return;

        /* Show templates fragment */
        showFragment(new TemplatesFragment(), "frg_template_page");

        /* Set current fragment */
        currentPage = 48;

    }

    /**
     * Page code 11, restored from "frg_ticket_list".
     */
    public void openTicketList() {

        /* Current fragment */
        if (currentPage == 11)
            return;

        /* Set current page */
        currentPage = 11;

        /* Show ticket list fragment */
        showFragment(new TicketListFragment(), "frg_ticket_list");

    }

    /**
     * Page code 13. "frg_ticket_create" is not in the onBackPressed table.
     */
    public void openTicketCreate() {

        /* Current fragment */
        if (currentPage == 13)
            return;

        /* Set current page */
        currentPage = 13;

        /* Show ticket create fragment */
        showFragment(new TicketCreateFragment(), "frg_ticket_create");

    }

    /**
     * Page code 12. While any ticket detail is current, opening another ticket is skipped.
     */
    public void openTicketDetail(int ticketId) {

        /* Current fragment */
        if (currentPage == 12)
            return;

        /* Instantiate ticket detail fragment */
        TicketDetailFragment ticketDetailFragment = new TicketDetailFragment();

        /* Set ticket id */
        ticketDetailFragment.setTicketId(ticketId);

        /* Show ticket detail fragment */
        showFragment(ticketDetailFragment, "frg_ticket_detail");

        /* Set current page */
        currentPage = 12;

    }

    /**
     * Page code 14. "frg_transaction_list" is not in the onBackPressed table.
     */
    public void openTransactionList() {

        /* Current fragment */
        if (currentPage == 14)
            return;

        /* Set current page */
        currentPage = 14;

        /* Show transaction list fragment */
        showFragment(new TransactionListFragment(), "frg_transaction_list");

    }

    /**
     * Decodes imageFile at 1/inSampleSize of each dimension and writes it to newImagePath as JPEG
     * at the given quality. With inSampleSize 2, a 4000x3000 photo becomes 2000x1500, a quarter of
     * the pixels. BitmapFactory rounds inSampleSize down to a power of two.
     */
    public void compressImage(File imageFile, int inSampleSize, int jpegCompressionQuality, String newImagePath) {

        // Any exception goes to Crashlytics and is swallowed. The caller carries on with whatever
        // file is on disk.
        try {

            /* Create Bitmap options and set inSampleSize */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Values of 1 or less decode at full size.
            options.inSampleSize = inSampleSize;

            /* Read photo from the file */
            FileInputStream fileInputStream = new FileInputStream(imageFile);

            /* Create new bitmap */
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);

            // Closed before the output is opened, because in onActivityResult both streams point
            // to the same file.
            fileInputStream.close();

            /* new file output stream to save new file */
            FileOutputStream outputStream = new FileOutputStream(newImagePath);

            // A file BitmapFactory cannot decode yields a null bitmap, and then nothing is
            // compressed into the output.
            if (bitmap != null) {

                /* Compress bitmap with the given quality */
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegCompressionQuality, outputStream);

            }

            /* Close output stream */
            outputStream.close();

            /* Get the size of the file in kilobytes */
            long fileSize = imageFile.length() / 1024;

            // The size read is imageFile's, in KB, so the limit is 50000 KB, about 48.8 MB. When
            // newImagePath names the same file, as in onActivityResult, each pass doubles the
            // sample size and quarters the quality: 70, 17, 4, 1, 0.
            if (fileSize > 50000) {

                /* Recompress */
                compressImage(imageFile, inSampleSize * 2, jpegCompressionQuality / 4, newImagePath);

            }

            /* Recycle the new bitmap */
            if (bitmap != null) bitmap.recycle();

        } catch (Exception e) {

            /* Report exception */
            FirebaseCrashlytics.getInstance().recordException(e);

            // The stack trace is printed as well as reported.
            e.printStackTrace();
        }

    }

    /**
     * Page code 31. Coming from finalize cart (32), product order (18) or product banner (44), it
     * first pops one entry, so the cart takes that page's place instead of stacking on it.
     */
    public void openUserCart() {

        /* Check current page */
        if (currentPage == 32 || currentPage == 18 || currentPage == 44) {

            /* Out of back stack */
            popBackStack(1);

        }

        /* Current fragment */
        if (currentPage == 31) return;

        /* Instantiate user cart fragment */
        CartFragment cartFragment = new CartFragment();

        /* Show cart fragment */
        showFragment(cartFragment, "frg_user_cart");

        /* Set current page */
        currentPage = 31;

    }

    /**
     * Page code 37, restored from "frg_bill_order_list".
     */
    public void openBillOrderList() {

        /* Current fragment */
        if (currentPage == 37) return;

        /* Set current page */
        currentPage = 37;

        /* Show bill order list fragment */
        showFragment(new BillOrderListFragment(), "frg_bill_order_list");

    }

    /**
     * Called when an item leaves the cart. The count has no lower bound.
     */
    public void decrementCartCount() {
        cartCount--;
        // At zero or below, the badge hides and stops opening the cart.
        if (cartCount < 1) {
            cartContainer.setVisibility(View.GONE);
            cartContainer.setOnClickListener(null);
        }
        // Pulses even when the badge has just been hidden.
        pulseCartBadge();
    }

    /**
     * Page code 34, restored from "frg_address_list".
     */
    public void openAddressList() {

        /* Current page */
        if (currentPage == 34) return;

        /* Show addresses fragment */
        showFragment(new AddressListFragment(), "frg_address_list");

        /* Set current page */
        currentPage = 34;

    }

    /**
     * Stores the callback and mode for the next pick, then shows the chooser. A null title shows
     * as empty text. setupImageChooser must have run first.
     */
    public void showImageChooser(boolean allowMultiple, ResponseCallback callback, final String title) {

        /* Set callback */
        pickCallback = callback;

        /* Set allow multiple */
        this.allowMultiple = allowMultiple;

        /* Set header title */
        imageChooserTitle.setText(title == null ? "" : title);

        /* Show view */
        imageChooserLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The drawer is attached at Gravity.RIGHT, and onBackPressed tests the same gravity. Without a
     * drawer layout this does nothing, not even hide the keyboard.
     */
    public void toggleDrawer() {

        /* Drawer is not defined */
        if (drawerLayout == null) return;

        /* Check drawer status */
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }

        /* Hide keyboard */
        UiUtils.hideKeyboard(activity);

    }

    /**
     * Requires setupImageChooser to have run.
     */
    public void hideImageChooser() {

        /* Hide image chooser */
        imageChooserLayout.setVisibility(View.GONE);

    }

    /**
     * Keeps the first back-stack entry and removes everything above it.
     */
    public void popAllFragments() {

        /* Get back stack count */
        int backStackCount = fragmentManager.getBackStackEntryCount();

        /* Check back stack count */
        if (backStackCount > 0) {

            /* Keep the first entry */
            int firstEntryCount = 1;

            // Counts down locally instead of re-reading getBackStackEntryCount, so the loop runs
            // backStackCount - 1 times. With 4 entries it runs 3 times.
            while (backStackCount != firstEntryCount) {

                /* Pop back stack */
                fragmentManager.popBackStackImmediate();

                /* Set new back stack count */
                backStackCount--;

            }

        }

    }

    /**
     * Called when an item enters the cart. It makes the badge visible and clickable if it was
     * GONE.
     */
    public void incrementCartCount() {
        // Only GONE is tested, so an INVISIBLE badge stays invisible.
        if (cartContainer.getVisibility() == View.GONE) {
            cartContainer.setVisibility(View.VISIBLE);
            cartContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCart();
                }
            });
        }
        // The new count reaches the text at the end of the pulse's shrink, not here.
        cartCount++;
        pulseCartBadge();
    }

    public void openArticlePage() {

        /* Current fragment */
        if (currentPage == 46)
            return;

        /* Show articles fragment */
        showFragment(new ArticlesFragment(), "frg_article_page");

        /* Set current fragment */
        currentPage = 46;

    }

    /**
     * Logs out with a callback that ignores both results.
     */
    public void logout() {

        logoutWithCallback(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {

            }

            @Override
            public void onError(String s) {

            }
        });

    }

    /**
     * Page code 8, restored from "frg_ask_price_list".
     */
    public void openAskPriceList() {

        /* Current page */
        if (currentPage == 8) return;

        /* Show ask price list fragment */
        showFragment(new AskPriceListFragment(), "frg_ask_price_list");

        /* Set current page */
        currentPage = 8;

    }

    /**
     * changeCompany runs straight after the logout call, without waiting for the callback, so the
     * screen resets at once.
     */
    public void logoutWithCallback(ResponseCallback callback) {

        /* Clear user login data */
        AddressRepository.logout(getApplicationContext(), callback);

        /* Change company */
        changeCompany();

    }

    /**
     * Page code 10. The category id and subject go to AskPriceCreateFragment.newInstance.
     */
    public void openAskPriceCreate(int categoryId, String askPriceSubject) {

        /* Current fragment */
        if (currentPage == 10) return;

        /* Show ask price fragment */
        showFragment(AskPriceCreateFragment.newInstance(categoryId, askPriceSubject), "frg_ask_price_create");

        /* Set current page */
        currentPage = 10;

    }

    /**
     * Mirrors onCartUpdated: on a successful count above zero the badge is filled, shown and made
     * to open notifications. Otherwise it is hidden.
     */
    public void onNotificationCountUpdated(ApiResponse response) {

        /* Success */
        if (response.success) {
            // The count arrives in response.data.
            int notificationCount = (int) response.data;
            if (notificationCount > 0) {
                setNotificationCount(notificationCount);
                notificationContainer.setVisibility(View.VISIBLE);
                notificationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNotifications();
                    }
                });

                return;
            }
        }

        notificationContainer.setVisibility(View.GONE);

    }

    /**
     * Page code 9. While any ask price detail is current, opening another is skipped.
     */
    public void openAskPriceDetail(int askPriceId) {

        /* Current fragment */
        if (currentPage == 9) return;

        /* Instantiate fragment */
        AskPriceDetailFragment fragment = new AskPriceDetailFragment();

        /* Set ask price id */
        fragment.setAskPriceId(askPriceId);

        /* Show fragment */
        showFragment(fragment, "frg_ask_price_detail");

        /* Set current page */
        currentPage = 9;

    }

    /**
     * Starts the camera writing into a new temp file, exposed through FileProvider. The authority
     * string must match the FileProvider declared for this app, or getUriForFile throws.
     */
    public void openCamera() {

        // If the temp file cannot be created, no camera is started and pickCallback is never
        // called.
        try {

            /* Create intent */
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            /* Create image file */
            File imageFile = createImageFile();

            /* Get image uri */
            Uri photoURI = FileProvider.getUriForFile(MainActivity.this, "com.afiat.provider", imageFile);

            /* Set image URI */
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            /* Set chose intent */
            Intent chooseIntent = Intent.createChooser(intent, getString(R.string.choose_image_from_gallery));

            /* Start activity for camera */
            startActivityForResult(chooseIntent, REQUEST_PICK_IMAGE);

        } catch (IOException e) {

            /* Show error message */
            e.printStackTrace();

        }

    }

    /**
     * Page code 44. openUserCart pops this page before showing the cart.
     */
    public void openProductBanner(int productId) {

        /* Current page */
        if (currentPage == 44) return;

        /* Show product detail fragment */
        showFragment(ProductDetailFragment.newInstance(productId), "frg_product_banner");

        /* Set current page */
        currentPage = 44;

    }

    public void openGallery() {

        /* Intent */
        Intent intent = new Intent();

        /* Set intent type */
        intent.setType("*/*");

        /* Set intent action */
        intent.setAction(Intent.ACTION_GET_CONTENT);

        /* Choose intent for file */
        Intent chooseIntent = Intent.createChooser(intent, getString(R.string.choose_image_from_gallery));

        /* Start activity */
        startActivityForResult(chooseIntent, REQUEST_PICK_FILE);

    }

    /**
     * Page code 36, with no same-page check.
     */
    public void openCartDetail(int cartId) {

        /* Set current page */
        currentPage = 36;

        /* Instantiate fragment */
        CartDetailsFragment fragment = new CartDetailsFragment();

        /* Set cart id */
        fragment.setCartId(cartId);

        /* Show cart detail fragment */
        showFragment(fragment, "frg_cart_detail");

    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several items. The whole Intent goes to
     * pickCallback, so the receiver has to read both getData and getClipData.
     */
    public void openMultiGallery() {

        /* Intent */
        Intent intent = new Intent();

        /* Set intent type */
        intent.setType("*/*");

        /* Set intent action */
        intent.setAction(Intent.ACTION_GET_CONTENT);

        /* Set extra */
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        /* Choose intent for files */
        Intent chooseIntent = Intent.createChooser(intent, getString(R.string.choose_image_from_gallery));

        /* Start activity */
        startActivityForResult(chooseIntent, REQUEST_PICK_FILE);

    }

    /**
     * Only RESULT_OK reaches pickCallback. A cancel or any other result code calls nothing, so the
     * caller is not told the pick was abandoned. For REQUEST_PICK_FILE the raw Intent is passed
     * on. For REQUEST_PICK_IMAGE the photo is recompressed in place at sample 2 and quality 70,
     * and its file Uri is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_PICK_IMAGE relies on currentPhotoPath still holding the path set by
        // createImageFile.
        if (resultCode == Activity.RESULT_OK) {

            /* Instantiate api response */
            ApiResponse response;

            /* Pick file */
            if (requestCode == REQUEST_PICK_FILE) {

                /* Data is null */
                if (pickCallback == null || data == null) return;

                /* Instantiate api response */
                response = new ApiResponse();

                /* Set status */
                response.success = true;

                /* Set data */
                response.data = data;

            } else if (requestCode == REQUEST_PICK_IMAGE) {

                /* Callback is null */
                if (pickCallback == null)
                    return;

                /* Instantiate api response */
                response = new ApiResponse();

                /* Set status */
                response.success = true;

                /* Set image file */
                File imageFile = new File(currentPhotoPath);

                /* Compress image */
                compressImage(imageFile, 2, 70, currentPhotoPath);

                /* Set image file uri */
                response.data = Uri.fromFile(imageFile);

            } else {

                /* Unknown request */
                return;

            }

            /* Notify caller then pass the data */
            pickCallback.onResponse(response);

        }
    }

    /**
     * Back steps, in order: close an open drawer, finish when no fragment is held, close a visible
     * image chooser, let a SelectionAware fragment consume the press, otherwise pop. After the
     * pop, currentPage is restored from the tag of the new top entry. Tags missing from the list
     * below leave currentPage at its previous value.
     */
    @Override
    public void onBackPressed() {

        /* Drawer is open */
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

            /* Close drawer */
            toggleDrawer();

            /* Return from method */
            return;

        }

        /* Get current active fragment */
        List<Fragment> fragments = fragmentManager.getFragments();

        /* No fragment in the fragment manager */
        if (fragments.size() == 0) {

            /* Finish the application */
            finish();

        } else {

            /* Get current fragment */
            Fragment fragment = fragments.get(fragments.size() - 1);

            /* Hide image chooser */
            if (imageChooserLayout.getVisibility() == View.VISIBLE) {

                /* Hide image chooser */
                imageChooserLayout.setVisibility(View.GONE);

                /* Return from method */
                return;

            }

            /* Check fragment type */
            if (fragment instanceof SelectionAware) {
                // When the fragment returns true, the press is consumed and nothing is popped.
                if (((SelectionAware) fragment).handleBackPressed()) return;
            }

            /* Default back behaviour */
            super.onBackPressed();

            /* Get back stack count */
            int backStackCount = fragmentManager.getBackStackEntryCount();

            /* No back stack entry left */
            if (backStackCount == 0) {
                // Finishing here keeps the activity from sitting on an empty container once the
                // last entry is gone.
                finish();
                return;
            }

            /* Get back stack name of the last entry */
            String backStackName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();

            /* Back stack name is null */
            if (backStackName == null) return;

            /* Set current page */
            if (backStackName.equals("frg_product_order"))
                currentPage = 18;

            /* Set current page */
            if (backStackName.equals("frg_article_page"))
                currentPage = 46;

            /* Set current page */
            if (backStackName.equals("frg_news_page"))
                currentPage = 47;

            /* Set current page */
            if (backStackName.equals("frg_template_page"))
                currentPage = 48;

            /* Set current page */
            if (backStackName.equals("frg_product_banner"))
                currentPage = 44;

            /* Set current page */
            if (backStackName.equals("frg_dashboard"))
                currentPage = 5;

            /* Set current page */
            if (backStackName.equals("frg_credit"))
                currentPage = 15;

            /* Set current page */
            if (backStackName.equals("frg_dynamic_list"))
                currentPage = 38;

            /* Set current page */
            if (backStackName.equals("frg_category_list"))
                currentPage = 22;

            /* Set current page */
            if (backStackName.equals("frg_send_orders"))
                currentPage = 43;

            /* Set current page */
            if (backStackName.equals("frg_main"))
                currentPage = 1;

            /* Set current page */
            if (backStackName.equals("frg_financial"))
                currentPage = 40;

            /* Set current page */
            if (backStackName.equals("frg_user_cart"))
                currentPage = 31;

            /* Set current page */
            if (backStackName.equals("frg_cart_history"))
                currentPage = 35;

            /* Set current page */
            if (backStackName.equals("frg_address_list"))
                currentPage = 34;

            /* Set current page */
            if (backStackName.equals("frg_product_order_review"))
                currentPage = 20;

            /* Set current page */
            if (backStackName.equals("frg_bill_order_list"))
                currentPage = 37;

            /* Set current page */
            if (backStackName.equals("frg_login"))
                currentPage = 4;

            /* Set current page */
            if (backStackName.equals("frg_forgot_password"))
                currentPage = 28;

            /* Set current page */
            if (backStackName.equals("frg_price_list"))
                currentPage = 25;

            /* Set current page */
            if (backStackName.equals("frg_password_recovery"))
                currentPage = 29;

            /* Set current page */
            if (backStackName.equals("frg_order"))
                currentPage = 6;

            /* Set current page */
            if (backStackName.equals("frg_finalize_cart"))
                currentPage = 32;

            /* Set current page */
            if (backStackName.equals("frg_ask_price_list"))
                currentPage = 8;

            /* Set current page */
            if (backStackName.equals("frg_ticket_list"))
                currentPage = 11;

            /* Set current page */
            if (backStackName.equals("frg_cart_detail"))
                currentPage = 36;

            /* Set current page */
            if (backStackName.equals("frg_product_category"))
                currentPage = 17;

        }

    }

    /**
     * The activity is the shared listener for the toolbar menu button and every drawer item.
     */
    @Override
    public void onClick(View v) {

        // The menu button only toggles. Every other id goes to handleDrawerItemClick, which also
        // toggles at the end.
        int id = v.getId();

        /* Menu button clicked */
        if (id == R.id.activity_main_toolbar_img_menu) {
            toggleDrawer();
        } else {
            handleDrawerItemClick(id);
        }

    }

    /**
     * Sets the shared context, fragment manager, analytics and the default font. The empty
     * VmPolicy turns off every StrictMode VM check, including the file-URI exposure check Android
     * enables for apps targeting API 24 and up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize context */
        context = this;

        /* Initialize activity */
        activity = this;

        /* Instantiate fragment manager */
        fragmentManager = getSupportFragmentManager();

        /* Firebase Analytics */
        analytics = FirebaseAnalytics.getInstance(this);

        /* Set default font */
        Typeface appFont = Typeface.createFromAsset(getAssets(), "IRANSansMobile.ttf");

        // With setApplyToAll(true), the IRANSansMobile typeface at size 14 becomes the default for
        // text.
        FontConfig.Builder.create()
                .setEnabled(true)
                .setTypeface(appFont)
                .setTextSize(14)
                .setApplyToAll(true)
                .apply();

        /* Reset VM policy */
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

    }

    /**
     * Only the first result of each request is checked. A denial shows an alert, a grant does
     * nothing more, and an empty result array shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_STORAGE) {

            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                /* Ask user to allow access */
                UiUtils.showAlert(context, getString(R.string.alert_please_allow_access));

            }

        }

        if (requestCode == REQUEST_PERMISSION_CAMERA) {

            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                /* Ask user to allow access */
                UiUtils.showAlert(context, getString(R.string.alert_please_allow_access));

            }

        }

    }

    public void openCartHistory() {

        /* Current page */
        if (currentPage == 35) return;

        /* Show cart history fragment */
        showFragment(new CartHistoryFragment(), "frg_cart_history");

        /* Set current page */
        currentPage = 35;

    }

    /**
     * Pops up to count entries. If the stack empties first, it opens the home fragment and stops.
     * A null fragmentManager makes every iteration a no-op.
     */
    public void popBackStack(int count) {

        /* Loop on count */
        for (int i = 0; i < count; i++) {

            /* Check fragment manager */
            if (fragmentManager != null) {

                /* Check back stack count */
                if (fragmentManager.getBackStackEntryCount() == 0) {

                    /* Open home fragment */
                    openHomeFragment(true);

                    /* Return from method */
                    return;

                } else {

                    /* Pop back stack */
                    fragmentManager.popBackStack();

                }

            }

        }

    }

    /**
     * Page code 30. "frg_change_password" is not in the onBackPressed table.
     */
    public void openChangePassword() {

        /* Current fragment */
        if (currentPage == 30) return;

        /* Show change password fragment */
        showFragment(new ChangePasswordFragment(), "frg_change_password");

        /* Set current page */
        currentPage = 30;

    }

    /**
     * Runs on every showFragment, so the cart count is fetched again on each navigation.
     */
    public void setupCartBadge() {

        // Without a stored AddressRepository the cart views are not even looked up, and
        // cartItemCountText may stay unset.
        if (AddressRepository.load(context) == null) return;

        // Re-found each time, so they follow the current layout.
        cartContainer = findViewById(R.id.containerCart);
        cartItemCountText = findViewById(R.id.cartItemCount);

        cartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCart();
            }
        });

        // Shows the cached count until CartRepository answers.
        cartItemCountText.setText(String.valueOf(cartCount));

        ResponseCallback cartCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onCartUpdated(response);
            }

            @Override
            public void onError(String errorMessage) {
            }
        };
        CartRepository.getCartCount(context, cartCallback);


    }

    /**
     * Page code 27. "frg_charge" is not in the onBackPressed table.
     */
    public void openCharge() {

        /* Current page */
        if (currentPage == 27) return;

        /* Show charge fragment */
        showFragment(new ChargeFragment(), "frg_charge");

        /* Set current page */
        currentPage = 27;

    }

    /**
     * Page code 28, shared with openForgotPassword, so each is skipped while the other is current.
     * onBackPressed maps only "frg_forgot_password" to 28.
     */
    public void openContactUs() {

        /* Current page */
        if (currentPage == 28) return;

        /* Show contact us fragment */
        showFragment(new ContactUsFragment(), "frg_contact_us");

        /* Set current page */
        currentPage = 28;

    }

    /**
     * Three companyId values are handled before the config is read: two load a bundled drawable,
     * and 586 loads no logo. Every other company loads appConfig.logo from the server. A missing
     * config or an empty or null logo leaves companyImage as it is.
     */
    protected void loadCompanyLogo() {

        /* Get company id */
        int companyId = getResources().getInteger(R.integer.companyId);

        /* Check company id */
        if (companyId == 179) {

            /* Load company logo */
            Picasso.get()
                    .load(R.drawable.ic_logo_white)
                    .resize(1024, 768)
                    .centerInside()
                    .onlyScaleDown()
                    .into(companyImage);

            /* Return from method */
            return;

        }

        /* Check company id */
        if (companyId == 60) {

            /* Load company logo */
            Picasso.get()
                    .load(R.drawable.logo_jad)
                    .resize(1024, 768)
                    .centerInside()
                    .onlyScaleDown()
                    .into(companyImage);

            /* Return from method */
            return;

        }

        /* No logo is loaded for this company */
        if (companyId == 586) return;

        /* Read application configuration */
        AppConfig appConfig = AppConfig.load(context);

        /* App config is not defined */
        if (appConfig == null) return;

        /* Get company logo */
        String logo = appConfig.logo;

        /* Company logo is defined */
        if (logo != null && !logo.equalsIgnoreCase("")) {

            /* Build logo url */
            String imageURL = getString(R.string.server_url) + logo;

            /* Load company logo */
            Picasso.get()
                    .load(imageURL)
                    .resize(1024, 768)
                    .centerInside()
                    .onlyScaleDown()
                    .into(companyImage);

        }

    }

    /**
     * Page code 15, restored from "frg_credit".
     */
    public void openCredit() {

        /* Current page */
        if (currentPage == 15) return;

        /* Show credit fragment */
        showFragment(new CreditFragment(), "frg_credit");

        /* Set current page */
        currentPage = 15;

    }

    /**
     * Finds and wires every drawer item, then shows either the logged-in set or the logged-out
     * set. A user counts as logged in only with a stored repository and repo.id above zero. Does
     * nothing when the layout has no drawer.
     */
    public void setupDrawer() {

        /* Find drawer layout */
        drawerLayout = findViewById(R.id.activity_main_drawer);

        /* Check drawer layout */
        if (drawerLayout == null) return;

        /* Find main scroll view */
        scrollView = findViewById(R.id.drawer_sv_container);

        /* Find components */
        versionText = findViewById(R.id.appVersionTxt);
        loginItem = findViewById(R.id.drawer_rl_container_drawer_item_login);
        dashboardItem = findViewById(R.id.drawer_rl_container_drawer_item_dashboard);
        basketListItem = findViewById(R.id.drawer_rl_container_drawer_item_basket_list);
        orderListItem = findViewById(R.id.drawer_rl_container_drawer_item_order_list);
        categoriesItem = findViewById(R.id.drawer_rl_container_drawer_item_categories);
        categoriesFastItem = findViewById(R.id.drawer_rl_container_drawer_item_categories_fast);
        billOrderListItem = findViewById(R.id.drawer_rl_container_drawer_item_bill_order_list);
        sendOrdersItem = findViewById(R.id.drawer_rl_container_drawer_item_send_orders);
        financialItem = findViewById(R.id.drawer_rl_container_drawer_item_financial);
        askPriceItem = findViewById(R.id.drawer_rl_container_drawer_item_ask_price);
        messageBoxItem = findViewById(R.id.drawer_rl_container_drawer_item_message_box);
        addressItem = findViewById(R.id.drawer_rl_container_drawer_item_address);
        creditAccountItem = findViewById(R.id.drawer_rl_container_drawer_item_credit_account);
        moneyBagItem = findViewById(R.id.drawer_rl_container_drawer_item_money_bag);
        contactUsItem = findViewById(R.id.drawer_rl_container_drawer_item_contact_us);
        logoutItem = findViewById(R.id.drawer_rl_container_drawer_item_logout);
        changeCompanyItem = findViewById(R.id.drawer_rl_container_drawer_item_change_company);
        loginButton = findViewById(R.id.drawer_btn_drawer_item_header_login);
        registerItem = findViewById(R.id.drawer_rl_container_drawer_item_register);
        mainItem = findViewById(R.id.drawer_rl_container_drawer_item_main);
        priceListItem = findViewById(R.id.drawer_rl_container_drawer_item_price_list);
        chargeItem = findViewById(R.id.drawer_rl_container_drawer_item_charge);

        /* Header components */
        loginContainer = findViewById(R.id.drawer_ll_container_login);
        profileContainer = findViewById(R.id.drawer_ll_container_profile);
        userNameText = findViewById(R.id.drawer_txt_user);
        companyNameText = findViewById(R.id.drawer_txt_company);
        companyProfileImage = findViewById(R.id.drawer_img_company_profile);
        companyImage = findViewById(R.id.drawer_img_company);
        cartContainer = findViewById(R.id.containerCart);

        /* Set component listeners */
        loginButton.setOnClickListener(this);
        loginItem.setOnClickListener(this);
        registerItem.setOnClickListener(this);
        mainItem.setOnClickListener(this);
        dashboardItem.setOnClickListener(this);
        billOrderListItem.setOnClickListener(this);
        sendOrdersItem.setOnClickListener(this);
        financialItem.setOnClickListener(this);
        basketListItem.setOnClickListener(this);
        orderListItem.setOnClickListener(this);
        askPriceItem.setOnClickListener(this);
        messageBoxItem.setOnClickListener(this);
        creditAccountItem.setOnClickListener(this);
        moneyBagItem.setOnClickListener(this);
        contactUsItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        // Change company is wired, shown and hidden only when the companyId resource is 1.
        if (getResources().getInteger(R.integer.companyId) == 1)
            changeCompanyItem.setOnClickListener(this);
        categoriesItem.setOnClickListener(this);
        categoriesFastItem.setOnClickListener(this);
        priceListItem.setOnClickListener(this);
        chargeItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);

        /* Set app version */
        versionText.setText(String.format("%s : %s", getString(R.string.appVersion), "2.4.38"));

        /* Get logged in user */
        AddressRepository repo = AddressRepository.load(context);

        /* User is already logged in */
        if (repo != null && repo.id > 0) {

            /* Hide login item */
            registerItem.setVisibility(View.GONE);
            // For a logged-in user, register, login and change company are hidden, and the account
            // items are shown.
            loginItem.setVisibility(View.GONE);

            /* Check company id */
            if (getResources().getInteger(R.integer.companyId) == 1)
                changeCompanyItem.setVisibility(View.GONE);

            /* Hide login button */
            loginContainer.setVisibility(View.GONE);

            /* Show profile container */
            addressItem.setVisibility(View.VISIBLE);
            // These must mirror the GONE list in the else branch, so that switching users leaves
            // no stale items.
            profileContainer.setVisibility(View.VISIBLE);
            billOrderListItem.setVisibility(View.VISIBLE);
            sendOrdersItem.setVisibility(View.VISIBLE);
            financialItem.setVisibility(View.VISIBLE);
            dashboardItem.setVisibility(View.VISIBLE);
            orderListItem.setVisibility(View.VISIBLE);
            basketListItem.setVisibility(View.VISIBLE);
            askPriceItem.setVisibility(View.VISIBLE);
            messageBoxItem.setVisibility(View.VISIBLE);
            creditAccountItem.setVisibility(View.VISIBLE);
            moneyBagItem.setVisibility(View.VISIBLE);
            logoutItem.setVisibility(View.VISIBLE);
            chargeItem.setVisibility(View.VISIBLE);

            /* Read application configuration */
            AppConfig appConfig = AppConfig.load(context);

            /* Show company and user name */
            companyNameText.setText(appConfig.companyName);
            userNameText.setText(repo.name);

            /* Refresh callback */
            final ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {

                    if (response.success) {

                        /* Read address repo */
                        AddressRepository.load(context);

                    }

                }

                @Override
                public void onError(String errorMessage) {

                }
            };

            /* Refresh user data */
            AddressRepository.refresh(context, callback);

        } else {

            /* Hide profile information */
            profileContainer.setVisibility(View.GONE);
            dashboardItem.setVisibility(View.GONE);
            orderListItem.setVisibility(View.GONE);
            billOrderListItem.setVisibility(View.GONE);
            sendOrdersItem.setVisibility(View.GONE);
            financialItem.setVisibility(View.GONE);
            basketListItem.setVisibility(View.GONE);
            messageBoxItem.setVisibility(View.GONE);
            creditAccountItem.setVisibility(View.GONE);
            moneyBagItem.setVisibility(View.GONE);
            logoutItem.setVisibility(View.GONE);
            chargeItem.setVisibility(View.GONE);
            addressItem.setVisibility(View.GONE);
            askPriceItem.setVisibility(View.GONE);

            /* Show login button */
            registerItem.setVisibility(View.VISIBLE);
            loginItem.setVisibility(View.VISIBLE);

            // Change company appears only to logged-out users, and only when the companyId
            // resource is 1.
            if (getResources().getInteger(R.integer.companyId) == 1)
                changeCompanyItem.setVisibility(View.VISIBLE);

            loginContainer.setVisibility(View.VISIBLE);

        }

        /* Load company logo */
        loadCompanyLogo();

    }

    /**
     * Page code 5, restored from "frg_dashboard".
     */
    public void openDashboard() {

        /* Current fragment */
        if (currentPage == 5)
            return;

        /* Show dashboard fragment */
        showFragment(new DashboardFragment(), "frg_dashboard");

        /* Set current page */
        currentPage = 5;

    }

    /**
     * Every page goes through here. The tag is both the back-stack name read in onBackPressed and
     * the analytics screen name. A null name is stored as "custom_tag", which onBackPressed does
     * not map.
     */
    public void showFragment(Fragment fragment, String name) {

        /* Replace fragment, add to back stack and commit */
        fragmentManager.beginTransaction()
                .replace(R.id.activity_main_frg_container, fragment)
                .addToBackStack(name != null ? name : "custom_tag")
                .commit();

        /* Log firebase current screen */
        analytics.setCurrentScreen(this, name, null);

        /* Setup cart container */
        setupCartBadge();

    }

    /**
     * Page code 38, restored from "frg_dynamic_list".
     */
    public void openDynamicList(DynamicPage page) {

        /* Current page */
        if (currentPage == 38) return;

        /* Set current page */
        currentPage = 38;

        /* Show dynamic list fragment */
        showFragment(DynamicListFragment.newInstance(page), "frg_dynamic_list");

    }

    /**
     * Must run before showImageChooser, hideImageChooser or onBackPressed, since all three use
     * imageChooserLayout.
     */
    public void setupImageChooser() {

        /* Find components */
        imageChooserLayout = findViewById(R.id.imageChooser);
        // Close only hides the panel. The stored pickCallback is kept for the next pick.
        chooseFromGalleryLayout = findViewById(R.id.chooseFromGallery);
        chooseFromCameraLayout = findViewById(R.id.chooseFromCamera);
        closeChooserButton = findViewById(R.id.closeChooser);
        imageChooserTitle = findViewById(R.id.imageChooserTitle);

        /* Set view click listener */
        chooseFromCameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Choose from camera */
                chooseFromCamera();

            }

        });

        /* Set view click listener */
        chooseFromGalleryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Choose from gallery */
                chooseFromGallery();

            }

        });

        /* Set view click listener */
        closeChooserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Hide view */
                imageChooserLayout.setVisibility(View.GONE);

            }

        });

    }

    /**
     * Opens the address editor filled with an existing address. It shares page code 33 with
     * openNewAddress.
     */
    public void openNewAddressWith(Address address) {

        /* Current page */
        if (currentPage == 33) return;

        /* Open new address edit fragment */
        showFragment(AddressEditFragment.newInstance(address), "frg_new_address");

        /* Set current page */
        currentPage = 33;

    }

    /**
     * Sets the text only. Visibility is handled by onNotificationCountUpdated.
     */
    public void setNotificationCount(int notificationCount) {

        /* Update text view value */
        notificationCountText.setText(String.valueOf(notificationCount));

    }

    /**
     * Page code 32. Opening the cart from here pops this page first.
     */
    public void openFinalizeCart() {

        /* Current page */
        if (currentPage == 32) return;

        /* Show finalize cart fragment */
        showFragment(new FinalizeCartFragment(), "frg_finalize_cart");

        /* Set current page */
        currentPage = 32;

    }

    /**
     * Replaces any callback stored earlier.
     */
    public void setPickCallback(ResponseCallback callback) {

        /* Set callback */
        this.pickCallback = callback;

    }

    /**
     * Page code 40. The type value goes unchanged to OrdersFragment.newInstance.
     */
    public void openFinancial(int type) {

        /* Current fragment */
        if (currentPage == 40) return;

        /* Set current page */
        currentPage = 40;

        /* Show financial fragment */
        showFragment(OrdersFragment.newInstance(type), "frg_financial");

    }

    /**
     * Does nothing until setupToolbar has found the title view.
     */
    public void setPageTitle(String title) {

        /* Component found */
        if (pageTitleText != null) {

            /* Set title */
            pageTitleText.setText(title);

        }

    }

    /**
     * Page code 28, shared with openContactUs.
     */
    public void openForgotPassword() {

        /* Current page */
        if (currentPage == 28) return;

        /* Show forgot password fragment */
        showFragment(new ForgotPasswordFragment(), "frg_forgot_password");

        /* Set current page */
        currentPage = 28;

    }

    public void showEmptyCallback() {

        new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        };

    }

    /**
     * Tab 1 is home, the only tab this host has: the product order form goes there before it
     * opens its product again.
     */
    public void selectTab(int tab) {

        /* Back to home */
        openHomeFragment(true);

    }

    /**
     * Set when a sending's bank payment has been opened in the browser; the send-cart return link
     * follows it.
     */
    protected boolean paymentStarted;

    public void setPaymentStarted(boolean started) {

        /* Remember the payment */
        paymentStarted = started;

    }

    /**
     * Reloads the toolbar's cart and notification counts.
     */
    public void refreshCounters() {

        setupCartBadge();
        setupNotificationBadge();

    }

    /**
     * A form has been sent: the keyboard is no longer needed.
     */
    public void onRequestSent() {

        /* Hide keyboard */
        UiUtils.hideKeyboard(activity);

    }

}
