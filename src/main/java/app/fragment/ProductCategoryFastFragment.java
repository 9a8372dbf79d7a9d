/*
 * Lets the user drill down through categories with one spinner per level, and open a product
 * picked in any spinner. Without a start category it fetches only the root list. With a start
 * category it fetches the category path, then requests the root list and every level's children at
 * once, preselecting the path. Each reply passes through handleCategoriesResponse to addSpinner,
 * which places the spinner by its level tag and wires a listener. A category pick trims deeper
 * spinners and fetches the children; a product pick shows the button that opens it through the
 * host.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import adapter.BankAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback;
import model.ApiResponse;
import model.Category;
import models.ChoiceItem;
import app.product2.Product;
import app.product2.SpinnerItem;
import util.UiUtils;

/**
 * Builds a chain of spinners for drilling down through categories. The root spinner always has
 * rootSpinnerId as its view id, and each deeper spinner gets a generated id that is tracked in
 * spinnersById and spinnerIds.
 */
public class ProductCategoryFastFragment extends BaseFragment {

    /**
     * Zero means there is no start category. setCategory must run before onCreateView for the path
     * to be loaded.
     */
    private int categoryId = 0;
    private String categoryTitle = "";

    /**
     * Used in raw pixels, whereas spinnerMargin is replaced by a 5 dp value in bindViews.
     */
    private int spinnerPadding = 7;
    private int spinnerMargin = 5;
    /**
     * A fixed view id. addSpinner and the selection listener tell the root spinner apart by it.
     */
    private int rootSpinnerId = 1;
    /**
     * View id of the spinner whose selection the button opens: the newest non-root spinner, or
     * the one where a product was picked last.
     */
    private int selectedSpinnerId = 0;

    private Map<Integer, Spinner> spinnersById = new HashMap<>();
    /**
     * Holds the spinner ids in the chain's order, top down. The trimming in the selection listener
     * relies on this order, which spinnersById does not keep.
     */
    private List<Integer> spinnerIds = new ArrayList<>();
    /** The start category's path, root level first; addSpinner puts each path level in its place. */
    private List<Integer> pathIds = new ArrayList<>();

    private LinearLayout categoryContainer;

    private PersianButton fastButton;

    public void setCategory(int categoryId, String categoryTitle) {
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before any load starts, because the reply handlers add spinners to
        // categoryContainer.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category_fast, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_categories_fast));
        bindViews();
        if (this.categoryId != 0)
            loadFastCategories();
        else loadRootCategories(0, "");
        return rootView;
    }

    private void handleCategoriesResponse(ApiResponse response, int selectedId, String selectedTitle) {

        if (!isAdded()) {
            return;
        }

        // The loader is hidden before the success check, so a failed reply also clears it. All
        // requests share one loader, so the first reply to arrive hides it.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        try {
            if (!response.success) {
                return;
            }

            // The type of the first element picks the reply shape: a flat category list makes the
            // root spinner, anything else is read as a pair of lists. A null or empty reply adds
            // nothing.
            List lists = (List) response.data;
            if (lists != null && lists.size() > 0) {
                if (lists.get(0) instanceof Category) {
                    List<Category> categories = new ArrayList<>();
                    for (Category category : (List<Category>) lists) {
                        categories.add(category);
                    }
                    addSpinnerFromList(categories, selectedId);
                } else {
                    // The first list holds sub categories, the second one products
                    addSpinnersFromResults((List) lists.get(0), (List) lists.get(1), selectedId, selectedTitle);

                }
            }

        } catch (Exception e) {
            // Malformed responses are ignored
        }
    }

    /**
     * Expects the path from the root level down to the category. Each id preselects its entry in
     * the spinner of its parent. An empty path shows the root list alone, as no start category does.
     */
    private void handleCategoryPathResponse(ApiResponse response) {

         if (!isAdded()) { return; }

         UiUtils.hideLoader(rootView, R.id.component_loader_container);

         if (!response.success) { return; }

         // Rebuild the spinner chain along the returned category path
         List<Category> categories = (List<Category>) response.data;
         // pathIds is filled before any request goes out, because addSpinner reads it to place
         // each level's spinner.
         int size = categories.size();
         if (size == 0) { loadRootCategories(0, ""); return; }
         for (Category category : categories) pathIds.add(category.id);
         loadRootCategories(categories.get(0).id, categories.get(0).hint);

         // Sends one request per level without waiting for the previous one. Replies may arrive in
         // any order; addSpinner puts each level's spinner in its place in the path.
         for (int i = 0; i < size - 1; i++) {
             Category category = categories.get(i);
             Category nextCategory = categories.get(i + 1);
             loadCategories(category.id, nextCategory.id, category.hint);
         }

         // The last path category's children are fetched with no preselection, so that spinner
         // lands below every path level.
         loadCategories(categories.get(size - 1).id, 0, categories.get(size - 1).hint);

    }

    /**
     * Categories come first, as type 2, followed by products, as type 1, which the selection
     * listener tells apart. A freshly generated view id makes this a tracked, non-root spinner.
     */
    private void addSpinnersFromResults(List<Category> categories, List<Product> products, int selectedId, String selectedTitle) {
         List<ChoiceItem> items = new ArrayList<>();

         if (categories != null && categories.size() > 0) {
             for (Category category : categories) {
                 ChoiceItem item = new ChoiceItem();
                 item.title = category.title;
                 item.id = category.id;
                 item.type = 2;
                 item.hint = category.hint;
                 items.add(item);
             }
         }

         if (products != null && products.size() > 0) {
             for (Product product : products) {
                 ChoiceItem item = new ChoiceItem();
                 item.title = product.name;
                 item.id = product.id;
                 item.hint = "";
                 item.type = 1;
                 items.add(item);
             }
         }

         int id = UiUtils.generateViewId();
         addSpinner(items, id, selectedId, selectedTitle);
    }

    private void loadFastCategories() {
         ResponseCallback callback = new ResponseCallback() {
             @Override
             public void onResponse(ApiResponse response) {
                 handleCategoryPathResponse(response);
             }

             @Override
             public void onError(String message) {

                 if (isAdded()) {
                     UiUtils.hideLoader(rootView, R.id.component_loader_container);
                     UiUtils.showMessage(context, message);
                 }
             }
         };

         Category.getCategoryPath(categoryId, context, callback);
         UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    /**
     * selectedId preselects an entry in the new spinner, and selectedTitle becomes its placeholder
     * text.
     */
    private void loadCategories(int parentCategoryId, int selectedId, String selectedTitle) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleCategoriesResponse(response, selectedId, selectedTitle);
            }

            @Override
            public void onError(String message) {

                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, message);
                }
            }
        };

        Category.fetchChildren(parentCategoryId, context, callback);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    /**
     * selectedTitle reaches a spinner only for a two-list reply. The root list drops it.
     */
    private void loadRootCategories(int selectedId, String selectedTitle) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleCategoriesResponse(response, selectedId, selectedTitle);
            }

            @Override
            public void onError(String message) {

                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, message);
                }
            }
        };

        Category.fetchAll(context, callback);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    /**
     * The root list always uses rootSpinnerId and an empty tooltip, so its placeholder is the
     * generic select text.
     */
    private void addSpinnerFromList(List<Category> categories, int selectedId) {
        // An empty or null list adds no spinner at all.
        if (categories == null || categories.size() == 0) { return; }

        List<ChoiceItem> items = new ArrayList<>();

        for (Category category : categories) {
            ChoiceItem item = new ChoiceItem();
            item.title = category.title;
            item.id = category.id;
            item.type = 2;
            item.hint = category.hint;
            items.add(item);
        }

        addSpinner(items, rootSpinnerId, selectedId, "");


    }

    /**
     * Builds the adapter with a placeholder at position 0 (id 0), followed by the items. It then
     * inserts the spinner by level and, for non-root spinners, records it as tracked and newest.
     */
    private void addSpinner(List<ChoiceItem> items, int id, int selectedId, String tooltip) {
           List<SpinnerItem> spinnerItems = new ArrayList<>();
           int selectedIndex = 0;

           SpinnerItem firstItem = new SpinnerItem();
           firstItem.id = 0;
           firstItem.value = "0";
           // A null or empty tooltip falls back to the generic select text.
           firstItem.label = (tooltip == null || tooltip.equalsIgnoreCase("")) ? getString(R.string.select) : tooltip;
           spinnerItems.add(firstItem);

           int size = items.size();
           for (int i = 0; i < size; i++) {
               ChoiceItem item = items.get(i);
               SpinnerItem selectItem = new SpinnerItem();
               selectItem.id = item.id;
               selectItem.value = String.valueOf(selectItem.id);
               selectItem.label = item.title;
               selectItem.type = item.type;
               selectItem.hint = item.hint;
               spinnerItems.add(selectItem);
               // The placeholder shifts positions by one. For item ids 4, 9 and 15, a selectedId
               // of 9 matches at i = 1, giving selectedIndex 2. Without a match the placeholder
               // stays shown.
               if (selectItem.id == selectedId) {
                   selectedIndex = i + 1;
               }
           }

           BankAdapter optionAdapter = new BankAdapter(context, spinnerItems);

           Spinner spinner = new Spinner(context);
           spinner.setId(id);
           spinner.setAdapter(optionAdapter);

           // A path level is known by its pick, the next path id (the root's is the first); the last
           // level and later picks have none and go below. The tag keeps the level for later ones.
           int level = pathIds.contains(selectedId) ? pathIds.indexOf(selectedId) : pathIds.size();
           spinner.setTag(level);
           int index = 0;
           // Every child of the container must carry the Integer level tag set here, since the
           // loop unboxes it.
           while (index < categoryContainer.getChildCount()
                   && (int) categoryContainer.getChildAt(index).getTag() <= level) index++;
           categoryContainer.addView(spinner, index);
           spinner.setPadding(spinnerPadding, spinnerPadding, spinnerPadding, spinnerPadding);
           spinner.setBackgroundResource(R.drawable.btn_border_round_gray);

            // The layout params exist only once the spinner has been added to the container, so
            // the margins are set after addView.
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) spinner.getLayoutParams();
            parms.rightMargin = spinnerMargin;
            parms.topMargin = spinnerMargin;
            parms.leftMargin = spinnerMargin;
            parms.bottomMargin = spinnerMargin;

            spinner.setLayoutParams(parms);

            if (selectedIndex > 0) {
                spinner.setSelection(selectedIndex, false);
            }

            // The root spinner is never tracked, so trimming and the open button never touch it.
            if (id != rootSpinnerId) {
                spinnersById.put(id, spinner);
                spinnerIds.add(id);
                // Replies can insert a spinner mid-chain, so the ids are re-sorted by position in
                // the container after each add. This keeps spinnerIds top-down.
                spinnerIds.sort(Comparator.comparingInt(key -> categoryContainer.indexOfChild(spinnersById.get(key))));
                selectedSpinnerId = id;
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long selectedId) {
                    // Position 0 is the placeholder and triggers nothing.
                    if (i == 0) { return; }
                    SpinnerItem selectedItem = (SpinnerItem) adapterView.getItemAtPosition(i);

                    // Type 2 items are categories: drop the deeper spinners and load the children
                    if (selectedItem.type == 2) {
                        fastButton.setVisibility(View.GONE);
                        int id = adapterView.getId();
                        // A pick in the root spinner removes every tracked spinner, because all of
                        // them hang below it.
                        if (id == rootSpinnerId) {
                             if (spinnersById.size() > 0) {
                                 for (int x = 0; x < spinnerIds.size(); x++) {
                                     Integer key = spinnerIds.get(x);
                                     Spinner spinner = spinnersById.get(key);
                                     categoryContainer.removeView(spinner);
                                 }
                                 spinnersById.clear();
                                 spinnerIds.clear();
                             }
                        } else {
                            // Collects the ids that follow the picked spinner. With spinnerIds a,
                            // b, c, d, a pick in b purges c and d and keeps b.
                            List<Integer> purgeKeys = new ArrayList<>();
                            boolean found = false;
                            for (int m = 0; m < spinnerIds.size(); m++) {
                                Integer k = spinnerIds.get(m);
                                if (found) {
                                    purgeKeys.add(k);
                                }
                                if (k == id) {
                                    found = true;
                                }
                            }

                            Spinner lastSpinner;
                            for (int purgeKey : purgeKeys) {
                                 lastSpinner = spinnersById.get(purgeKey);
                                 categoryContainer.removeView(lastSpinner);
                                 spinnersById.remove(purgeKey);
                            }
                            spinnerIds.removeAll(purgeKeys);
                        }
                        // selectedId here is the listener's row id from the adapter, not
                        // addSpinner's parameter. The new child spinner shows the picked
                        // category's hint as its placeholder.
                        loadCategories((int) selectedId, 0, selectedItem.hint);
                    } else {
                        // The button appears only after a product pick, and any category pick
                        // hides it again. It opens the product of this spinner.
                        selectedSpinnerId = adapterView.getId();
                        fastButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
    }

    private void bindViews() {
         // Converts the margin to pixels for this screen's density. The padding is left untouched.
         spinnerMargin = (int) UiUtils.dpToPx(context, 5.0F);
         categoryContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_category_fast_container);
         fastButton = (PersianButton) rootView.findViewById(R.id.frg_product_category_fast_btn);

         fastButton.setVisibility(View.GONE);
         fastButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The button does nothing while only the root spinner exists.
                 if (spinnersById.size() == 0) { return; }
                 // The lookup can return null when selectedSpinnerId names a spinner that trimming
                 // has removed.
                 Spinner spinner = (Spinner) categoryContainer.findViewById(selectedSpinnerId);
                 if (spinner == null) {
                      return;
                 }
                 // Only a positive row id opens the product order.
                 int selectedId = (int) spinner.getSelectedItemId();
                 if (selectedId > 0) {
                     hostActivity.openProductOrder(selectedId);
                 }
             }
         });

    }
}
