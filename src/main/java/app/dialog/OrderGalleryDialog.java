/*
 * Lets the user pick images for a product gallery from a server-side catalogue, in a full-screen
 * dialog. The opener must call setGallery before showing it, and may call setFragmentManager and
 * setListener. onCreateView then loads the category list for the gallery's id into a spinner, and
 * each spinner selection loads that category's items into a grid. Picking an item appends it to
 * the images list of the same ProductGallery object the opener passed in, so the opener sees the
 * picks directly. Any dismissal reports an empty ApiResponse to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BankAdapter;
import app.adapter.GalleryAdapter;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.GalleryCategory;
import app.product2.GalleryItem;
import app.product2.GalleryRepository;
import app.product2.ProductGallery;
import app.product2.SpinnerItem;
import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;

import java.util.ArrayList;
import java.util.List;

public class OrderGalleryDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private PersianButton closeButton;
    /**
     * Shared with the opener, and the selection adapter appends to its images list. It is null
     * after the system recreates the fragment, and onCreateView then closes the dialog.
     */
    private ProductGallery gallery;
    private ResponseCallback listener;
    /**
     * Passed to GalleryAdapter unchanged; it stays null unless setFragmentManager was called.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_order_gallery, container, false);
        bindViews();
        if (gallery == null) {
            // Recreated by the system (e.g. on rotation) without the gallery and the listener that
            // its opener set: it closes, as there is nothing to fill or report to.
            dismiss();
            return rootView;
        }
        loadGalleryCategories();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.frg_order_gallery_recycle);
        spinner = rootView.findViewById(R.id.frg_order_gallery_spinner);
        closeButton = rootView.findViewById(R.id.frg_order_gallery_btn_close);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        closeButton.setOnClickListener(this);
    }

    private void loadGalleryCategories() {
        ResponseCallback callbackHandler = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onCategoriesLoaded(apiResponse);
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        // The request is keyed by gallery.id. The result comes back through onCategoriesLoaded, or
        // through onFailure, which touches the views only while the fragment is still added.
        GalleryCategory.loadCategories(gallery.id, context, callbackHandler);
    }

    private void onCategoriesLoaded(ApiResponse res) {
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (res.success) {
            // The list returned by GalleryCategory.flatten is mapped one-to-one into spinner items
            // carrying each category's id and name, so spinner positions follow that list's order.
            final List<GalleryCategory> categories = GalleryCategory.flatten((List<GalleryCategory>) res.data, "-", 0);
            List<SpinnerItem> items = new ArrayList<>();
            SpinnerItem item;
            for (GalleryCategory category : categories) {
                item = new SpinnerItem();
                item.id = category.id;
                item.label = category.name;
                items.add(item);
            }
            BankAdapter categoryAdapter = new BankAdapter(context, items);
            spinner.setAdapter(categoryAdapter);
            // A Spinner reports its initial selection once laid out, so the first category's items
            // load without the user choosing one. Each later pick starts a new load.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                    loadGalleryItems(item.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                UiUtils.showMessage(context, error);
            }
        }
    }

    private void loadGalleryItems(int galleryCategoryId) {
        ResponseCallback gotResponse = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onGalleryLoaded(apiResponse);
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        GalleryRepository.loadItems(galleryCategoryId, context, gotResponse);
    }

    private void onGalleryLoaded(ApiResponse res) {
        if (!isAdded()) {
            return;
        }
        // The previous adapter and layout manager are removed first, so a failed or empty response
        // leaves the grid empty rather than still showing the earlier category.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (res.success && res.data != null) {
            List<GalleryItem> galleryList = (List<GalleryItem>) res.data;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            GalleryAdapter adapter = new GalleryAdapter(context, galleryList, gallery, fragmentManager) {
                @Override
                public void onGallerySelected(GalleryItem item) {
                    // Each call appends, with no check for an item already in the list.
                    gallery.images.add(item);
                }
            };
            // Fit as many whole columns as the view width allows, then size square items to fill the row
            // (at least one column; before the view is measured, the screen's width, which it fills)
            float item_width = getResources().getDimension(R.dimen.gallery_item_width);
            float margin_left_item = getResources().getDimension(R.dimen.menu_item_margin);
            float recycler_width = rootView.getWidth() > 0 ? rootView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int spaces_left_canvas = Math.max(1, (int) (recycler_width / item_width));
            // Example: with a 1080 px width, a 100 px item width and an 8 px margin, 1080 / 100
            // gives 10 columns. Then (1080 − 8 × 12) / 10 = 98.4, which is truncated to 98 px
            // square items.
            int item_width_new = (int) ((recycler_width - (margin_left_item * (spaces_left_canvas + 2))) / spaces_left_canvas);
            adapter.setItemWidth(item_width_new);
            adapter.setItemHeight(item_width_new);
            recyclerView.setLayoutManager(new GridLayoutManager(context, spaces_left_canvas));
            recyclerView.setAdapter(adapter);
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                UiUtils.showMessage(context, error);
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fills the screen in both directions, unlike the other dialogs here, which wrap their
            // height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_order_gallery_btn_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Reports on every dismissal, whether by the close button, back press or an outside touch.
        // The response is a freshly constructed ApiResponse, so it signals only that the dialog
        // closed.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSuccess(new ApiResponse());
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the dialog is shown; onCreateView reads the id from it and closes the
     * dialog when it is null.
     */
    public void setGallery(ProductGallery gallery) {
        this.gallery = gallery;
    }
}
