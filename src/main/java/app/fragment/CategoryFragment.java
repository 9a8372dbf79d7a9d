/*
 * Shows the children of one category as a grid that mixes subcategories and products. onCreateView
 * inflates the layout and binds the swipe-refresh, list and empty-text views, then loadProducts
 * asks Category.fetchChildren for the id given through setCategoryId; a pull to refresh repeats
 * that request. On success onProductsLoaded turns both lists into GridItem cells, sizes the cells
 * from the screen width and installs a GridLayoutManager and adapter. On failure the loader is
 * hidden, the refresh spinner is stopped and the message is shown. Both paths do nothing once the
 * fragment is no longer added, since the reply can arrive after it is detached.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.List;

import adapter.GridItemAdapter;
import util.UiUtils;
import callback.ResponseCallback;
import app.product2.AppConfig;
import model.ApiResponse;
import app.product2.Product;
import model.Category;
import model.GridItem;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Id whose children are fetched. It is set through setCategoryId before the view is created,
     * and otherwise keeps the int default 0.
     */
    private int categoryId;
    /**
     * Optional page title. When it is null, onCreateView falls back to the generic categories
     * title.
     */
    private String title;

    private RecyclerView productList;
    private SwipeRefreshLayout refreshLayout;
    private PersianTextView emptyText;


    private void loadProducts() {
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                onProductsLoaded(response);
            }

            @Override
            public void onError(String errorMsg) {

                // The request can finish after the fragment has left its activity. Touching views
                // or resources then would fail, so the error is dropped.
                if (isAdded()) {
                    UiUtils.hideView(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        Category.fetchChildren(categoryId, context, responseCallback);
    }

    private void onProductsLoaded(ApiResponse response) {
        if (!isAdded()) {
            return;
        }

        // Indicate data is loaded
        UiUtils.hideView(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try {
            if (!response.success) {
                return;
            }
            // The payload must be a list with two elements: index 0 holds the subcategories and
            // index 1 the products. Any other shape throws inside this try and surfaces as a
            // message from the catch below.
            List<?> data = (List<?>) response.data;
            List<Category> categories = (List<Category>) data.get(0);
            List<Product> products = (List<Product>) data.get(1);

            // The empty notice appears only when both lists are empty. The adapter is still
            // rebuilt, so the grid is replaced by an empty one.
            if(categories.size() == 0 && products.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }


            List<GridItem> items = new ArrayList<>();
            if(categories.size() > 0) {
                for(Category category : categories) {
                    GridItem item = new GridItem();
                    item.id = category.id;
                    item.title = category.title;
                    item.imagePath = category.imagePath;
                    // Categories always get type 2. Products get type 1 when their own type is 1
                    // and 3 otherwise, so the adapter receives three distinct type codes.
                    item.type = 2;

                    item.description = category.description;
                    try {
                        item.extra = category.extra;
                    } catch (Exception e) {}

                    items.add(item);
                }
            }

            if(products.size() > 0) {
                for(Product product : products) {
                    GridItem item = new GridItem();
                    item.id = product.id;
                    item.title = product.name;
                    item.imagePath = product.imagePath;
                    item.type = (product.type == 1) ? 1 : 3;
                    items.add(item);
                }
            }

            // The configured screen size arrives as a string. Only the value 920 selects
            // center-crop images at 200 dp height; any other number gives fit-center at 150 dp. A
            // non-numeric value throws and lands in the catch.
            int screenSize = Integer.parseInt(AppConfig.getScreenSize(context));
            ImageView.ScaleType scaleType = screenSize == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
            int imageSize = screenSize == 920 ? 200 : 150;
            GridItemAdapter adapter = new GridItemAdapter(context, items, scaleType);
            adapter.setItemHeight((int) UiUtils.dpToPx(context, imageSize));

            // Init Recycle View with grid layout
            float manuItemSize = getResources().getDimension(R.dimen.menu_item_width);
            float manuItemMarginSize = getResources().getDimension(R.dimen.menu_item_margin);
            float screen = UiUtils.getScreenSizeDp(context)[0];
            screen = UiUtils.dpToPx(context, screen);
            // The column count is the whole number of menu-item widths that fit the screen width
            // in pixels. Each cell then shares what is left after columnCount + 2 margins.
            // Example: a 1080 px screen, 300 px items and 10 px margins give 3 columns and (1080 -
            // 50) / 3 = 343 px per cell.
            int columnCount = (int) (screen / manuItemSize);
            int singleItemSize = (int) ((screen - (manuItemMarginSize * (columnCount + 2))) / columnCount);
            adapter.setItemWidth(singleItemSize);

            // The layout animation is attached before the adapter, so it plays when the new items
            // are first laid out.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
            productList.setLayoutAnimation(controller);

            productList.setLayoutManager(new GridLayoutManager(context, columnCount));
            productList.setAdapter(adapter);

        } catch (Exception ex) {
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    private void bindViews() {
        // Bind views
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_product_category_swipe_refresh);
        productList = (RecyclerView) rootView.findViewById(R.id.frg_product_category_recycle);
        emptyText = (PersianTextView) rootView.findViewById(R.id.noItemTxt);

        // Bind Events
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull to refresh shows the full-page loader as well as the swipe spinner.
            // onProductsLoaded or onError clears both.
            @Override
            public void onRefresh() {
                // Show loading
                UiUtils.showView(rootView, R.id.component_loader_container);

                // Refresh data
                loadProducts();
            }
        });
    }

    /**
     * Builds the view, sets the page title, wires the views and starts the first load. The loader
     * container is hidden again when that load completes or fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // GUI and Events
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category, container, false);

        // Set page title
        if (title != null) {
            hostActivity.setPageTitle(title);
        } else {
            hostActivity.setPageTitle(getString(R.string.page_title_categories));
        }
        bindViews();

        loadProducts();

        // Return created view
        return rootView;
    }

    /**
     * Takes effect only if called before onCreateView, because the id is read when the first load
     * and each refresh start.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {

    }
}
