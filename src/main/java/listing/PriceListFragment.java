/*
 * Builds the shop's price list in code as a single column of text views. Category.fetchPriceList
 * supplies the categories, and showPrices adds, for each category, a bold title followed by one
 * row per product. The loader is shown before the request and hidden whatever the outcome. Replies
 * that arrive after the fragment is detached are dropped by the isAdded checks.
 */
package listing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.List;

import app.fragment.BaseFragment;
import app.product2.Product;
import callback.ResponseCallback;
import model.ApiResponse;
import model.Category;
import util.UiUtils;

/**
 * The shop's price list: under each category's title, its products with their prices.
 */
public class PriceListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_price_list, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_price_list));
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        Category.fetchPriceList(context, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isAdded()) {
                    showPrices((List<Category>) response.data);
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

    private void showPrices(List<Category> categories) {
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Views are only appended to this container and never cleared, so each call of showPrices
        // on the same view adds a full copy of the list.
        LinearLayout list = rootView.findViewById(R.id.frg_price_list_ll_container);
        // One padding of 10 dp, in pixels, spaces everything. Titles get it on top and on both
        // sides, while product rows get half of it on top, so rows sit closer to each other than
        // to the title before them.
        int padding = (int) UiUtils.dpToPx(context, 10);
        for (Category category : categories) {
            PersianTextView title = new PersianTextView(context);
            title.setText(category.title);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setPadding(padding, padding, padding, 0);
            list.addView(title);
            for (Product product : category.products) {
                PersianTextView row = new PersianTextView(context);
                // The row text fills the price_list_row string with the name, the formatted price
                // and the unit, in that order.
                row.setText(getString(R.string.price_list_row, product.name, UiUtils.formatPrice(context, product.price, true), product.unit));
                row.setPadding(padding, padding / 2, padding, 0);
                list.addView(row);
            }
        }
    }
}
