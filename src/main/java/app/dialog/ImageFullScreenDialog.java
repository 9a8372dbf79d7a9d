package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.squareup.picasso.q_2;

import image.ImageLoadCallback;

/**
 * Shows one image from imageUrl with a close button. setImageUrl must be called before the view is
 * created, because loading starts in onCreateView.
 */
public class ImageFullScreenDialog extends DialogFragment
        implements View.OnClickListener {

    private Context context;
    private View rootView;

    private ImageView fullImage;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private String imageUrl;

    /**
     * Views are looked up inside this method, so it must run after rootView is inflated.
     */
    private void loadImage(){

        fullImage=(ImageView) rootView.findViewById(R.id.dialog_image_full_screen_img);
        progressBar=rootView.findViewById(R.id.progressBar);

        closeButton=(ImageButton) rootView.findViewById(R.id.dialog_image_full_screen_btn_close);
        closeButton.setOnClickListener(this);

        // The progress bar is hidden only on success; after an error it stays visible.
        q_2.h().l(imageUrl).h(fullImage, new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void J1(Bundle savedInstanceState) {
        super.J1(savedInstanceState);

        // context is stored here and is what onCreateView inflates rootView with.
        context = G0();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView= LayoutInflater.from(context)
                .inflate(R.layout.dialog_image_full_screen, container, false);

        if (k3() != null && k3().getWindow()!=null) {
            k3().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            k3().setCanceledOnTouchOutside(true/*cancelable*/);

            k3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        loadImage();
        return rootView;
    }

    @Override
    public void g2() {
        super.g2();
        Dialog dialog = k3();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view
    ) {

        int id=view.getId();

        // close the dialog
        if(id==R.id.dialog_image_full_screen_btn_close){
            i3();
        }
    }

    public void setImageUrl(String url){
        imageUrl=url;
    }
}
