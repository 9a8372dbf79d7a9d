/*
 * Lets the user pick gallery images or files for one item and uploads each pick, reporting
 * progress and results to the parent fragment. newInstance packs the description, the two
 * permission flags and the item id into arguments, and onCreate reads them back. onViewCreated
 * then wires up the description web view, the bottom sheet and the two pick buttons. A pick goes
 * through the host's chooser into uploadFile, which reads the content and calls
 * FileApi.uploadFile; both server answers and transfer errors end in handleUploadResult. The
 * listener is taken from the parent in onAttach and cleared in onDetach, so each use checks it for
 * null.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afiat.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;

import app.fragment.BaseFragment;
import image.ImageReader;
import app.main.MainActivity;
import model.ApiResponse;
import model.FileApi;
import model.UploadResult;
import network.ImageData;
import callback.ResponseCallback;
import util.JsonUtils;
import util.UiUtils;

public class FileUploadFragment extends BaseFragment {

    /**
     * HTML shown in the web view; setupViews passes it to UiUtils.loadHtml.
     */
    private String description;
    /**
     * Each flag shows or hides its own pick button; when only one is true, the help text names
     * that one source.
     */
    private boolean galleryAllowed;
    private boolean filesAllowed;
    private ProgressBar progressBar;
    private ImageView expandArrow;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Sent with every upload as the target of FileApi.uploadFile.
     */
    private int itemId;
    /**
     * Parent fragment, set in onAttach and nulled in onDetach; callbacks can arrive after detach,
     * so each call site checks for null.
     */
    private FileUploadListener listener;

    /**
     * Keys must match the ones read back in onCreate.
     */
    public static FileUploadFragment newInstance(String description, boolean galleryAllowed, boolean filesAllowed,
                                                 int itemId) {
        FileUploadFragment fragment = new FileUploadFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putBoolean("gallery", galleryAllowed);
        args.putBoolean("files", filesAllowed);
        args.putInt("id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the picked content into ImageData and sends it. isImage goes straight to
     * ImageReader.read: the chooser's Uri result passes true and Intent results pass false. A
     * failed read shows a toast and stops before onUploadStarted, so no progress is started for
     * it.
     */
    private void uploadFile(Uri fileUri, boolean isImage) {
        ImageReader reader = new ImageReader(getContext());
        ImageData imageData = reader.read(fileUri, isImage);
        if (imageData == null) {
            UiUtils.showToast(getContext(), getString(R.string.error_in_reading_file));
            return;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                handleUploadResult(result);
            }

            @Override
            public void onError(String error) {
                // A failed transfer takes the failure path of a refused upload, with its message.
                ApiResponse failed = new ApiResponse();
                failed.errors.add(error);
                handleUploadResult(failed);

            }
        };
        // Fires before the request is queued, so the listener can show progress that
        // handleUploadResult later hides.
        if (listener != null) {
            listener.onUploadStarted();
        }
        FileApi.uploadFile(itemId, imageData, activity, callback);
    }

    /**
     * Common end of each upload. It returns at once if the fragment is no longer added, since
     * getString and the context need an attached fragment. Success with data hands the
     * UploadResult to the listener, and success with null data shows a generic error toast.
     * Failure shows each error message in turn; an empty or null error list shows nothing.
     */
    private void handleUploadResult(ApiResponse result) {
        if (!isAdded()) return;
        if (listener != null) {
            listener.hideProgress();
        }
        if (result.success) {
            // On success, data must be an UploadResult or null; any other type throws a
            // ClassCastException here.
            UploadResult uploadResult = (UploadResult) result.data;
            if (uploadResult == null) {
                UiUtils.showToast(activity, getString(R.string.upload_file_error));
            } else {
                if (listener != null) {
                    listener.onUploadSucceeded(uploadResult);
                }
            }

        } else {

            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    UiUtils.showMessage(getContext(), error);
                }
            }
        }
    }

    /**
     * Called from onViewCreated after rootView is inflated, and after onCreate, so description and
     * both flags are already set.
     */
    private void setupViews() {
        Button btnChooseImage = rootView.findViewById(R.id.chooseFromGalleryBtn);
        Button btnChooseFile = rootView.findViewById(R.id.chooseFileBtn);
        WebView descriptionWebView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        expandArrow = rootView.findViewById(R.id.expandArrowImg);
        TextView bannerHelpTxt = rootView.findViewById(R.id.bannerHelpTxt);
        UiUtils.loadHtml(description, descriptionWebView, getActivity());
        LinearLayout bottomSheetLayout = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Maps slide offset to arrow angle. Collapsed (0) gives 90 degrees, half open
                // (0.5) gives 180 and fully expanded (1) gives 270.
                expandArrow.setRotation(slideOffset * 180f + 90f);
            }
        });
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar stays up until the description page has loaded.
                progressBar.setVisibility(View.INVISIBLE);
            }

            // In-app links carry their target after "id="; anything else opens externally
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Splits on "id=". A URL whose path holds product-item-link followed by id=42
                // gives two parts, the prefix and "42". A URL with no "id=", or with more than
                // one, falls through to the external branch.
                String[] parts = url.split("id=");
                if (parts.length == 2) {

                    if (parts[0].contains("static-pages")) {
                        // For static pages the id part is Base64. The decoded text is cut down to
                        // its digits before JsonUtils.parseId reads it.
                        byte[] data = Base64.decode(parts[1], Base64.DEFAULT);
                        String text = null;
                        try {
                            text = new String(data, "UTF-8");
                            text = text.replaceAll("[^0-9]", "");
                            ((MainActivity) activity).openStaticPageById(JsonUtils.parseId(text));
                            return true;
                        } catch (UnsupportedEncodingException ex) {
                            // If UTF-8 decoding throws, an ACTION_VIEW activity is started for the
                            // URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    } else if (parts[0].contains("product-item-link")) {
                        ((MainActivity) activity).openProductOrder(JsonUtils.parseId(parts[1]));
                        return true;
                    } else if (parts[0].contains("banner-item-link")) {
                        ((MainActivity) activity).openProductBanner(JsonUtils.parseId(parts[1]));
                        return true;
                    }
                }
                // Links not handled above go to the system through ACTION_VIEW. Returning true
                // stops the web view from navigating itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        FrameLayout detactive = rootView.findViewById(R.id.detactive);

        btnChooseImage.setVisibility(galleryAllowed ? View.VISIBLE : View.GONE);
        btnChooseFile.setVisibility(filesAllowed ? View.VISIBLE : View.GONE);
        // When both flags are true, or both false, the help text keeps the layout's default.
        if (galleryAllowed && !filesAllowed) {
            bannerHelpTxt.setText(R.string.please_select_from_gallery);
        }
        if (filesAllowed && !galleryAllowed) {
            bannerHelpTxt.setText(R.string.please_upload_file);
        }

        detactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the sheet: an expanded sheet collapses, and any other state
                // (collapsed, dragging, settling) expands.
                bottomSheetBehavior.setState(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED :
                        BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        btnChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener is told to cancel before the host opens the gallery.
                    listener.onCancelRequested();
                }
                FileUploadFragment.this.host.openGallery();
            }
        });

        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser answers with a Uri, which is uploaded as an image, or with an
                // Intent. An Intent with ClipData holds several picks, and each one is uploaded in
                // turn; otherwise its single data Uri is used. An unsuccessful result, or an
                // Intent with neither, does nothing.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        if (result.success) {
                            if (result.data instanceof Uri) {
                                Uri imageUri = (Uri) result.data;
                                uploadFile(imageUri, true);
                            } else {
                                // Any data that is not a Uri is cast to Intent, so the chooser
                                // must return one of these two types.
                                Intent imageData = (Intent) result.data;
                                if (imageData.getClipData() != null) {
                                    int count = imageData.getClipData().getItemCount();
                                    for (int i = 0; i < count; i++) {
                                        Uri imageUri = imageData.getClipData().getItemAt(i).getUri();
                                        uploadFile(imageUri, false);
                                    }
                                } else if (imageData.getData() != null) {
                                    uploadFile(imageData.getData(), false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                };
                // Passes false as the first argument, where OptionsFragment passes whether the
                // option's type is 8, and uses the select-file string as the title.
                host.showImageChooser(false, callback, getString(R.string.selecte_file));
            }
        });
    }

    /**
     * getParentFragment() must implement FileUploadListener; otherwise this throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof FileUploadListener) {
            listener = (FileUploadListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a null description, both flags false
        // (both buttons hidden) and item id 0.
        if (getArguments() != null) {
            description = getArguments().getString("description");
            filesAllowed = getArguments().getBoolean("files");
            galleryAllowed = getArguments().getBoolean("gallery");
            itemId = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in rootView, which setupViews reads every view from.
        rootView = inflater.inflate(R.layout.fragment_frg_banner_select_file, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late upload callbacks do not reach a detached parent.
        listener = null;
    }

    /**
     * Implemented by the parent fragment. onUploadStarted runs before each request and
     * hideProgress when its result arrives; onUploadSucceeded carries the server result, and
     * onCancelRequested runs before the gallery opens.
     */
    public interface FileUploadListener {
        void onUploadSucceeded(UploadResult result);

        void hideProgress();

        void onUploadStarted();

        void onCancelRequested();
    }
}
