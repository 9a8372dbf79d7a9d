/*
 * Shows one product's galleries as a three-column staggered image grid with a spinner that filters
 * by gallery, and forwards a chosen image to the parent fragment. onViewCreated builds the views
 * first and then loads the data. Galleries the parent's GalleryListener already holds are reused.
 * Otherwise ProductService fetches them for productId, and the result is handed to the parent for
 * later reuse. The galleries field is read by the spinner filter, the grid and the tile click
 * handler. Tapping a tile opens ImagePreviewDialog on the images of the gallery chosen in the
 * spinner.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afiat.R;

import adapter.BankAdapter;
import callback.ResponseCallback;
import app.dialog.ImagePreviewDialog;
import app.fragment.BaseFragment;
import model.ApiResponse;
import app.product2.Gallery;
import app.product2.GalleryImage;
import app.product2.ProductService;
import app.product2.SpinnerItem;
import app.recycler.GalleryGridAdapter;
import util.UiUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GalleryFragment extends BaseFragment implements ImagePreviewDialog.OnImageSelectedListener {

    /**
     * Bundle key for the product id that newInstance stores and onCreate reads.
     */
    private static final String ARG_PRODUCT_ID = "product_id";

    private GalleryGridAdapter galleryGridAdapter;
    private Spinner spinner;
    private BankAdapter spinnerAdapter;

    private int productId;
    private GalleryListener listener;
    private RecyclerView galleryRecycler;
    /**
     * Set from the parent's cached list or from a server response, and null until one of them
     * arrives.
     */
    private List<Gallery> galleries;

    public GalleryFragment() {
        // Required empty public constructor
    }

    public static GalleryFragment newInstance(int productId) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The grid is first set to an empty list and then to the filtered images, and the layout
     * animation plays again on each spinner change.
     */
    private void filterImages(int categoryId) {
        galleryGridAdapter.setItems(new ArrayList<>());
        galleryGridAdapter.setItems(getImagesForCategory(categoryId));
        UiUtils.runLayoutAnimation(galleryRecycler);
    }

    /**
     * id -1 marks the entry that matches every gallery in getImagesForCategory.
     */
    private SpinnerItem createAllGalleryItem() {
        SpinnerItem allGalleries = new SpinnerItem();
        allGalleries.id = -1;
        allGalleries.label = getString(R.string.all_gallery_string);
        return allGalleries;
    }

    /**
     * Builds one spinner entry per gallery after the "all" entry and shows all images together;
     * for example, galleries with 3 and 2 images give 3 entries and a 5-image grid.
     */
    private void populateSpinner(List<Gallery> galleries) {
        List<GalleryImage> images = new ArrayList<>();
        List<SpinnerItem> spinnerItems = new ArrayList<>();

        SpinnerItem allGalleries = createAllGalleryItem();
        spinnerItems.add(allGalleries);
        for (int i = 0; i < galleries.size(); i++) {
            Gallery gallery = galleries.get(i);

            SpinnerItem item = new SpinnerItem();
            item.id = gallery.getId();
            item.label = gallery.getTitle();

            spinnerItems.add(item);
            // A new adapter is built on each pass, so the last one holds the full entry list.
            spinnerAdapter = new BankAdapter(context, spinnerItems);
            images.addAll(gallery.getImages());
        }

        spinner.setAdapter(spinnerAdapter);
        galleryGridAdapter.setItems(images);
        UiUtils.runLayoutAnimation(galleryRecycler);
    }

    /**
     * The cached path hides the progress and fills the views straight away; only when the parent
     * has no galleries is a request sent.
     */
    private void loadGalleries() {
        if (listener != null) {
            galleries = listener.getGalleries();
            if (galleries != null) {
                listener.hideProgress();

                populateSpinner(galleries);
                return;
            }
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onGalleryResponse(response);
            }

            @Override
            public void onFailure(String message) {
                // A failure that arrives after the fragment is removed shows nothing.
                if (isAdded()) {
                    if (listener != null) {
                        listener.hideProgress();
                    }
                    UiUtils.showMessage(getContext(), message);
                }
            }
        };
        ProductService.loadGallery(productId, context, callback);
    }

    /**
     * Returns a new list on each call, and an empty one while galleries is still null.
     */
    private List<GalleryImage> getImagesForCategory(int categoryId) {
        List<GalleryImage> images = new ArrayList<>();
        if (galleries == null) {
            return new ArrayList<>();
        }

        for (int i = 0; i < galleries.size(); i++) {
            Gallery gallery = galleries.get(i);

            // -1 is the "all galleries" entry
            if (gallery.getId() == categoryId || categoryId == -1) {
                images.addAll(gallery.getImages());
            }
        }

        return images;
    }

    private void onGalleryResponse(ApiResponse response) {
        // The response can arrive late; when isAdded() is false it is dropped before touching any
        // views.
        if (!isAdded()) return;

        if (listener != null) {
            listener.hideProgress();
        }

        // On success, null data counts as "gallery not found".
        if (response.success) {
            if(response.data == null) {
                UiUtils.showMessage(getContext(),getString(R.string.gallery_not_found));
                return;
            }

            // The response data is cast to the gallery list without a check.
            galleries = (List<Gallery>) response.data;

            if (listener != null) {
                // Stores the result in the parent so a later loadGalleries, for example after the
                // view is rebuilt, can skip the request.
                listener.setGalleries(galleries);
            }

            populateSpinner(galleries);
        } else {
            // On failure, each server error message is shown in turn; with no errors the failure
            // is silent.
            if (response.errors != null && response.errors.size() > 0) {
                for (String errorMessage :
                        response.errors) {
                    UiUtils.showMessage(getContext(), errorMessage);
                }
            }
        }
    }

    /**
     * Must run before loadGalleries, because the cached path fills the spinner and grid
     * synchronously.
     */
    private void setupViews() {
        spinner = (Spinner)rootView.findViewById(R.id.gallerySpinner);
        galleryRecycler = (RecyclerView)rootView.findViewById(R.id.galleryRecyclerview);

        galleryGridAdapter = new GalleryGridAdapter(new ArrayList<>(), new GalleryGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    // Rebuilds the list for the selected spinner entry, which matches what the
                    // grid shows, so position points to the tapped image.
                    SpinnerItem selectedItem = (SpinnerItem) spinner.getSelectedItem();
                    List<GalleryImage> images = getImagesForCategory(selectedItem.id);

                    // Opened through the child fragment manager; an image picked in it comes back
                    // through onImageSelected.
                    ImagePreviewDialog.newInstance(images, position)
                            .show(getChildFragmentManager(), "dialog_added_cart");
                }
            }
        });

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        galleryRecycler.setLayoutAnimation(controller);
        galleryRecycler.setAdapter(galleryGridAdapter);
        // Three vertical columns with staggered tile heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        galleryRecycler.setHasFixedSize(true);
        galleryRecycler.setLayoutManager(layoutManager);

        // Until data arrives, the spinner holds only the "all" entry.
        List<SpinnerItem> spinnerItems = new ArrayList<>();
        SpinnerItem allGalleries = createAllGalleryItem();
        spinnerItems.add(allGalleries);

        BankAdapter initialAdapter = new BankAdapter(context, spinnerItems);
        spinner.setAdapter(initialAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerItem item = (SpinnerItem) adapterView.getItemAtPosition(i);

                // Each selection, including the first automatic one, refilters the grid for the
                // chosen gallery id.
                filterImages(item.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Same fail-fast rule: getParentFragment() must implement GalleryListener.
        if (getParentFragment() instanceof GalleryListener) {
            listener = (GalleryListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, productId stays 0 and that value is sent to the server.
            productId = getArguments().getInt(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_gallery, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        loadGalleries();
    }

    @Override
    public void onImageSelected(GalleryImage image) {
        if (listener != null) {
            listener.onImageSelected(image);
        }
    }

    /**
     * Implemented by the parent fragment; it caches galleries between loads, receives the chosen
     * image and hides its progress indicator.
     */
    public interface GalleryListener {
        void setGalleries(List<Gallery> galleries);
        List<Gallery> getGalleries();

        void onImageSelected(GalleryImage image);

        void hideProgress();
    }
}
