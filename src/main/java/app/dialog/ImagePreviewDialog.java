/*
 * Full-size preview of one image from a gallery list. newInstance keeps the list and the index in
 * plain fields. onViewCreated loads the image from the server and wires the choose button, which
 * passes that image to the parent fragment and then closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.product2.GalleryImage;
import util.UiUtils;

/**
 * Shows one gallery image large; "choose" hands it to the parent fragment, which must implement
 * OnImageSelectedListener.
 */
public class ImagePreviewDialog extends DialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(GalleryImage image);
    }

    private List<GalleryImage> images;
    private int position;

    public static ImagePreviewDialog newInstance(List<GalleryImage> images, int position) {
        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.images = images;
        dialog.position = position;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is not kept across a re-creation of the dialog, so a re-created one closes.
        if (images == null) {
            dismiss();
            return;
        }
        // position must be a valid index into images; newInstance does not check it, so an index
        // out of range throws here.
        GalleryImage image = images.get(position);
        // The full URL is the server_url string followed by the path that UiUtils.toImagePath
        // returns; Picasso loads it asynchronously into previewImg.
        Picasso.get().load(getString(R.string.server_url) + UiUtils.toImagePath(image.imagePath))
                .into((ImageView) view.findViewById(R.id.previewImg));
        view.findViewById(R.id.chooseImageBtn).setOnClickListener(v -> {
            ((OnImageSelectedListener) getParentFragment()).onImageSelected(image);
            dismiss();
        });
    }
}
