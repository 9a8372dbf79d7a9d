/*
 * Runs a product order flow in a pager. It fetches the product by the id in its arguments, builds
 * the pages from it, and stores each choice the child pages report through the interfaces it
 * implements. Pages are walked from a high index down to page 0: the next button moves one page
 * down and the back key one page up. Page 1 requests a price calculation and page 0 adds the order
 * to the cart. Size, options, quantity, text and the upload tracking code are fields shared by the
 * setters, the summary builder and the requests, and onAccepted resets them.
 */
package app.product;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;

import app.adapter.ProductPagerAdapter;
import app.banner.BannerDetailsFragment;
import app.banner.FileUploadFragment;
import app.banner.GalleryFragment;
import app.banner.ImageSizeFragment;
import app.banner.OptionsFragment;
import app.banner.PaymentFragment;
import app.banner.ProductSource;
import app.dialog.CartAddDialog;
import app.dialog.LoginRegisterDialog;
import app.fragment.BaseFragment;
import app.fragment.SelectionAware;
import app.image.Side;
import callback.ResponseCallback;
import util.JsonUtils;
import util.UiUtils;
import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.Gallery;
import app.product2.SizeOption;
import app.product2.GalleryImage;
import model.PriceSummary;
import app.product2.Product;
import app.product2.OptionGroup;
import app.product2.SummaryItem;
import model.UploadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the single data holder for every child page, so each page reads and writes order state
 * through this fragment rather than keeping its own.
 */
public class ProductDetailFragment extends BaseFragment implements FileUploadFragment.FileUploadListener, GalleryFragment.GalleryListener, ImageSizeFragment.SizeListener, BannerDetailsFragment.DetailsListener, PaymentFragment.PaymentDataProvider, OptionsFragment.OptionsListener, ProductSource.ProductDataProvider, CartAddDialog.CartAddListener, SelectionAware {

    /**
     * Set only by onProductLoaded; filterByType reads its options without a null check, so it must
     * be loaded before pages ask for items by type.
     */
    private Product product;
    private ProductPagerAdapter pagerAdapter;
    private CustomSwipeViewPager viewPager;
    private PersianButton nextButton;
    private List<Gallery> categories;
    private CardView priceHolder;
    private int productId;
    /**
     * Sent with both the price calculation and the cart request; stays 2 unless a page calls
     * setColumns.
     */
    private int columns = 2;
    private boolean customSizeSelected;
    /**
     * Filled by a successful upload and passed only to the add-to-cart request.
     */
    private String trackingCode;
    private String orderTitle;
    /**
     * Starts at 0 until setCount or onAccepted sets it.
     */
    private int quantity;
    private String description;
    /**
     * Appended to the description in addToCart; it is either the resource text or an empty string
     * once setFourPunchSelected has run.
     */
    private String selectedPunchLabel;
    /**
     * Filled by a successful price calculation and served to the payment page through
     * getPriceSummary.
     */
    private PriceSummary priceSummary;
    private GalleryImage selectedImage;
    /**
     * Created up front so setWidth and setHeight can write to it before any size has been picked.
     */
    private SizeOption dimensions = new SizeOption();
    /**
     * Maps an option id to its value; ids whose value is "0" are removed, so the map size counts
     * only the chosen entries.
     */
    private SparseIntArray intOptions = new SparseIntArray();
    private SparseIntArray lifaOptions = new SparseIntArray();
    /**
     * Holds only true entries, because setBoolOption deletes on false.
     */
    private SparseBooleanArray boolOptions = new SparseBooleanArray();
    private List<OptionItem> optionGroups = new ArrayList<>();

    /**
     * The argument key must match the one read back in onCreate.
     */
    public static ProductDetailFragment newInstance(int productId) {
        ProductDetailFragment frag = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putInt("product_id", productId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Wires the next button; its behaviour depends on the page, and the pages run downward from
     * the start page toward 0.
     */
    private void bindViews() {
        viewPager = rootView.findViewById(R.id.viewPager);
        nextButton = rootView.findViewById(R.id.nextBtn);
        priceHolder = rootView.findViewById(R.id.productUpdatePriceHolder);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    UiUtils.hideKeyboard(getActivity());
                // Page 0 is the final step, so its click goes to login or add-to-cart instead of
                // moving further.
                if (viewPager.getCurrentItem() == 0) {
                    onNextClick();
                } else {
                    // instantiateItem returns the page the adapter already holds for this
                    // position, which gives access to the visible step.
                    Fragment current = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    if (current instanceof FormStep) {
                        // An invalid step stops here, so the pager stays on the same page until
                        // the input passes.
                        if (((FormStep) current).isValid())
                            ((FormStep) current).submit();
                        else return;
                        // After page 1 is submitted, the price is calculated first; onOrderLoaded
                        // then moves to page 0 once the server answers.
                        if (viewPager.getCurrentItem() == 1) {
                            placeOrder();
                            return;
                        }
                    }
                    // Pages that are not FormStep, and valid steps above page 1, move one page
                    // down. For example, on page 3 it moves to page 2.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
    }

    /**
     * Binds the views here, after onCreateView has already started the product request;
     * showProduct and the click handler use the views it finds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * Drops the pager references once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        viewPager = null;
        pagerAdapter = null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Falls back to productId 0 when the fragment was created without arguments.
        if (getArguments() != null) {
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_main, container, false);

        // Starts the fetch as soon as the layout exists; the result is shown later by
        // onProductLoaded.
        loadProduct();
        return rootView;
    }

    /**
     * Replaces the whole adapter, so every page is rebuilt for the given type (0, 1 or 2 in this
     * class) and earlier page instances are discarded.
     */
    private void setupPager(int type) {
        // Step 1. Instantiate Adapter
        pagerAdapter = null;
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), product, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, type);
        // Step 2. Set Adapter to ViewPager
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onAccepted() {
        // Clears every choice so a new order starts clean; quantity goes back to 1, not 0.
        orderTitle = null;
        quantity = 1;
        description = null;
        selectedImage = null;
        dimensions = new SizeOption();
        intOptions = new SparseIntArray();
        lifaOptions = new SparseIntArray();
        boolOptions = new SparseBooleanArray();
        optionGroups = new ArrayList<>();
        priceSummary = null;
        // Rebuilds with type 0 and returns to page 6, the same start page that showProduct uses,
        // with the next button hidden as it is at first load.
        setupPager(0);
        viewPager.setCurrentItem(6);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Storing the size marks it selected and moves to page 3.
     */
    @Override
    public void setSelectedSize(final SizeOption order) {
        this.dimensions = order;
        order.setSelected(true);
        viewPager.setCurrentItem(3);
    }

    @Override
    public SizeOption getOrder() {
        return dimensions;
    }

    @Override
    public void setWidth(double width) {
        dimensions.setWidth(width);
    }

    @Override
    public void setHeight(double height) {
        dimensions.setHeight(height);
    }

    @Override
    public void setTitle(String title) {
        this.orderTitle = title;
    }

    @Override
    public void onUploadStarted() {
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void hideProgress() {
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Copies the uploaded dimensions and selection flag into the current size, then rebuilds the
     * pager as type 2 and shows page 3 with the next button visible.
     */
    @Override
    public void onUploadSucceeded(UploadResult result) {
        dimensions.setHeight(result.getHeight());
        dimensions.setWidth(result.getWidth());
        dimensions.setSelected(result.isSelected());

        this.trackingCode = result.getTrackingCode();
        setupPager(2);
        viewPager.setCurrentItem(3);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loader, rebuilds the pager as type 1 and jumps to page 5.
     */
    @Override
    public void onCancelRequested() {
        onUploadStarted();
        setupPager(1);
        viewPager.setCurrentItem(5);
    }

    @Override
    public void onCancelled() {
        hostActivity.popBackStack(1);
    }

    /**
     * Picking an image moves the flow to page 4.
     */
    @Override
    public void onImageSelected(GalleryImage image) {
        this.selectedImage = image;
        viewPager.setCurrentItem(4);
    }

    @Override
    public void setCount(int count) {
        this.quantity = count;
    }

    @Override
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public void onOptionsSelected(List<OptionItem> optionGroups) {
        this.optionGroups = optionGroups;
    }

    @Override
    public void setDescription(String text) {
        this.description = text;
    }

    /**
     * Matches by comparing the option type as text. For example, an option with type 5 matches
     * "5". A new list is returned on each call.
     */
    private List<OptionGroup> filterByType(String type) {

        List<OptionGroup> items = new ArrayList<>();
        for (int i = 0; i < product.options.size(); i++) {
            if (String.valueOf(product.options.get(i).type).equals(type)) {
                items.add(product.options.get(i));
            }
        }

        return items;
    }

    @Override
    public List<Gallery> getGalleries() {
        return categories;
    }

    @Override
    public void setGalleries(List<Gallery> categories) {
        this.categories = categories;
    }

    @Override
    public List<OptionGroup> getItemsByType(String type) {
        return filterByType(type);
    }


    @Override
    public void setCustomSizeSelected(final boolean customSelected) {
        customSizeSelected = customSelected;
    }

    /**
     * Moves one page up toward the start page instead of leaving the screen. If getCount() is 7,
     * then pressing back on page 3 shows page 4, while on page 6 it returns false so the host
     * handles the key.
     */
    @Override
    public boolean handleBackPressed() {
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {// If current fragment is not last
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSizeEditable() {
        return customSizeSelected;
    }

    @Override
    public SparseIntArray getIntOptions() {
        return intOptions;
    }

    /**
     * "0" means "none" and removes the id. Any other text is parsed with JsonUtils.toInt, so
     * setIntOption(4, "2") stores 4→2.
     */
    @Override
    public void setIntOption(int id, String value) {
        if (value.equals("0")) {
            intOptions.delete(id);
        } else {
            intOptions.put(id, JsonUtils.toInt(value));
        }
    }

    @Override
    public SparseIntArray getLifaOptions() {
        return lifaOptions;
    }

    @Override
    public void setLifaOption(int id, String value) {
        if (value.equals("0")) {
            lifaOptions.delete(id);
        } else {
            lifaOptions.put(id, JsonUtils.toInt(value));
        }
    }

    /**
     * The chosen text ends up appended to the description when the cart request is built.
     */
    @Override
    public void setFourPunchSelected(boolean checked) {
        selectedPunchLabel = (checked) ? getString(R.string.four_punch_selected) : "";
    }

    @Override
    public SparseBooleanArray getBoolOptions() {
        return boolOptions;
    }

    /**
     * Only true values are kept, so boolOptions.size() equals the number of ticked entries.
     */
    @Override
    public void setBoolOption(int id, boolean value) {
        if (value)
            boolOptions.put(id, true);
        else boolOptions.delete(id);

    }

    @Override
    public GalleryImage getImage() {
        return selectedImage;
    }

    /**
     * Builds the rows the summary page shows: the size if present, the quantity, one or more rows
     * per chosen option, then a count row for each non-empty option map.
     */
    @Override
    public List<SummaryItem> getOrderItems() {
        List<SummaryItem> orderItems = new ArrayList<>();
        if (getOrder() != null) {
            double width = getOrder().width;
            double height = getOrder().height;

            // Formats the two numbers with the device locale into the size text.
            String size = String.format(Locale.getDefault(), "%s در %s متر", width, height);
            orderItems.add(new SummaryItem("ابعاد", size));
        }
        orderItems.add(new SummaryItem("تعداد", String.valueOf(quantity)));

        for (int i = 0; i < optionGroups.size(); i++) {
            OptionItem option = optionGroups.get(i);
            // Type 8 holds a list of strings. One row is added per list element, each using the
            // option's value text, so a list of three adds three identical rows.
            if (option.getType() == 8) {
                List<String> items = (List<String>) option.getValue();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        orderItems.add(new SummaryItem(option.getTitle(), option.getValueText()));
                    }
                }
            } else {
                // Type 5 shows the raw value; every other type shows its value text.
                if (option.getType() == 5) {
                    orderItems.add(new SummaryItem(option.getTitle(), String.valueOf(option.getValue())));
                } else {
                    orderItems.add(new SummaryItem(option.getTitle(), option.getValueText()));
                }
            }
        }

        // Each of these rows shows how many entries the map holds. For example, two non-zero int
        // options give "2" followed by the suffix.
        if (boolOptions.size() > 0) {
            orderItems.add(new SummaryItem("سفیدی", boolOptions.size() + " طرف "));
        }
        if (intOptions.size() > 0) {
            orderItems.add(new SummaryItem("پانچ", intOptions.size() + " طرف "));
        }
        if (lifaOptions.size() > 0) {
            orderItems.add(new SummaryItem("لیفه", lifaOptions.size() + " طرف "));
        }
        return orderItems;
    }

    /**
     * On page 0, a logged-out user first sees the login dialog; a logged-in user goes straight to
     * the cart request.
     */
    private void onNextClick() {
        if (!AddressRepository.isLoggedIn(context)) {
            // After login, the label is refreshed from the new login state and the order is priced
            // once the user is logged in; errors are ignored here.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(ApiResponse data) {
                    // The dialog can finish after the fragment is gone, so views are touched only
                    // while it is added.
                    if (!isAdded()) {
                        return;
                    }
                    boolean logged = AddressRepository.isLoggedIn(context);
                    nextButton.setText((!logged) ? "ورود" : "افزودن به سبد خرید");
                    if (logged) {
                        placeOrder();
                    }
                }

                @Override
                public void onError(String message) {
                }
            };
            LoginRegisterDialog dialog = new LoginRegisterDialog();
            dialog.setListener(callback);
            dialog.show(getChildFragmentManager(), "dialog_login");

            return;
        }

        addToCart();

    }

    @Override
    public PriceSummary getPriceSummary() {
        return priceSummary;
    }

    /**
     * Status 3 only shows the price holder and builds no pager; any other status sets the page
     * title and starts the step pager.
     */
    private void showProduct(final Product item) {


        if (item.status == 3) {
            priceHolder.setVisibility(View.VISIBLE);
        } else {
            hostActivity.setPageTitle(item.name);
            // Step 1. Instantiate Adapter
            pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), item, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, 0);
            // Step 2. Set Adapter to ViewPager
            viewPager.setAdapter(pagerAdapter);
            // Keeps two pages on each side alive, so nearby steps keep their state while the user
            // moves between them.
            viewPager.setOffscreenPageLimit(2);
            // Step 3.1. Start from the last page; steps are swiped back towards page 0
            viewPager.setCurrentItem(6);
            // Restricts swiping to the one side set on the custom pager, so users cannot swipe
            // past steps the next button would validate.
            viewPager.setAllowedSwipeDirection(Side.right);
            nextButton.setVisibility(View.GONE);
            // Step 3.2. Update the next button while the pages change
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int value) {
                    // Decides on settling, as the target page is being reached: pages 0 to 3 show
                    // the next button and higher pages hide it.
                    if (value == ViewPager.SCROLL_STATE_SETTLING) {
                        if (viewPager.getCurrentItem() <= 3)
                            nextButton.setVisibility(View.VISIBLE);
                        else nextButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int value) {
                    // Page 0 gets a label chosen by login state, while every other page gets the
                    // same next label.
                    if (value == 0) {
                        nextButton.setText((!AddressRepository.isLoggedIn(context)) ? "ورود" : "افزودن به سبد خرید");
                    } else {
                        nextButton.setText("بعدی");
                    }
                }
            });
        }
    }

    /**
     * Shows the loader, then requests the product; the answer is handled in onProductLoaded and a
     * failure hides the loader and shows the error.
     */
    private void loadProduct() {
        // Callback as a variable
        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onSuccess(final ApiResponse response) {
                onProductLoaded(response);
            }

            @Override
            public void onFailure(final String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };

        onUploadStarted();
        Product.fetchProduct(productId, context, callback);
    }

    /**
     * Hides the loader in all cases where the fragment is still added. An unsuccessful response
     * then returns without a message, and a null payload leaves the screen unchanged.
     */
    private void onProductLoaded(final ApiResponse response) {
        if (!isAdded()) {
            // Fragment is not added, ignore callback.
            return;
        }
        hideProgress();
        try {
            if (!response.success) {
                return;
            }
            Object data = response.data;
            if (data != null) {
                // The payload is cast to Product; a wrong type is caught below and its message
                // shown.
                this.product = (Product) data;
                showProduct(product);
            }
        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void addToCart() {
        // Callback as a variable
        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(final ApiResponse response) {
                onAddedToCart(response);
            }

            @Override
            public void onError(final String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };

        onUploadStarted();
        // Null description and null punch text each become "", so "abc" with no punch text is sent
        // as "abc".
        Product.addToCart(productId, product, trackingCode, orderTitle, quantity, (description == null ? "" : description) + (selectedPunchLabel == null ? "" : selectedPunchLabel), dimensions, intOptions, boolOptions, lifaOptions, columns, optionGroups, context, callback);
    }

    /**
     * On success it shows the cart dialog and refreshes the cart badge in the host. On failure it
     * shows each server error in turn, or nothing when the list is null or empty.
     */
    private void onAddedToCart(final ApiResponse response) {
        if (!isAdded()) {
            // Fragment is not added, ignore callback.
            return;
        }
        hideProgress();
        if (response.success) {
            CartAddDialog dialog = new CartAddDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");

            hostActivity.setupCartBadge();

        } else {
            List<String> messages = response.errors;
            if (messages != null && messages.size() > 0) {
                for (String msg : response.errors) {
                    UiUtils.showMessage(context, msg);
                }
            }
        }
    }

    /**
     * Requests a price for the current choices. The answer goes to onOrderLoaded, which stores the
     * summary and moves to page 0.
     */
    private void placeOrder() {

        // Callback as a variable
        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(final ApiResponse response) {
                onOrderLoaded(response);
            }

            @Override
            public void onError(final String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };

        onUploadStarted();
        // Unlike addToCart, this sends the description without the punch text and without the
        // tracking code.
        Product.calculateOrder(productId, orderTitle, quantity, description, dimensions, intOptions, boolOptions, lifaOptions, columns, optionGroups, context, callback);
    }

    private void onOrderLoaded(final ApiResponse response) {
        if (!isAdded()) {
            // Fragment is not added, ignore callback.
            return;
        }
        hideProgress();
        if (response.success) {
            priceSummary = (PriceSummary) response.data;
            // Page 0 reads the new summary through getPriceSummary.
            viewPager.setCurrentItem(0);
        } else {
            List<String> messages = response.errors;
            if (messages != null && messages.size() > 0) {
                for (String msg : response.errors) {
                    UiUtils.showMessage(context, msg);
                }
            }
        }
    }

    /**
     * Null-safe version of the type match in filterByType: it returns false when the product or
     * its options are not loaded, and stops at the first match.
     */
    private boolean hasItem(String key) {
        if (product != null && product.options != null) {
            for (int i = 0; i < product.options.size(); i++) {
                if (String.valueOf(product.options.get(i).type).equals(key))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsItem(String key) {
        return hasItem(key);
    }
}
