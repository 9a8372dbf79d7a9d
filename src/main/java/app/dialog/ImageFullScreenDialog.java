/*
 * Shows one image from a URL full screen with a close button. setImageUrl stores the URL, and
 * onCreateView inflates the layout and calls loadImage, which hands the URL to Picasso and hides
 * the progress bar once the image has loaded. Because loading starts in onCreateView, the URL must
 * be set before the dialog is shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageFullScreenDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate and used to inflate the layout in onCreateView.
     */
    private Context context;
    private View rootView;

    private ImageView fullImage;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private String imageUrl;

    /**
     * This needs rootView to be inflated, since it finds its views there, wires the close button
     * and starts the load. On a load error the progress bar stays visible.
     */
    private void loadImage(){

        fullImage=rootView.findViewById(R.id.dialog_image_full_screen_img);
        progressBar=rootView.findViewById(R.id.progressBar);

        closeButton=rootView.findViewById(R.id.dialog_image_full_screen_btn_close);
        closeButton.setOnClickListener(this);

        Picasso.get().load(imageUrl).into(fullImage, new Callback() {
            @Override
            public void onSuccess() {
                // INVISIBLE keeps the space the bar takes up, so the layout does not shift when it
                // hides.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView= LayoutInflater.from(context)
                .inflate(R.layout.dialog_image_full_screen, container, false);

        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);

            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        loadImage();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window takes the full screen width and wraps its height around the image.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view
    ) {

        int id=view.getId();

        // close the dialog
        if(id==R.id.dialog_image_full_screen_btn_close){
            dismiss();
        }
    }

    /**
     * Stores the URL only; it takes effect when loadImage runs in onCreateView.
     */
    public void setImageUrl(String url){
        imageUrl=url;
    }
}
