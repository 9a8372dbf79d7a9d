/*
 * Shows the gallery image chosen earlier and lets the user pick one of its preset sizes or a
 * custom size, reporting the choice to the parent fragment through SizeListener. setupViews builds
 * the size grid and the custom-size option in onViewCreated. onResume reloads the image and its
 * size list from the parent each time the fragment resumes. A preset choice and the custom choice
 * each set the parent's custom flag and selected size, and each visually clears the other.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;
import app.product2.GalleryImage;
import app.product2.SizeOption;
import app.recycler.SizeAdapter;
import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ImageSizeFragment extends BaseFragment {

    private SizeListener listener;

    private ImageView selectedImage;
    private SizeAdapter sizeAdapter;
    /**
     * Kept as a field so onResume can change the span count to fit the number of sizes.
     */
    private GridLayoutManager sizeLayoutManager;

    private PersianTextView customSizeText;

    public ImageSizeFragment() {
        // Required empty public constructor
    }

    private void setupViews() {
        selectedImage = (ImageView)rootView.findViewById(R.id.selectedImage);
        customSizeText = (PersianTextView)rootView.findViewById(R.id.customSizeTxt);

        RecyclerView sizeRecyclerview = (RecyclerView)rootView.findViewById(R.id.availableSizeRecyclerview);
        sizeAdapter = new SizeAdapter(new ArrayList<>(), getContext(), new SizeAdapter.OnSizeClickListener() {
            @Override
            public void onSizeClick(SizeOption selectedItem) {
                if (listener != null) {
                    if (getContext() != null) {
                        customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_border_gray));
                    }

                    listener.setCustomSizeSelected(false);

                    selectedItem.setSelected(true);

                    listener.setSelectedSize(selectedItem);
                }
            }
        });

        sizeRecyclerview.setAdapter(sizeAdapter);
        sizeRecyclerview.setHasFixedSize(false);
        sizeRecyclerview.setNestedScrollingEnabled(false);
        sizeLayoutManager = new GridLayoutManager(getContext(),3);
        sizeRecyclerview.setLayoutManager(sizeLayoutManager);

        customSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every preset highlight, so only the custom option appears selected.
                sizeAdapter.clearSelection();
                if (getContext() != null) {
                    customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.direction_type_selected_background));
                }

                listener.setCustomSizeSelected(true);

                // The custom choice is sent as a new, empty SizeOption that carries no preset
                // values.
                listener.setSelectedSize(new SizeOption());
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof SizeListener) {
            listener = (SizeListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_image_size, container, false);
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

        if (listener != null) {
            // get selected gallery image
            GalleryImage selectedImage = listener.getImage();
            if (selectedImage != null) {
                // show selected image
                Picasso.get().load(getString(R.string.server_url) + selectedImage.imagePath)
                        .into(this.selectedImage);

                // setup grid layout
                int size = selectedImage.sizes.size();
                // Columns are the number of sizes capped at 3, with at least 1: 0 sizes give 1
                // column, 2 give 2, and 5 give 3.
                int res = size > 0 ? selectedImage.sizes.size() : 1;
                int spanCount = Math.min(3, res);
                sizeLayoutManager.setSpanCount(spanCount);

                // set/update recyclerview adapter
                sizeAdapter.setItems(selectedImage.sizes);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    /**
     * Implemented by the parent fragment; it supplies the image picked earlier and receives the
     * custom flag and the chosen size.
     */
    public interface SizeListener {
        GalleryImage getImage();

        void setCustomSizeSelected(boolean customSelected);
        void setSelectedSize(SizeOption selectedSize);
    }
}
