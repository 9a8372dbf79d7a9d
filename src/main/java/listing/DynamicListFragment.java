/*
 * Shows one DynamicPage's items as a grid of square tiles in two columns. newInstance stores the
 * page in the fragment's arguments, and onCreateView reads it back, sets the title, shows the
 * loader and asks DynamicPage.fetchItems for the items. On success showItems hides the loader and
 * builds the grid. On failure the loader is hidden and the server's message is shown. Both
 * callbacks do nothing once the fragment is no longer added, so a late reply never touches a
 * detached view.
 */
package listing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.List;

import adapter.GridItemAdapter;
import app.fragment.BaseFragment;
import app.model.DynamicPage;
import callback.ResponseCallback;
import model.ApiResponse;
import model.GridItem;
import util.UiUtils;

/**
 * A page of the shop that lists items: its products as tiles in two columns, a tap opens one.
 */
public class DynamicListFragment extends BaseFragment {
    private static final String ARG_PAGE = "page";
    private static final int COLUMNS = 2;

    /**
     * The page travels as a Serializable argument, so it is kept when the system recreates the
     * fragment. Create the fragment only through this method, because onCreateView reads the
     * argument without a null check.
     */
    public static DynamicListFragment newInstance(DynamicPage page) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DynamicPage page = (DynamicPage) getArguments().getSerializable(ARG_PAGE);
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_grid_list, container, false);
        hostActivity.setPageTitle(page.title);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        DynamicPage.fetchItems(page.id, context, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isAdded()) {
                    showItems((List<GridItem>) response.data);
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
        return rootView;
    }

    private void showItems(List<GridItem> items) {
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Each tile's side is the screen width converted to pixels, split over COLUMNS, so tiles
        // are square and two fill a row; for example, a width of 720 px gives tiles of 360 by 360
        // px.
        int size = (int) UiUtils.dpToPx(context, UiUtils.getScreenSizeDp(context)[0]) / COLUMNS;
        GridItemAdapter adapter = new GridItemAdapter(context, items, ImageView.ScaleType.CENTER_CROP);
        adapter.setItemWidth(size);
        adapter.setItemHeight(size);
        RecyclerView list = rootView.findViewById(R.id.frg_grid_list_recycle);
        // The span count must match the COLUMNS used for the tile size above, or the tiles would
        // not fill the row exactly.
        list.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        list.setAdapter(adapter);
    }
}
