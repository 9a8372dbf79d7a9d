/*
 * Builds the home screen from three independent requests: a slide pager, a horizontal strip of
 * page tabs, and one horizontal product row per top-level category. onCreateView sizes the pager
 * container and then starts loadSliders, loadHomeData and loadCategories. Each result is kept in a
 * static field, so a later instance of the screen reuses it by passing a hand-built successful
 * ApiResponse straight into the same callback instead of fetching again. Category rows are
 * appended to a vertical container, each under a bold heading and with its own adapter. onResume
 * re-reads the app config to set the page title and refreshes the tab adapter.
 */
package app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.GridItemAdapter;
import adapter.PageTabAdapter;
import adapter.SliderPagerAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.core.component.widget.pagerIndicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;
import model.ApiResponse;
import model.Category;
import model.GridItem;
import model.HomeData;
import app.product2.Page;
import app.product2.Product;
import model.Slide;
import app.product2.AppConfig;

public class MainFragment extends BaseFragment {
    // Objects and Variables
    public static List<Slide> sliders;
    /**
     * These static caches are shared by every instance of this fragment and last as long as the
     * process. Once a cache is filled, the matching load method skips the network.
     */
    public static HomeData homeData;
    public static List<Page> tabs;
    public static List<Category> categories;
    /**
     * Created for each instance in loadHomeData and refreshed in onResume. It stays null until
     * home data has been applied.
     */
    private PageTabAdapter tabsAdapter;

    // Widget GUI Variables
    private ViewPager viewPager;
    private ViewPagerIndicator pagerIndicator;
    private RecyclerView staticPagesList;
    private LinearLayout container;


    /**
     * Adds the built-in articles, news and templates tabs in that fixed order, each only when its
     * count is positive. The server pages are appended after these.
     */
    private void addTabs(final int articleCount, final int newsCount, final int templateCount) {
        if (articleCount > 0) {
            tabs.add(new Page(getString(R.string.articles), Page.TYPE_ARTICLES));
        }
        if (newsCount > 0) {
            tabs.add(new Page(getString(R.string.news), Page.TYPE_NEWS));
        }
        if (templateCount > 0) {
            tabs.add(new Page(getString(R.string.templates), Page.TYPE_TEMPLATES));
        }
    }

    private void loadCategories() {
        // create response listener
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Every callback returns early once the fragment is detached, because a late reply
                // would otherwise touch views that no longer exist.
                if (!isAdded()) {
                    return;
                }

                // Indicate data is loaded
                UiUtils.hideView(rootView, R.id.progressBar);

                if (response.success) {
                    // The shared cache is overwritten with whatever arrived, including null. A
                    // null list leaves the cache empty, so the next visit fetches again.
                    categories = (List<Category>) response.data;
                    if(categories == null) {
                        return;
                    }

                    renderCategories(categories);
                } else {
                    if (response.errors.size() > 0) {
                        String errorMsg = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        // Get categories
        if (categories != null && categories.size() > 0) {
            // When the cache is not empty, the callback runs synchronously on this thread and the
            // progress bar is never shown. Otherwise the bar is shown before the fetch and the
            // callback hides it.
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = categories;
            responseCallback.onResponse(response);
        } else {
            UiUtils.showView(rootView, R.id.progressBar);
            Category.fetchAll(context, responseCallback);
        }
    }

    private void loadSliders() {
        // create response listener
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    sliders = (List<Slide>) response.data;
                    // When the slide list is empty or missing, the pager gets no adapter and the
                    // slider area stays blank.
                    if(sliders == null || sliders.size() == 0) {
                        return;
                    }

                    // Each slide becomes its own SlideFragment. The child fragment manager hosts
                    // these, which ties them to this fragment's lifecycle.
                    List<SlideFragment> sliderFragments = new ArrayList<>();

                    for(Slide slide : sliders) {
                        SlideFragment slideFragment = new SlideFragment();
                        slideFragment.setImageUrl(slide.imageUrl);
                        slideFragment.setSlide(slide);
                        sliderFragments.add(slideFragment);
                    }

                    //Initialize View Pager Adapter
                    SliderPagerAdapter fragmentPagerAdapter =
                            new SliderPagerAdapter(getChildFragmentManager(), sliderFragments);

                    //ViewPager
                    viewPager.setAdapter(fragmentPagerAdapter);

                    //Indicator
                    pagerIndicator.setViewPager(viewPager);
                } else {
                    if (response.errors.size() > 0) {
                        String errorMsg = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        // Get sliders
        if(sliders != null && sliders.size() > 0) {
            // Cached slides are replayed synchronously through the same callback.
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = sliders;
            responseCallback.onResponse(response);
        } else {
            Slide.fetchAll(context, responseCallback);
        }
    }

    private void loadHomeData() {
        // create response listener
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    homeData = (HomeData) response.data;
                    // The tab list is rebuilt from scratch on every call, including the cached
                    // path, so the built-in tabs are never added twice. The built-in tabs come
                    // first, then the pages from the home data.
                    tabs = new ArrayList<>();
                    addTabs(homeData.getArticleCount(), homeData.getNewsCount(), homeData.getTemplateCount());
                    tabs.addAll(homeData.getPages());

                    // Render Tabs
                    if (tabs == null || tabs.size() < 1) {
                        // With no tabs at all, the strip is hidden and no adapter is attached.
                        staticPagesList.setVisibility(View.GONE);
                        return;
                    }

                    tabsAdapter = new PageTabAdapter(context, tabs, new PageTabAdapter.OnTabClickListener() {
                        @Override
                        public void onTabClick(int position) {
                            // Tapping a tab scrolls the strip so that tab comes into view.
                            staticPagesList.smoothScrollToPosition(position);
                        }
                    });
                    // The horizontal layout is reversed, so position 0 is placed at the far end
                    // and the items run back from there. The category rows use the same setting.
                    staticPagesList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
                    staticPagesList.setAdapter(tabsAdapter);
                } else {
                    if (response.errors.size() > 0) {
                        String errorMsg = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        // Get tabs
        if(homeData != null) {
            // Cached home data is replayed synchronously. This still rebuilds the tabs and creates
            // a new adapter for this instance's view.
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = homeData;
            responseCallback.onResponse(response);
        } else {
            Page.fetchHomeData(context, responseCallback);
        }
    }


    /**
     * Turns each category into one row. Its subcategories come first as type 2 items, then its
     * products as type 1 when the product type is 1 and type 3 otherwise. Null sub-lists count as
     * empty, and a category with neither produces no section. Rows are appended in list order.
     */
    private void renderCategories(List<Category> categories) {
        if(categories == null) {
            return;
        }

        int size = categories.size();
        for(int i=0; i < size; i++) {
            Category category = categories.get(i);
            List<GridItem> items = new ArrayList<>();

            List<Category> subCategories = category.subCategories;
            if(subCategories != null) {
                for(Category subCategory : subCategories) {
                    GridItem item = new GridItem();
                    item.id = subCategory.id;
                    item.title = subCategory.title;
                    item.type = 2;

                    item.imagePath = subCategory.imagePath;
                    item.description = subCategory.description;
                    try {
                        item.extra = subCategory.extra;
                    } catch (Exception e) {}

                    items.add(item);
                }
            }

            List<Product> products = category.products;
            if(products != null) {
                for(Product product : products) {
                    GridItem item = new GridItem();
                    item.id = product.id;
                    item.title = product.name;
                    item.type = (product.type == 1) ? 1 : 3;

                    item.imagePath = product.imagePath;
                    items.add(item);
                }
            }

            if(items.size() > 0) {
                addCategorySection(category.title, items);
            }
        }
    }

    private void addCategorySection(String title, List<GridItem> items) {
        if(items == null) {
            return;
        }


        // 10 dp converted to pixels. It is used for the heading's left, top and right padding and
        // for its top margin.
        int padding = (int) UiUtils.dpToPx(context, 10);


        PersianTextView textView = new PersianTextView(context);
        textView.setText(title);
        textView.setTextSize(15);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setPadding(padding, padding, padding, 0);
        textView.setGravity(Gravity.RIGHT);

        // The heading is added at full width before its row, so each section reads heading first,
        // then items.
        container.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // addView gave the heading new LinearLayout params, and their margins are changed here in
        // place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.topMargin = padding;
        params.bottomMargin = 0;


        // The image rule matches the category grid: the configured size 920 selects center-crop at
        // 200 dp, and any other number gives fit-center at 150 dp. A non-numeric value throws.
        int screenSize = Integer.parseInt(AppConfig.getScreenSize(context));
        ImageView.ScaleType scaleType = screenSize == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        int imageSize = screenSize == 920 ? 200 : 150;
        GridItemAdapter adapter = new GridItemAdapter(context, items, scaleType);
        adapter.setItemHeight((int) UiUtils.dpToPx(context, imageSize));


        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
        recyclerView.setAdapter(adapter);
        // The row is 20 dp taller than the item height set on the adapter; for example, 150 dp
        // images give a 170 dp row.
        container.addView(recyclerView, LinearLayout.LayoutParams.MATCH_PARENT, (int) UiUtils.dpToPx(context, imageSize + 20));
    }
    

    private void bindViews() {
        // bind objects and views
        viewPager = (ViewPager) rootView.findViewById(R.id.frg_main_vp);
        pagerIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.frg_main_vp_indicator);
        staticPagesList = (RecyclerView) rootView.findViewById(R.id.frg_main_rv_static_pages);
        container = (LinearLayout) rootView.findViewById(R.id.frg_main_ll_container);

        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frg_main_fl_vp_container);
        // The pager container's height is set to half the screen width. For example, a 360 dp wide
        // screen gives 180 dp, which is converted to pixels. The cast requires the container's
        // parent to be a LinearLayout.
        int imgHeight = (int) UiUtils.getScreenSizeDp(context)[0] / 2;
        imgHeight = (int) UiUtils.dpToPx(context, imgHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = imgHeight;
        frameLayout.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init GUI
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_main, container, false);
        // bindViews must run before the loaders, because every loader writes into the views it
        // looks up.
        bindViews();

        // Load data from server
        loadSliders();
        loadHomeData();
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the slide pages from the pager when the view is torn down; any failure here
            // is ignored.
            viewPager.removeAllViews();
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is read from the stored app config on every resume, so it is restored when the
        // user returns from another screen. A null config leaves the current title in place.
        AppConfig config = AppConfig.load(context);
        // The tab adapter is refreshed only when home data has already created it.
        if(tabsAdapter != null) {
            tabsAdapter.refresh();
        }

        if(config != null) {
            hostActivity.setPageTitle(config.title);
        }
    }
}
