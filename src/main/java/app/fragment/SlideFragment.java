/*
 * Displays one slideshow image and, depending on the slide type, makes the whole view clickable to
 * open a link, a product category, a filtered fast category or a static page through the host
 * activity. The image URL and Slide must be set with the setters before onCreateView runs, because
 * it reads them right away. bindClick looks up the ImageView before checking the slide, so
 * loadImage can still use it when the slide is null or of type 0.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afiat.R;
import com.squareup.picasso.Picasso;

import util.UiUtils;
import model.Slide;

public class SlideFragment extends BaseFragment {

    private Slide slide;

    private ImageView slideImage;

    private String imageUrl;

    /**
     * Without a URL the ImageView keeps its layout content and nothing is requested.
     */
    private void loadImage() {

        if (this.imageUrl == null || this.imageUrl.equalsIgnoreCase("")) {
            return;
        }

        // The stored URL is first converted by UiUtils.toImagePath, then prefixed with the server
        // URL.
        String url = getString(R.string.server_url) + UiUtils.toImagePath(this.imageUrl);

        // fit() scales the image to the ImageView's measured size, and Picasso loads it
        // asynchronously.
        Picasso.get().
                load(url).
                fit().
                into(this.slideImage);

    }

    /**
     * Must run before loadImage, because it is the only place slideImage is assigned.
     */
    private void bindClick() {

        this.slideImage = (ImageView) rootView.findViewById(R.id.frg_item_slide_show_img);

        if (this.slide == null) {
            return;
        }

        // Type 0 has no click action
        if (this.slide.type == 0) {
            return;
        }

        // The listener is on rootView, so the whole slide is clickable, not just the image.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types 2 and 3 act the same; any type other than 1 to 5 does nothing on click.
                switch (slide.type) {

                    case 1:

                        // An empty or null link makes a type 1 slide do nothing when clicked.
                        if (slide.link != null && !slide.link.equalsIgnoreCase("")) {
                            UiUtils.openLink(context, slide.link);
                        }
                        break;

                    case 2:

                        hostActivity.openProductCategory(slide.value, slide.name);
                        break;

                    case 3:

                        hostActivity.openProductCategory(slide.value, slide.name);
                        break;

                    case 4:

                        hostActivity.openFastCategoriesFiltered(slide.value, slide.name);
                        break;

                    case 5:

                        hostActivity.openStaticPageById(slide.value);
                        break;

                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_item_slide_show, container, false);
        this.bindClick();
        this.loadImage();

        return rootView;

    }

    /**
     * Must be called before the view is created; a later call has no effect on the shown image.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
    }

}
