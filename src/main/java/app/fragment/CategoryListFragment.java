/*
 * Screen of category tiles in a two-column grid. The categories are fetched once and kept in the
 * static cachedCategories, so later visits draw at once with no request. Both paths end in
 * showCategories, which turns each category into a GridItem and sizes the tiles from the screen
 * width.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import adapter.GridItemAdapter;
import callback.ResponseCallback;
import model.ApiResponse;
import model.Category;
import model.GridItem;
import util.UiUtils;

/**
 * All categories of the shop (its root categories) as tiles in two columns; a tap opens the
 * category page. The list is kept for later visits until the shop changes.
 */
public class CategoryListFragment extends BaseFragment {
    private static final int COLUMNS = 2;

    /** Cleared by MainActivity when the shop changes. */
    public static List<Category> cachedCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_grid_list, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_categories));
        // A null cache means nothing has been loaded since the last shop change.
        if (cachedCategories != null) {
            showCategories();
        } else {
            UiUtils.showLoader(rootView, R.id.component_loader_container);
            Category.fetchAll(context, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The cache is filled even when the fragment has already been left, so the
                    // next visit uses this reply.
                    cachedCategories = (List<Category>) response.data;
                    if (isAdded()) {
                        showCategories();
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (isAdded()) {
                        UiUtils.hideLoader(rootView, R.id.component_loader_container);
                        UiUtils.showMessage(context, message);
                    }
                }
            });
        }
        return rootView;
    }

    private void showCategories() {
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        List<GridItem> items = new ArrayList<>();
        for (Category category : cachedCategories) {
            GridItem item = new GridItem();
            item.id = category.id;
            item.title = category.title;
            item.imagePath = category.imagePath;
            // Every category tile gets the same type value, 2.
            item.type = 2;
            items.add(item);
        }
        // Tiles are square: the screen width in dp goes through dpToPx, is cast to int, then
        // divided by COLUMNS with integer division. If the cast gives 1080, each tile is 540 by
        // 540; an odd width drops the remainder.
        int size = (int) UiUtils.dpToPx(context, UiUtils.getScreenSizeDp(context)[0]) / COLUMNS;
        GridItemAdapter adapter = new GridItemAdapter(context, items, ImageView.ScaleType.CENTER_CROP);
        adapter.setItemWidth(size);
        adapter.setItemHeight(size);
        RecyclerView list = rootView.findViewById(R.id.frg_grid_list_recycle);
        list.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        list.setAdapter(adapter);
    }
}
