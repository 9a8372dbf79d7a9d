/*
 * Builds and runs an order page for one product. It fetches the product by id, creates its size,
 * count, edition, option, file and gallery inputs as views in code, and reprices the order through
 * updatePrice whenever one of them changes. The created views are found again by fixed numeric
 * ids, by server ids or by string tags, so bindProduct has to build them before any reader looks
 * them up. Submitting validates the inputs, sends a logged-out user through login and a server
 * price check that must equal the local price, and then sends the order. Images for product files
 * go through the in-page chooser and pendingFileId; images for file options go through the
 * activity's chooser and selectedOption.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BankAdapter;
import adapter.BreadCrumbAdapter;
import adapter.UploadTask;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupItem;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import network.ImageData;
import callback.ResponseCallback;

import app.dialog.CartAddDialog;
import app.dialog.ImageFullScreenDialog;
import app.dialog.LoginRegisterDialog;
import app.dialog.OrderGalleryDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.main.MainActivity;

import image.ImageReader;

import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.AttachedImage;
import product.CategoryRepository;
import app.product2.GalleryItem;
import app.product2.OptionGroup;
import app.product2.Order;
import app.product2.Product;
import app.product2.ProductFile;
import app.product2.ProductGallery;
import app.product2.ProductCount;
import app.product2.CountItem;
import app.product2.ProductSize;
import app.product2.SpinnerItem;
import app.product2.UploadedFile;

import util.JsonUtils;
import util.UiUtils;

/**
 * Acts as click listener for the submit button, as listener for the cart dialog opened after a
 * successful order, and as OptionGroupListener for every option group view that bindOptionGroups
 * creates with this fragment passed in.
 */
public class ProductOrderFragment
extends BaseFragment
implements View.OnClickListener, CartAddDialog.CartAddListener, SelectionAware, OptionGroupListener {
    /**
     * Equals the id of the free-size entry that buildSizeFields appends to the preset spinner and
     * that getDimensions checks for.
     */
    private static final int noSelectionId = -1;
    /**
     * Equals the literal view id 6 that setupCountField gives the count text field and that every
     * count reader, as well as updateFileCount, looks up.
     */
    private static final int countFieldId = 6;
    /**
     * Equals the literal id 22 given to the unit label; the count views are placed after it with
     * RIGHT_OF and END_OF rules.
     */
    private static final int extraTextId = 22;
    /**
     * Equals the literal id 2 of the free width field that getDimensions parses into index 0.
     */
    private static final int widthFieldId = 2;
    /**
     * Equals the literal id 12 of the size summary label that updateSizeLabel refreshes.
     */
    private static final int labelId = 12;
    private static final int maxPixels = 1000000;
    /**
     * Equals the literal id 1 of the preset size spinner; getDimensions uses its presence to
     * choose between presets and free fields.
     */
    private static final int sizeFieldId = 1;
    /**
     * Equals the literal id 8 of the count spinner built for count type 2.
     */
    private static final int spinnerId = 8;
    /**
     * Equals the literal id 3 of the free height field that getDimensions parses into index 1.
     */
    private static final int heightFieldId = 3;
    /**
     * Null until onProductLoaded stores the fetched product. updatePrice, bindProduct and
     * loadBreadCrumb check for null; the other readers rely on being reached only after
     * bindProduct has run.
     */
    Product product;
    /**
     * Maps a file id to a count. updateFileCount sums its values into the count field, and the
     * delete icon on a file's result row removes that file's entry before recounting.
     */
    HashMap<Integer, Integer> selectedFileCounts;
    private AppConfig appConfig;
    private PersianButton extraDescriptionButton;
    private LinearLayout webViewHolder;
    /**
     * The option group views built by bindOptionGroups, in the order of product.options.
     * validateOrder asks each one isValid, and the two finders search it by group id or by option
     * id. It stays null when the bound product has no options.
     */
    private ArrayList<OptionGroupItem> optionGroups;
    /**
     * The option whose chooser onFileOptionSelected opened last; uploadOptionFile reads its id and
     * its group id when a picked image arrives.
     */
    private OptionItem selectedOption;
    private PersianButton templateFileButton;
    /**
     * Set through setProductId and sent with the product fetch and with every upload and removal
     * request.
     */
    private int productId;
    /**
     * Set to true only by onCancelled; onAccepted reopens the order page only while it is still
     * false.
     */
    private boolean pageLoaded;
    private SparseArray<UploadTask> uploadTasks;

    private PersianTextView sizeLabel;
    private PersianTextView priceText;
    private LinearLayout sizeContainer;
    private LinearLayout optionsContainer;
    private LinearLayout filesContainer;
    private LinearLayout galleriesContainer;
    private PersianText titleText;
    private PersianTextView titleLabel;
    private CardView titleCard;
    private PersianText descriptionText;
    private RelativeLayout countContainer;
    private PersianButton submitButton;
    private RecyclerView breadCrumbRecycler;
    private CardView sizeCard;
    private PersianTextView nameText;
    private WebView webView;
    private LinearLayout contentContainer;
    private RelativeLayout ruleHolder;
    private PersianTextView ruleText;
    private PersianCheckbox ruleCheckBox;
    private LinearLayout editionHolder;
    private PersianText editionText;

    private LinearLayout imageChooser;
    private LinearLayout chooseFromGallery;
    private LinearLayout chooseFromCamera;
    private ImageView closeChooser;
    private PersianTextView imageChooserTitle;

    private PersianTextView depositPriceText;
    /**
     * Starts true so that orders pass when rules are off. setupRules sets it to false and ties it
     * to the checkbox when the loaded config enables rules.
     */
    private boolean termsAccepted;
    /**
     * Recomputed in bindProduct from the product's file list each time a product is bound.
     */
    private boolean hasRequiredFiles;
    /**
     * Chooses between the multi-select and the single-select gallery picker when the gallery entry
     * of the in-page chooser is tapped.
     */
    private boolean allowMultipleFiles;
    /**
     * Created by buildFileOptions only when the product has files. handleSelectedImage stores each
     * picked Uri here under its file id before uploading.
     */
    private Map<Integer, Uri> fileUris;
    /**
     * Layout sizes for the views built in code. bindViews calls resetLayoutDefaults, which sets
     * them to these same numbers again, and then converts several of them from dp to pixels.
     */
    private int textSize = 13;
    private int labelTextSize = 15;
    private int margin = 5;
    private int topMargin = 6;
    private int bottomMargin = 8;
    private int smallSpacing = 1;
    private int cornerRadius = 5;
    private int cardElevation = 3;
    private int cardPadding = 10;
    private int minimumSize = 2;
    private boolean useCompatPadding = true;
    private int padding = 7;
    private int smallPadding = 3;
    /**
     * The file id whose button opened the in-page chooser; 0 means none. handleSelectedImage
     * checks it before pendingOptionId and sets it back to 0 on every path that uses it.
     */
    int pendingFileId = 0;
    /**
     * Read by handleSelectedImage only when pendingFileId is 0, and by pickMultipleFiles as the id
     * passed to uploadFiles; 0 means none.
     */
    int pendingOptionId = 0;
    /**
     * Set to the id of the gallery whose button was tapped last, just before its dialog opens.
     */
    private int pendingGalleryId = 0;

    /**
     * A public no-argument constructor, as Android fragments require. The product id arrives later
     * through setProductId.
     */
    public ProductOrderFragment() {
        this.termsAccepted = true;
        this.uploadTasks = new SparseArray<UploadTask>();
        this.hasRequiredFiles = true;
        this.selectedFileCounts = new HashMap<Integer, Integer>();
    }

    /**
     * Sends the order once validateOrder passes. A logged-out user gets the login dialog instead,
     * and a successful login leads to requestPriceQuote, whose handler calls this method again
     * once the quoted and local prices agree. A logged-in user skips the quote and sends at once.
     * While the request runs, the submit button shows the sending text and has no listener, so a
     * second tap cannot send twice; onError and onOrderSubmitted restore both.
     */
    private void submitOrder() {
        if (!this.validateOrder()) {
            return;
        }
        if (!AddressRepository.isLoggedIn(this.context)) {
            // The login dialog reports through onSuccess. Login state is checked again before
            // going on, so a success that leaves the user logged out ends here; onError does
            // nothing and the page stays as it was.
            ResponseCallback callback = new ResponseCallback(){

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    if (AddressRepository.isLoggedIn(ProductOrderFragment.this.context)) {
                        ProductOrderFragment.this.requestPriceQuote();
                    }
                }

                @Override
                public void onError(String message) {
                }
            };
            LoginRegisterDialog dialog = new LoginRegisterDialog();
            dialog.setListener(callback);
            dialog.show(this.getParentFragmentManager(), "dialog_login");
            return;
        }
        // The reply goes to onOrderSubmitted. A failure restores the loader, the button text and
        // the click listener only while the fragment is added, then shows the message.
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onOrderSubmitted(apiResponse);
            }

            @Override
            public void onError(String message) {
                if (ProductOrderFragment.this.isAdded()) {
                    UiUtils.hideLoader(ProductOrderFragment.this.rootView, R.id.component_loader_container);
                    ProductOrderFragment.this.submitButton.setText(ProductOrderFragment.this.getString(R.string.order_submit));
                    ProductOrderFragment.this.submitButton.setOnClickListener(ProductOrderFragment.this);
                    UiUtils.showMessage(ProductOrderFragment.this.context, message);
                }
            }
        };
        UiUtils.showLoader(this.rootView, R.id.component_loader_container);
        String title = this.titleText.getText().toString();
        String description = this.descriptionText.getText().toString();
        double[] dimensions = this.getDimensions();
        // The count is read as in validateOrder and requestPriceQuote: types 0 and 1 parse the
        // text field with id 6, and an empty field gives 0; any other type takes the id of the
        // item selected in spinner 8.
        int countId = 0;
        if (this.product.counts == null || this.product.counts.size() == 0) {
            return;
        }
        if (this.product.counts.get(0).type == 0) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else if (this.product.counts.get(0).type == 1) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else {
            Spinner spinner = (Spinner)this.rootView.findViewById(8);
            countId = ((SpinnerItem)spinner.getSelectedItem()).id;
        }
        // The call carries the title, description, titleDisable flag, count, width and height; the
        // price multiplier in dimensions[2] is not among the arguments.
        Order.submit(this.product, title, description, this.product.titleDisable, countId, dimensions[0], dimensions[1], this.context, callback);
        // The button changes only after the request has started; the callbacks above put the order
        // text and this listener back.
        this.submitButton.setText(this.getString(R.string.in_sending));
        this.submitButton.setOnClickListener(null);
    }

    /**
     * Shows the extra button 400 ms later, and only if the button still exists and isAdded() holds when
     * the delay ends.
     */
    private void showExtraDescriptionDelayed() {
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                if (ProductOrderFragment.this.extraDescriptionButton != null && ProductOrderFragment.this.isAdded()) {
                    ProductOrderFragment.this.extraDescriptionButton.setVisibility(0);
                }
            }
        }, 400L);
    }

    /**
     * Collects the basic errors first so that all of them show together: terms, title, width,
     * height and count each add a message and clear validOrder. Only if those pass does it check
     * files, product options, every option group view and galleries, stopping at the first that
     * fails. Example: an empty title with width 0 shows two messages and returns false before any
     * file check.
     */
    private boolean validateOrder() {
        boolean validOrder = true;
        if (!this.termsAccepted) {
            // Shows a fixed literal message when rules must be accepted and the box is unchecked;
            // validation goes on so that the other errors can still be listed.
            UiUtils.showMessage(this.context, "\u062a\u0627\u06cc\u06cc\u062f \u0642\u0648\u0627\u0646\u06cc\u0646 \u0648 \u0645\u0642\u0631\u0631\u0627\u062a \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a");
            validOrder = false;
        }
        String title = this.titleText.getText().toString();
        double[] dimensions = this.getDimensions();
        // The three readers of the count differ only in what an empty field gives: 0 here, in
        // submitOrder and in requestPriceQuote, but 1 in updatePrice.
        int countId = 0;
        // Without count entries the order cannot pass, and this case returns with no message.
        if (this.product.counts == null || this.product.counts.size() == 0) {
            return false;
        }
        if (this.product.counts.get(0).type == 0) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else if (this.product.counts.get(0).type == 1) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else {
            Spinner spinner = (Spinner)this.rootView.findViewById(8);
            countId = ((SpinnerItem)spinner.getSelectedItem()).id;
        }
        // The title is required only when the product does not disable it; an empty string counts
        // as missing.
        if (!this.product.titleDisable && (title == null || title.equalsIgnoreCase(""))) {
            UiUtils.showMessage(this.context, this.getString(R.string.error_no_title));
            validOrder = false;
        }
        // A zero side covers an empty field, an unparsable entry and a preset id missing from
        // sizes, because getDimensions leaves 0.0 in each of those cases.
        if (dimensions[0] == 0.0) {
            UiUtils.showMessage(this.context, this.getString(R.string.error_no_width));
            validOrder = false;
        }
        if (dimensions[1] == 0.0) {
            UiUtils.showMessage(this.context, this.getString(R.string.error_no_height));
            validOrder = false;
        }
        // 0 stands for an empty count field; a spinner entry whose CountItem id is 0 also ends
        // here.
        if (countId == 0) {
            UiUtils.showMessage(this.context, this.getString(R.string.error_no_count));
            validOrder = false;
        }
        if (!validOrder) {
            return validOrder;
        }
        // The product checks receive the context; this method adds no message of its own for them.
        boolean filesValid = this.product.validateFiles(this.context);
        if (!filesValid) {
            return filesValid;
        }
        boolean optionsValid = this.product.validateOptions(this.context);
        if (!optionsValid) {
            return optionsValid;
        }
        // optionGroups stays null when the product has no options, and the loop is skipped.
        if (this.optionGroups != null) {
            for (int i = 0; i < this.optionGroups.size(); ++i) {
                if (this.optionGroups.get(i).isValid()) continue;
                return false;
            }
        }
        return this.product.validateGalleries(this.context);
    }

    /**
     * Rebuilds the option area. It clears the container and the list, creates one group view per
     * group through OptionGroupFactory with this fragment as listener, and skips any type the
     * factory returns null for. An empty list returns at once and leaves earlier views and list in
     * place.
     */
    private void bindOptionGroups(List<OptionGroup> optionGroups) {
        if (optionGroups.size() == 0) {
            return;
        }
        this.optionsContainer.removeAllViews();
        this.optionGroups = new ArrayList<OptionGroupItem>();
        for (OptionGroup group : optionGroups) {
            OptionGroupItem itemView = OptionGroupFactory.create(group.type, this);
            if (itemView == null) continue;
            // Every option is added to its group; the option at index 0 also supplies the group's
            // own information through setGroupInfo.
            for (int index = 0; index < group.options.size(); ++index) {
                itemView.addOption(group.options.get(index));
                if (index != 0) continue;
                itemView.setGroupInfo(group.options.get(index));
            }
            this.optionGroups.add(itemView);
        }
        // Views are attached only after every group is built, in the same order as the list that
        // validateOrder walks.
        for (OptionGroupItem groupView : this.optionGroups) {
            this.optionsContainer.addView(groupView.getView());
        }
    }

    /**
     * Asks the server for the price of the current count and size; onPriceQuote compares the
     * answer with the local price. The loader shows after the request starts and is hidden on both
     * the reply and the error path.
     */
    private void requestPriceQuote() {
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onPriceQuote(apiResponse);
            }

            @Override
            public void onError(String message) {
                if (ProductOrderFragment.this.isAdded()) {
                    UiUtils.hideLoader(ProductOrderFragment.this.rootView, R.id.component_loader_container);
                    UiUtils.showMessage(ProductOrderFragment.this.context, message);
                }
            }
        };
        double[] dimensions = this.getDimensions();
        int countId = 0;
        if (this.product.counts == null || this.product.counts.size() == 0) {
            return;
        }
        if (this.product.counts.get(0).type == 0) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else if (this.product.counts.get(0).type == 1) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 0;
            } else {
                countId = Integer.parseInt(input);
            }
        } else {
            Spinner spinner = (Spinner)this.rootView.findViewById(8);
            countId = ((SpinnerItem)spinner.getSelectedItem()).id;
        }
        // Only the product, the count and the two sides are passed here; the price multiplier in
        // dimensions[2] is left out.
        Order.requestPrice(this.product, countId, dimensions[0], dimensions[1], this.context, callback);
        UiUtils.showLoader(this.rootView, R.id.component_loader_container);
    }

    private void onPriceQuote(ApiResponse apiResponse) {
        // The response arrives asynchronously. Returning while isAdded() is false keeps the view code
        // below from running at that point; the other response handlers here open with the same
        // check.
        if (!this.isAdded()) {
            return;
        }
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);
        // The quote is compared with updatePrice(), which also refreshes the shown price. Only an
        // exact match of the two doubles leads on to submitOrder; any difference ends here with
        // the loader hidden and no message. Example: a quote of 150000.0 against a local 150000.0
        // submits, 149999.5 does not.
        if (apiResponse.success) {
            Double priceQuote = (Double)apiResponse.data;
            if (priceQuote.doubleValue() == this.updatePrice()) {
                this.submitOrder();
            }
        } else if (apiResponse.errors != null && apiResponse.errors.size() > 0) {
            for (String message : apiResponse.errors) {
                UiUtils.showMessage(this.context, message);
            }
        }
    }

    /**
     * Label 12 exists only when the product has both base sides above zero, so for other products
     * this finds nothing and does nothing.
     */
    private void updateSizeLabel() {
        PersianTextView label = (PersianTextView)this.rootView.findViewById(12);
        if (label != null) {
            label.setText((CharSequence)this.buildSizeSummary());
        }
    }

    /**
     * Hides the in-page chooser and registers the callback with the activity before opening the
     * camera, so the activity can hand the result back here. A success carries the image Uri in
     * data, which goes to handleSelectedImage; errors are ignored.
     */
    private void takePhoto() {
        this.imageChooser.setVisibility(8);
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (!ProductOrderFragment.this.isAdded()) {
                    return;
                }
                if (apiResponse.success) {
                    Uri fileUri = (Uri)apiResponse.data;
                    ProductOrderFragment.this.handleSelectedImage(fileUri);
                }
            }

            @Override
            public void onError(String message) {
            }
        };
        this.activity.setPickCallback(callback);
        this.activity.openCamera();
    }

    /**
     * Same flow as takePhoto with the single-select gallery; the result is an Intent whose data
     * Uri goes to handleSelectedImage.
     */
    private void pickSingleFile() {
        this.imageChooser.setVisibility(8);
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (!ProductOrderFragment.this.isAdded()) {
                    return;
                }
                if (apiResponse.success) {
                    Intent fileIntent = (Intent)apiResponse.data;
                    Uri fileUri = fileIntent.getData();
                    ProductOrderFragment.this.handleSelectedImage(fileUri);
                }
            }

            @Override
            public void onError(String message) {
            }
        };
        this.activity.setPickCallback(callback);
        this.activity.openGallery();
    }

    /**
     * Multi-select gallery: the Uri of each ClipData item is collected in order and the list is
     * passed to uploadFiles with pendingOptionId. A result Intent without ClipData leads to no
     * call.
     */
    private void pickMultipleFiles() {
        this.imageChooser.setVisibility(8);
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (!ProductOrderFragment.this.isAdded()) {
                    return;
                }
                if (apiResponse.success) {
                    Intent fileIntent = (Intent)apiResponse.data;
                    if (fileIntent.getClipData() != null) {
                        int fileCount = fileIntent.getClipData().getItemCount();
                        ArrayList<Uri> fileUris = new ArrayList<Uri>();
                        for (int index = 0; index < fileCount; ++index) {
                            Uri fileUri = fileIntent.getClipData().getItemAt(index).getUri();
                            fileUris.add(fileUri);
                        }
                        ProductOrderFragment.this.uploadFiles(ProductOrderFragment.this.pendingOptionId, fileUris);
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        };
        this.activity.setPickCallback(callback);
        this.activity.openMultiGallery();
    }

    /**
     * Shows the product description in the WebView, preferring appDescription and falling back to
     * description; with both null or empty the holder is hidden. Text longer than maxChars is cut
     * by truncateHtml and the more button appears after the delay. bindProduct passes 800; the
     * more button passes Integer.MAX_VALUE, which no String length can exceed, so the full text
     * loads and the button stays hidden. Example: a 1200-character description shows 800
     * characters plus the button.
     */
    private void loadExtraDescription(int maxChars) {
        // The button is hidden first, so it only reappears when the text is longer than the new
        // limit.
        this.extraDescriptionButton.setVisibility(8);
        if (this.product.appDescription == null || this.product.appDescription.equals("")) {
            if (this.product.description == null || this.product.description.equals("")) {
                this.webViewHolder.setVisibility(8);
                return;
            }
            if (this.product.description.length() > maxChars) {
                this.showExtraDescriptionDelayed();
            }
            this.webViewHolder.setVisibility(0);
            UiUtils.loadHtml(UiUtils.truncateHtml(this.product.description, maxChars), this.webView, this.getActivity());
        } else {
            if (this.product.appDescription.length() > maxChars) {
                this.showExtraDescriptionDelayed();
            }
            this.webViewHolder.setVisibility(0);
            UiUtils.loadHtml(UiUtils.truncateHtml(this.product.appDescription, maxChars), this.webView, this.getActivity());
        }
    }

    /**
     * Applies an option upload reply to the group that holds apiResponse.optionId. Success with a
     * file calls setUploadResult with the message, the value 2 and the stored path; success with
     * null data and any failure both reset the option with the message, and a failure also shows
     * each error. A missing group leaves the views alone.
     */
    private void onOptionFileUploaded(ApiResponse apiResponse) {
        if (!this.isAdded()) {
            return;
        }
        if (apiResponse.success) {
            UploadedFile uploadedFile = (UploadedFile)apiResponse.data;
            if (uploadedFile == null) {
                OptionGroupItem groupItem = ProductOrderFragment.findOptionGroupByOptionId(this.optionGroups, apiResponse.optionId);
                if (groupItem != null) {
                    FileOptionGroup fileGroupItem = (FileOptionGroup)groupItem;
                    fileGroupItem.resetOption(apiResponse.optionId, apiResponse.message);
                }
                return;
            }
            OptionGroupItem groupItem = ProductOrderFragment.findOptionGroupByOptionId(this.optionGroups, apiResponse.optionId);
            if (groupItem != null) {
                FileOptionGroup fileGroupItem = (FileOptionGroup)groupItem;
                fileGroupItem.setUploadResult(apiResponse.optionId, apiResponse.message, 2, uploadedFile.path);
            }
        } else {
            OptionGroupItem groupItem = ProductOrderFragment.findOptionGroupByOptionId(this.optionGroups, apiResponse.optionId);
            if (groupItem != null) {
                FileOptionGroup fileGroupItem = (FileOptionGroup)groupItem;
                fileGroupItem.resetOption(apiResponse.optionId, apiResponse.message);
            }
            if (apiResponse.errors != null && apiResponse.errors.size() > 0) {
                for (String message : apiResponse.errors) {
                    UiUtils.showMessage(this.context, message);
                }
            }
        }
    }

    /**
     * Fills the page from product: name, title visibility, submit state, template link, WebView
     * link handling and the chooser buttons, then builds each input section. updatePrice reads the
     * size fields and the count field, so buildSizeFields and setupCountField run before it;
     * setupRules runs last, after the first price is shown.
     */
    private void bindProduct() {
        if (this.product == null) {
            return;
        }
        // Computed before any view work, so it reflects the product even if a later step throws.
        this.hasRequiredFiles = this.hasRequiredFile(this.product.files);
        if (this.product.name != null) {
            this.nameText.setText((CharSequence)this.product.name);
        } else {
            this.nameText.setVisibility(8);
        }
        if (this.product.titleDisable) {
            this.titleText.setVisibility(8);
            this.titleLabel.setVisibility(8);
            this.titleCard.setVisibility(8);
        } else {
            this.titleText.setVisibility(0);
            this.titleLabel.setVisibility(0);
            this.titleCard.setVisibility(0);
        }
        // Status 3 shows the disabled-ordering text, disables the button and never gives it the
        // click listener, so submitOrder cannot run.
        if (this.product.status == 3) {
            this.submitButton.setText(this.getString(R.string.order_disabled_for_product_now));
            this.submitButton.setEnabled(false);
        } else {
            this.submitButton.setOnClickListener(this);
        }
        // A non-empty template path shows a button that opens the host plus the path in a browser.
        // The host is read from AppConfig at tap time; when the config cannot be loaded, the tap
        // does nothing.
        if (!this.product.templateFilePath.equals("")) {
            this.templateFileButton.setVisibility(0);
            this.templateFileButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    AppConfig appConfig = AppConfig.load(ProductOrderFragment.this.context);
                    if (appConfig == null) {
                        return;
                    }
                    Intent iBrowser = new Intent("android.intent.action.VIEW");
                    iBrowser.setData(Uri.parse("http://" + appConfig.host + ProductOrderFragment.this.product.templateFilePath));
                    view.getContext().startActivity(iBrowser);
                }
            });
        } else {
            this.templateFileButton.setVisibility(8);
        }
        // Intercepts every link in the description. A URL that splits into exactly two parts at
        // "id=" is routed inside the app: static-pages decodes its Base64 id and keeps only the
        // digits, while product-item-link and banner-item-link parse the id as it stands. Any
        // other URL, including one with "id=" twice, opens in an outside app through ACTION_VIEW.
        // Example: a product-item-link URL ending in id=42 opens the order page for product 42.
        // Returning true keeps the WebView from loading any URL itself.
        this.webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] parts = url.split("id=");
                if (parts.length == 2) {
                    if (parts[0].contains("static-pages")) {
                        byte[] data = Base64.decode(parts[1], 0);
                        try {
                            String id = new String(data, "UTF-8");
                            ((MainActivity)ProductOrderFragment.this.context).openStaticPageById(JsonUtils.parseId(id.replaceAll("[^0-9]", "")));
                            return true;
                        }
                        catch (UnsupportedEncodingException ignored) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    } else {
                        if (parts[0].contains("product-item-link")) {
                            ((MainActivity)ProductOrderFragment.this.context).openProductOrder(JsonUtils.parseId(parts[1]));
                            return true;
                        }
                        if (parts[0].contains("banner-item-link")) {
                            ((MainActivity)ProductOrderFragment.this.context).openProductBanner(JsonUtils.parseId(parts[1]));
                            return true;
                        }
                    }
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });
        // Reloads the description with no length limit, which also keeps the more button hidden.
        this.extraDescriptionButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ProductOrderFragment.this.loadExtraDescription(Integer.MAX_VALUE);
            }
        });
        this.chooseFromCamera.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ProductOrderFragment.this.takePhoto();
            }
        });
        // allowMultipleFiles picks between the multi-select and the single-select picker; both
        // hide the chooser first.
        this.chooseFromGallery.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (ProductOrderFragment.this.allowMultipleFiles) {
                    ProductOrderFragment.this.pickMultipleFiles();
                } else {
                    ProductOrderFragment.this.pickSingleFile();
                }
            }
        });
        this.closeChooser.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ProductOrderFragment.this.imageChooser.setVisibility(8);
            }
        });
        // The content becomes visible only once a product is bound; the input sections are then
        // built inside it.
        this.contentContainer.setVisibility(0);
        // The first load shows at most 800 characters of the description.
        this.loadExtraDescription(800);
        this.loadBreadCrumb();
        this.buildSizeFields();
        this.setupCountField();
        this.setupEditionField();
        this.buildOptionGroups();
        this.buildFileOptions();
        this.buildGalleryOptions();
        this.updatePrice();
        this.setupRules();
    }

    /**
     * Returns the first product file with the given id, or null when no file has it.
     */
    final ProductFile findFile(int fileId) {
        for (ProductFile file : this.product.files) {
            if (file.id != fileId) continue;
            return file;
        }
        return null;
    }

    /**
     * Fetches productId; the reply goes to onProductLoaded. onError hides the loader and shows the
     * message only while the fragment is added.
     */
    private void loadProduct() {
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onProductLoaded(apiResponse);
            }

            @Override
            public void onError(String message) {
                if (ProductOrderFragment.this.isAdded()) {
                    UiUtils.hideLoader(ProductOrderFragment.this.rootView, R.id.component_loader_container);
                    UiUtils.showMessage(ProductOrderFragment.this.context, message);
                }
            }
        };
        Product.fetchProduct(this.productId, this.context, callback);
    }

    /**
     * Counts how many base-size pieces cover the entered size, trying both orientations and
     * keeping the smaller count. Example: width 25, height 40, baseWidth 10, baseHeight 20 gives
     * ceil(2.5)·ceil(2) = 6 one way and ceil(4)·ceil(1.25) = 8 the other, so 6 is shown. Only
     * called while both base sides are above zero.
     */
    private String buildSizeSummary() {
        double[] dimensions = this.getDimensions();
        double width = dimensions[0];
        double height = dimensions[1];
        double roundModel1 = Math.ceil((float)width / this.product.baseWidth) * Math.ceil((float)height / this.product.baseHeight);
        double roundModel2 = Math.ceil((float)height / this.product.baseWidth) * Math.ceil((float)width / this.product.baseHeight);
        double bestRound = Math.min(roundModel1, roundModel2);
        return String.format("%s : %s %s", this.getString(R.string.lat_count), UiUtils.formatNumber(bestRound), this.getString(R.string.number));
    }

    /**
     * Linear search for the first group with the given group id; returns null when none matches.
     */
    private OptionGroupItem findOptionGroupById(List<OptionGroupItem> groupItems, int groupId) {
        for (OptionGroupItem groupItem : groupItems) {
            if (groupItem.getGroupId() != groupId) continue;
            return groupItem;
        }
        return null;
    }

    /**
     * Searches each group's options for the option id, skipping groups whose option list is null,
     * and returns the first group that holds it, or null.
     */
    private static OptionGroupItem findOptionGroupByOptionId(List<OptionGroupItem> groupItems, int optionId) {
        for (OptionGroupItem groupItem : groupItems) {
            if (groupItem.getOption() == null) continue;
            for (OptionItem optionItem : groupItem.getOption()) {
                if (optionItem.getId() != optionId) continue;
                return groupItem;
            }
        }
        return null;
    }

    /**
     * Returns {width, height, price multiplier}. sizeType 2 uses the fixed sides with multiplier
     * 1. Otherwise, without the preset spinner (id 1), or with its -1 entry selected, the free
     * fields 2 and 3 are parsed; any other selected entry supplies its ProductSize width, height
     * and price as the multiplier. Example: a preset of width 30, height 40 and price 1.2 gives
     * {30.0, 40.0, 1.2}.
     */
    private double[] getDimensions() {
        double first;
        double priceMultiplier;
        // Three slots: index 0 the width, index 1 the height, index 2 the multiplier. Every branch
        // sets priceMultiplier and first before the array is filled.
        double[] dimensions = new double[3];
        double second = 0.0;
        if (this.product.sizeType == 2) {
            first = this.product.fixedWidth;
            second = this.product.fixedLength;
            priceMultiplier = 1.0;
        } else if (this.rootView.findViewById(1) == null) {
            priceMultiplier = 1.0;
            first = 0.0;
            // The free fields exist only when notShowSize is off; without them both sides stay
            // 0.0.
            if (this.rootView.findViewById(2) != null && this.rootView.findViewById(3) != null) {
                PersianText widthView = (PersianText)this.rootView.findViewById(2);
                PersianText heightView = (PersianText)this.rootView.findViewById(3);
                // Field 2 (the width, index 0) is parsed before field 3 (the height, index 1). An
                // empty or non-numeric entry makes parseDouble throw; the exception is recorded and
                // parsing stops there. So if field 2 parses and field 3 does not, index 0 keeps its
                // value and index 1 stays 0.0. Example: field 2 "40" with field 3 empty gives
                // {40.0, 0.0, 1.0}.
                try {
                    first = Double.parseDouble(widthView.getText().toString());
                    second = Double.parseDouble(heightView.getText().toString());
                }
                catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            Spinner spinner = (Spinner)this.rootView.findViewById(1);
            SpinnerItem item = (SpinnerItem)spinner.getSelectedItem();
            // -1 is the free-size entry that buildSizeFields appends, so the free fields are read
            // exactly as when no spinner exists.
            if (item.id == -1) {
                first = 0.0;
                priceMultiplier = 1.0;
                if (this.rootView.findViewById(2) != null && this.rootView.findViewById(3) != null) {
                    PersianText widthView = (PersianText)this.rootView.findViewById(2);
                    PersianText heightView = (PersianText)this.rootView.findViewById(3);
                    try {
                        first = Double.parseDouble(widthView.getText().toString());
                        second = Double.parseDouble(heightView.getText().toString());
                    }
                    catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } else {
                first = 0.0;
                priceMultiplier = 1.0;
                // A preset id missing from sizes leaves both sides 0.0 and the multiplier 1.0; the
                // first matching size wins.
                if (this.product.sizes != null && this.product.sizes.size() > 0) {
                    for (ProductSize size : this.product.sizes) {
                        if (size.id != item.id) continue;
                        first = size.width;
                        second = size.height;
                        priceMultiplier = size.price;
                        break;
                    }
                }
            }
        }
        dimensions[0] = first;
        dimensions[1] = second;
        dimensions[2] = priceMultiplier;
        return dimensions;
    }

    /**
     * True if any file is required; a null list counts as none.
     */
    private boolean hasRequiredFile(List<ProductFile> productFiles) {
        if (productFiles == null) {
            return false;
        }
        for (ProductFile productFile : productFiles) {
            if (!productFile.required) continue;
            return true;
        }
        return false;
    }

    /**
     * Result of removing a file. When the server reports true, the option is reset through its
     * FileOptionGroup; any other outcome leaves it as it is.
     */
    private void onOptionFileRemoved(ApiResponse apiResponse) {
        if (!this.isAdded()) {
            return;
        }
        if (apiResponse.success) {
            // data is unboxed to a boolean here, so a success reply has to carry a non-null
            // Boolean or the unboxing throws.
            boolean success = (Boolean)apiResponse.data;
            if (success) {
                OptionGroupItem groupItem = ProductOrderFragment.findOptionGroupByOptionId(this.optionGroups, apiResponse.optionId);
                if (groupItem != null) {
                    FileOptionGroup fileGroupItem = (FileOptionGroup)groupItem;
                    fileGroupItem.resetOption(apiResponse.optionId, apiResponse.message);
                }
            }
        }
    }

    /**
     * Shows the category path in a horizontal list laid out in reverse (orientation 0 is
     * HORIZONTAL, with reverseLayout true) and scrolls to the last entry. Only a success reply
     * changes the list.
     */
    private void onBreadCrumbLoaded(ApiResponse apiResponse) {
        if (!this.isAdded()) {
            return;
        }
        if (apiResponse.success) {
            List list = (List)apiResponse.data;
            BreadCrumbAdapter adapter = new BreadCrumbAdapter(this.context, list);
            this.breadCrumbRecycler.setLayoutManager(new LinearLayoutManager(this.context, 0, true));
            this.breadCrumbRecycler.setAdapter(adapter);
            this.breadCrumbRecycler.scrollToPosition(list.size() - 1);
        }
    }

    /**
     * Stores the product and builds the page. On failure each error is shown and product stays as
     * it was. An exception thrown while binding stops the remaining build steps; it is recorded to
     * Crashlytics and its message shown.
     */
    private void onProductLoaded(ApiResponse apiResponse) {
        if (!this.isAdded()) {
            return;
        }
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);
        try {
            if (!apiResponse.success) {
                for (String message : apiResponse.errors) {
                    UiUtils.showMessage(this.context, message);
                }
                return;
            }
            this.product = (Product)apiResponse.data;
            this.bindProduct();
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            UiUtils.showMessage(this.context, exception.getMessage());
        }
    }

    /**
     * Uploads one picked image for selectedOption. An unreadable file shows a fixed literal
     * message and stops. The image is attached to its group before the request so it appears at
     * once, and optionId and attachedImage are captured so that the reply updates that option even
     * if another option is chosen during the upload.
     */
    private void uploadOptionFile(Uri clipData) {
        ImageReader imageReader = new ImageReader(this.getContext());
        ImageData imageData = imageReader.read(clipData, false);
        if (imageData == null) {
            UiUtils.showMessage(this.getContext(), "\u062e\u0637\u0627 \u062f\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 \u0641\u0627\u06cc\u0644");
            return;
        }
        // A group missing from optionGroups ends the upload quietly, with nothing attached or
        // sent.
        OptionGroupItem groupItem = this.findOptionGroupById(this.optionGroups, this.selectedOption.getGroupId());
        if (groupItem == null) {
            return;
        }
        final AttachedImage attachedImage = new AttachedImage(clipData, imageData.name);
        // Only a FileOptionGroup shows the attached file; the upload below still runs for any
        // other group type.
        if (groupItem instanceof FileOptionGroup) {
            FileOptionGroup fileGroupItem = (FileOptionGroup)groupItem;
            fileGroupItem.setAttachedFile(this.selectedOption.getId(), attachedImage);
        }
        final int optionId = this.selectedOption.getId();
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onOptionFileUploaded(apiResponse);
            }

            @Override
            public void onError(String message) {
                // A failed transfer takes the failure path of a refused upload: the file leaves
                // its group and the message shows.
                ApiResponse failed = new ApiResponse();
                failed.optionId = optionId;
                failed.message = attachedImage.getName();
                failed.errors.add(message);
                ProductOrderFragment.this.onOptionFileUploaded(failed);
            }
        };
        ProductFile.uploadOptionFile(this.productId, this.selectedOption.getId(), attachedImage.getUri(), imageData, this.context, callback);
    }

    /**
     * Checks that both sides are set; with either one at 0 it shows the no-size message and clears
     * pendingFileId. An exception while reading the sizes is recorded and its message shown.
     */
    private void uploadFiles(int optionId, List<Uri> uris) {
        try {
            double[] dimensions = this.getDimensions();
            if (dimensions[0] == 0.0 || dimensions[1] == 0.0) {
                UiUtils.showMessage(this.context, this.getString(R.string.error_no_size_entered));
                this.pendingFileId = 0;
                return;
            }
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            UiUtils.showMessage(this.context, exception.getMessage());
        }
    }

    /**
     * Routes a picked image. A pending file uploads with the current width and height and gets a
     * result row with a delete icon; a pending option uploads without sizes and gets a row with a
     * check icon. pendingFileId is checked first, and each branch clears the id it used. Any
     * exception shows the generic upload-error message.
     */
    private void handleSelectedImage(Uri fileUri) {
        UiUtils.logDebug("BP + " + fileUri.toString());
        try {
            if (this.pendingFileId > 0) {
                double[] dimensions = this.getDimensions();
                // A file upload needs both sides, because they go to uploadSizedFile; without them
                // the no-size message shows and nothing is sent.
                if (dimensions[0] != 0.0 && dimensions[1] != 0.0) {
                    // The file buttons that set pendingFileId are built only after
                    // buildFileOptions creates fileUris, so the map exists here.
                    this.fileUris.put(this.pendingFileId, fileUri);
                    ImageReader imageReader = new ImageReader(this.context);
                    ImageData imageData = imageReader.read(fileUri, false);
                    // The id is copied because pendingFileId is cleared before the reply and
                    // before the delete icon can be tapped.
                    final int pid = this.pendingFileId;
                    UploadResultCallback callback = new UploadResultCallback(this, pid);
                    ProductFile.uploadSizedFile(this.productId, this.pendingFileId, dimensions[0], dimensions[1], imageData, this.context, callback);
                    // The file button loses its click listener, so it cannot open the chooser
                    // again for this file; nothing in this method restores it.
                    this.rootView.findViewById(this.pendingFileId).setOnClickListener(null);
                    // Rows are tagged with the file id, a dash and "result", for example
                    // "7-result". An old row is removed first, so a file never shows two rows.
                    RelativeLayout stateContainer = (RelativeLayout)this.rootView.findViewWithTag((Object)String.format("%s-%s", pid, "result"));
                    if (stateContainer != null) {
                        ((ViewManager)stateContainer.getParent()).removeView((View)stateContainer);
                    }
                    View fileButton = this.rootView.findViewById(this.pendingFileId);
                    if (fileButton != null) {
                        LinearLayout parent = (LinearLayout)fileButton.getParent();
                        RelativeLayout resultContainer = new RelativeLayout((Context)this.context);
                        resultContainer.setPadding(this.padding, this.padding, this.padding, this.padding);
                        resultContainer.setBackgroundResource(R.drawable.background_gray_dark);
                        resultContainer.setTag((Object)String.format("%s-%s", pid, "result"));
                        PersianTextView text = new PersianTextView((Context)this.context);
                        text.setTextSize(this.textSize);
                        // Context.getColor exists from API 23; older devices read the colour
                        // through Resources.
                        text.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.white) : this.context.getResources().getColor(R.color.white));
                        text.setPadding(this.padding, this.padding, this.padding, this.padding);
                        text.setText((CharSequence)this.getString(R.string.in_sending));
                        text.setTag((Object)(String.valueOf(this.pendingFileId) + "_state_text"));
                        resultContainer.addView((View)text);
                        RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams)text.getLayoutParams();
                        // Rule 11 is ALIGN_PARENT_RIGHT and -1 is RelativeLayout's TRUE, so the
                        // status text sits at the right of the row.
                        textLp.addRule(11, -1);
                        text.setLayoutParams((ViewGroup.LayoutParams)textLp);
                        parent.addView((View)resultContainer);
                        LinearLayout.LayoutParams resultLp = (LinearLayout.LayoutParams)resultContainer.getLayoutParams();
                        resultLp.leftMargin = this.margin;
                        resultLp.bottomMargin = this.margin;
                        resultLp.topMargin = this.margin;
                        resultLp.rightMargin = this.margin;
                        resultContainer.setLayoutParams((ViewGroup.LayoutParams)resultLp);
                        ImageView btnDelete = new ImageView((Context)this.context);
                        btnDelete.setImageResource(R.drawable.ic_trash_red);
                        btnDelete.setPadding(this.padding, this.padding, this.padding, this.padding);
                        resultContainer.addView((View)btnDelete);
                        RelativeLayout.LayoutParams deleteLp = (RelativeLayout.LayoutParams)btnDelete.getLayoutParams();
                        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL, placing the
                        // delete icon at the left, centred.
                        deleteLp.addRule(9, -1);
                        deleteLp.addRule(15, -1);
                        btnDelete.setLayoutParams((ViewGroup.LayoutParams)deleteLp);
                        btnDelete.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                // Deleting detaches the file from the product, drops its count and
                                // recounts when one was stored, then removes the row found again
                                // by the same tag.
                                ProductOrderFragment.this.product.attachFile(pid, null);
                                if (ProductOrderFragment.this.selectedFileCounts.containsKey(pid)) {
                                    ProductOrderFragment.this.selectedFileCounts.remove(pid);
                                    ProductOrderFragment.this.updateFileCount();
                                }
                                RelativeLayout stateContainer = (RelativeLayout)ProductOrderFragment.this.rootView.findViewWithTag((Object)String.format("%s-%s", pid, "result"));
                                if (stateContainer != null) {
                                    stateContainer.removeAllViews();
                                    ViewGroup parent = (ViewGroup)stateContainer.getParent();
                                    if (parent != null) {
                                        parent.removeView((View)stateContainer);
                                    }
                                }
                            }
                        });
                    }
                    this.pendingFileId = 0;
                    return;
                }
                UiUtils.showMessage(this.context, this.getString(R.string.error_no_size_entered));
                this.pendingFileId = 0;
                return;
            }
            // The option branch reads and sends the image like uploadOptionFile but with
            // OptionUploadResultCallback, and tags its row with the id plus
            // "_state_container_option", for example "15_state_container_option".
            if (this.pendingOptionId > 0) {
                ImageReader imageReader = new ImageReader(this.context);
                ImageData imageData = imageReader.read(fileUri, false);
                int optionId = this.pendingOptionId;
                OptionUploadResultCallback callback = new OptionUploadResultCallback(this, optionId);
                ProductFile.uploadOptionFile(this.productId, this.pendingOptionId, fileUri, imageData, this.context, callback);
                // As with files, the option's view loses its click listener once an upload starts.
                this.rootView.findViewById(this.pendingOptionId).setOnClickListener(null);
                RelativeLayout stateContainer = (RelativeLayout)this.rootView.findViewWithTag((Object)(String.valueOf(optionId) + "_state_container_option"));
                if (stateContainer != null) {
                    ((ViewManager)stateContainer.getParent()).removeView((View)stateContainer);
                }
                View fileButton = this.rootView.findViewById(this.pendingOptionId);
                if (fileButton != null) {
                    LinearLayout parent = (LinearLayout)fileButton.getParent();
                    RelativeLayout resultContainer = new RelativeLayout((Context)this.context);
                    resultContainer.setTag((Object)(String.valueOf(this.pendingOptionId) + "_state_container_option"));
                    resultContainer.setPadding(this.padding, this.padding, this.padding, this.padding);
                    resultContainer.setBackgroundResource(R.drawable.background_gray_dark);
                    PersianTextView text = new PersianTextView((Context)this.context);
                    text.setTextSize(this.textSize);
                    text.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.white) : this.context.getResources().getColor(R.color.white));
                    text.setPadding(this.padding, this.padding, this.padding, this.padding);
                    text.setText((CharSequence)this.getString(R.string.in_sending));
                    text.setTag((Object)(String.valueOf(this.pendingOptionId) + "_state_text_option"));
                    resultContainer.addView((View)text);
                    RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams)text.getLayoutParams();
                    textLp.addRule(11, -1);
                    text.setLayoutParams((ViewGroup.LayoutParams)textLp);
                    parent.addView((View)resultContainer);
                    LinearLayout.LayoutParams resultLp = (LinearLayout.LayoutParams)resultContainer.getLayoutParams();
                    resultLp.leftMargin = this.margin;
                    resultLp.bottomMargin = this.margin;
                    resultLp.topMargin = this.margin;
                    resultLp.rightMargin = this.margin;
                    resultContainer.setLayoutParams((ViewGroup.LayoutParams)resultLp);
                    ImageView btnSuccess = new ImageView((Context)this.context);
                    btnSuccess.setImageResource(R.drawable.ic_check_white);
                    btnSuccess.setPadding(this.padding, this.padding, this.padding, this.padding);
                    resultContainer.addView((View)btnSuccess);
                    RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)btnSuccess.getLayoutParams();
                    iconLp.addRule(9, -1);
                    iconLp.addRule(15, -1);
                    btnSuccess.setLayoutParams((ViewGroup.LayoutParams)iconLp);
                }
                this.pendingOptionId = 0;
                return;
            }
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            UiUtils.showMessage(this.context, this.getResources().getString(R.string.error_file_upload));
        }
    }

    /**
     * Restores the loader, the order text and the click listener in every case once the fragment
     * is added. On success the cart count on the host activity goes up by one before the cart
     * dialog opens; on failure each error is shown.
     */
    private void onOrderSubmitted(ApiResponse apiResponse) {
        if (!this.isAdded()) {
            return;
        }
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);
        this.submitButton.setText(this.getString(R.string.order_submit));
        this.submitButton.setOnClickListener(this);
        if (apiResponse.success) {
            this.hostActivity.incrementCartCount();
            // On success the loader is shown again before the cart dialog opens over the page. The
            // dialog's confirm and close callbacks decide what happens next.
            UiUtils.showLoader(this.rootView, R.id.component_loader_container);
            CartAddDialog dialog = new CartAddDialog();
            dialog.show(this.getChildFragmentManager(), "dialog_added_cart");
        } else if (apiResponse.errors != null && apiResponse.errors.size() > 0) {
            for (String message : apiResponse.errors) {
                UiUtils.showMessage(this.context, message);
            }
        }
    }

    /**
     * Opens the gallery dialog for one gallery. On success, the gallery with the same id in
     * product.galleries gets its old result row removed and, if it has images, a new row with the
     * selected text and a check icon. Tapping that row shows the first image of the passed gallery
     * full screen, its path joined to the server_url resource. Errors are ignored.
     */
    private void showGalleryOrder(final ProductGallery gallery) {
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                for (ProductGallery item : ProductOrderFragment.this.product.galleries) {
                    if (item.id != gallery.id) continue;
                    List<GalleryItem> images;
                    RelativeLayout stateContainer = (RelativeLayout)ProductOrderFragment.this.rootView.findViewWithTag((Object)(String.valueOf(item.id) + "_state_container_gallery"));
                    if (stateContainer != null) {
                        ((ViewManager)stateContainer.getParent()).removeView((View)stateContainer);
                    }
                    // A gallery without images keeps no row at all, since the old one was removed
                    // just above.
                    if ((images = item.images) == null || images.size() <= 0) continue;
                    View fileButton = ProductOrderFragment.this.rootView.findViewById(item.id);
                    if (fileButton != null) {
                        LinearLayout parent = (LinearLayout)fileButton.getParent();
                        RelativeLayout resultContainer = new RelativeLayout((Context)ProductOrderFragment.this.context);
                        resultContainer.setTag((Object)(String.valueOf(item.id) + "_state_container_gallery"));
                        resultContainer.setPadding(ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding);
                        resultContainer.setBackgroundResource(R.drawable.background_gray_dark);
                        PersianTextView text = new PersianTextView((Context)ProductOrderFragment.this.context);
                        text.setTextSize(ProductOrderFragment.this.textSize);
                        text.setTextColor(Build.VERSION.SDK_INT >= 23 ? ProductOrderFragment.this.context.getColor(R.color.white) : ProductOrderFragment.this.context.getResources().getColor(R.color.white));
                        text.setPadding(ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding);
                        text.setText((CharSequence)ProductOrderFragment.this.getString(R.string.selected_uploaded));
                        resultContainer.addView((View)text);
                        RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams)text.getLayoutParams();
                        textLp.addRule(11, -1);
                        text.setLayoutParams((ViewGroup.LayoutParams)textLp);
                        parent.addView((View)resultContainer);
                        LinearLayout.LayoutParams resultLp = (LinearLayout.LayoutParams)resultContainer.getLayoutParams();
                        resultLp.leftMargin = ProductOrderFragment.this.margin;
                        resultLp.bottomMargin = ProductOrderFragment.this.margin;
                        resultLp.topMargin = ProductOrderFragment.this.margin;
                        resultLp.rightMargin = ProductOrderFragment.this.margin;
                        resultContainer.setLayoutParams((ViewGroup.LayoutParams)resultLp);
                        ImageView btnSuccess = new ImageView((Context)ProductOrderFragment.this.context);
                        btnSuccess.setImageResource(R.drawable.ic_check_white);
                        btnSuccess.setPadding(ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding, ProductOrderFragment.this.padding);
                        resultContainer.addView((View)btnSuccess);
                        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)btnSuccess.getLayoutParams();
                        iconLp.addRule(9, -1);
                        iconLp.addRule(15, -1);
                        btnSuccess.setLayoutParams((ViewGroup.LayoutParams)iconLp);
                        List<GalleryItem> galleryImages = gallery.images;
                        if (galleryImages != null && galleryImages.size() > 0) {
                            resultContainer.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view) {
                                    String imageUrl = ProductOrderFragment.this.getString(R.string.server_url) + UiUtils.toImagePath(gallery.images.get(0).path);
                                    ImageFullScreenDialog dialog = new ImageFullScreenDialog();
                                    dialog.setImageUrl(imageUrl);
                                    dialog.show(ProductOrderFragment.this.activity.getSupportFragmentManager(), "dialog_image_full_screen");
                                }
                            });
                        }
                    }
                    // Stops after the matching gallery, so only one row is built per success.
                    break;
                }
            }

            @Override
            public void onError(String message) {
            }
        };
        OrderGalleryDialog dialog = new OrderGalleryDialog();
        dialog.setListener(callback);
        dialog.setFragmentManager(this.getParentFragmentManager());
        dialog.setGallery(gallery);
        dialog.show(this.getParentFragmentManager(), "dialog_gallery_order");
    }

    /**
     * Opens the in-page chooser with a title of a fixed literal prefix, a colon and the given
     * name. The chooser stays open until a source is picked, the close icon is tapped or back is
     * pressed.
     */
    final void showFileChooserTitle(String name) {
        this.imageChooser.setVisibility(0);
        String title = String.format("%s : %s", "\u0627\u0646\u062a\u062e\u0627\u0628 \u0641\u0627\u06cc\u0644 \u0628\u0631\u0627\u06cc", name);
        this.imageChooserTitle.setText((CharSequence)title);
    }

    /**
     * Requests the category path for the product; with categoryId 0 no request is made and the
     * bread crumb stays empty. Errors are ignored.
     */
    private void loadBreadCrumb() {
        if (this.product == null) {
            return;
        }
        if (this.product.categoryId == 0) {
            return;
        }
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onBreadCrumbLoaded(apiResponse);
            }

            @Override
            public void onError(String message) {
            }
        };
        CategoryRepository.loadCategories(this.product.categoryId, this.context, callback);
    }

    /**
     * Sets every layout value to the same number as its field initialiser, including
     * useCompatPadding.
     */
    private void resetLayoutDefaults() {
        this.textSize = 13;
        this.labelTextSize = 15;
        this.margin = 5;
        this.topMargin = 6;
        this.bottomMargin = 8;
        this.smallSpacing = 1;
        this.cornerRadius = 5;
        this.cardElevation = 3;
        this.cardPadding = 10;
        this.minimumSize = 2;
        this.useCompatPadding = true;
        this.padding = 7;
        this.smallPadding = 3;
    }

    /**
     * Sums every stored file count into product.count and the count field, and disables the field
     * while any count exists. Example: {4→2, 9→3} writes 5 and disables it; an empty map writes 0
     * and enables it again. Failures are only logged.
     */
    final void updateFileCount() {
        Iterator<Integer> fileIdIterator = this.selectedFileCounts.keySet().iterator();
        if (fileIdIterator.hasNext()) {
            int total = 0;
            while (true) {
                Integer selectedCount = this.selectedFileCounts.get(fileIdIterator.next());
                total += selectedCount.intValue();
                // product.count is overwritten on each pass, so after the last entry it holds the
                // full sum.
                this.product.count = total;
                try {
                    PersianText text = (PersianText)this.rootView.findViewById(6);
                    // Setting the text fires the count field's watcher, so the price is recomputed
                    // with the new total.
                    text.setText((CharSequence)String.valueOf(total));
                    this.rootView.findViewById(6).setEnabled(false);
                }
                catch (Exception exception) {
                    UiUtils.logDebug("BP error set file count => " + exception.getMessage());
                }
                if (!fileIdIterator.hasNext()) break;
            }
        } else {
            try {
                PersianText text = (PersianText)this.rootView.findViewById(6);
                text.setText((CharSequence)String.valueOf(0));
                this.rootView.findViewById(6).setEnabled(true);
            }
            catch (Exception exception) {
                UiUtils.logDebug("BP error set file count => " + exception.getMessage());
            }
        }
    }

    /**
     * Recomputes and shows the price, and returns it so that onPriceQuote can compare it with the
     * server's quote. An empty count field counts as 1 here, so a price is shown before anything
     * is typed. Returns 0.0 without touching the views when no product or no count entries exist.
     */
    final double updatePrice() {
        int countId;
        if (this.product == null) {
            return 0.0;
        }
        if (this.product.counts == null || this.product.counts.size() == 0) {
            return 0.0;
        }
        int quantity = 1;
        // With checkOrderSize, the edition field gives the quantity and is also stored in
        // product.maxCount. An empty field leaves the quantity at 1. The field takes at most 9
        // digits, so parseInt stays within int range.
        if (this.product.checkOrderSize && this.editionText.getText() != null && !this.editionText.getText().toString().equals("")) {
            quantity = Integer.parseInt(this.editionText.getText().toString());
            this.product.maxCount = quantity;
        }
        if (this.product.counts.get(0).type == 0) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 1;
            } else {
                countId = Integer.parseInt(input);
            }
        } else if (this.product.counts.get(0).type == 1) {
            PersianText countView = (PersianText)this.rootView.findViewById(6);
            String input = countView.getText().toString();
            if (input.equalsIgnoreCase("")) {
                countId = 1;
            } else {
                countId = Integer.parseInt(input);
            }
        } else {
            // For the spinner, the count is the CountItem id of the selected entry, not a
            // typed quantity.
            Spinner spinner = (Spinner)this.rootView.findViewById(8);
            countId = ((SpinnerItem)spinner.getSelectedItem()).id;
        }
        // The preset multiplier in dimensions[2] is passed to calculateTotalPrice together with
        // the count id and quantity.
        double[] dimensions = this.getDimensions();
        // With enforceMinimumSize, each side is raised to its minimum before pricing: index 0 (the
        // width) against minWidth and index 1 (the height) against minLength. Example: minLength 10
        // and an entered 6 is priced as 10.
        double height = this.product.enforceMinimumSize ? Math.max(this.product.minLength, dimensions[1]) : dimensions[1];
        double width = this.product.enforceMinimumSize ? Math.max(this.product.minWidth, dimensions[0]) : dimensions[0];
        double priceMultiplier = dimensions[2];
        double price = this.product.calculateTotalPrice(width, height, countId, quantity, priceMultiplier, this.context);
        // The shown price drops the fraction through the int cast: 12345.7 shows as 12345, while
        // the unrounded value is returned.
        String priceTxt = String.format("%s : %s", this.getString(R.string.order_price), UiUtils.formatPrice(this.getContext(), (float)((int)price), true));
        this.priceText.setText((CharSequence)priceTxt);
        // Example: depositPercent 20 on a price of 12345.7 shows 0.2 × 12345 = 2469. The deposit
        // line, once shown, is never hidden here.
        if (this.product.depositPercent > 0.0f) {
            this.depositPriceText.setVisibility(0);
            String priceDepositTxt = String.format("%s : %s", this.getString(R.string.deposit_price), UiUtils.formatPrice(this.getContext(), this.product.depositPercent / 100.0f * (float)((int)price), true));
            this.depositPriceText.setText((CharSequence)priceDepositTxt);
        }
        return price;
    }

    /**
     * With rules enabled in the loaded config, shows the rules block and makes termsAccepted
     * follow the checkbox, starting unchecked. Tapping the text opens a browser at an address
     * built from config.host, the segment p and the rules text Base64-encoded with DEFAULT flags.
     * Without a config or with rules off, termsAccepted stays true.
     */
    private void setupRules() {
        final AppConfig config = AppConfig.load(this.context);
        if (config != null && config.rulesEnabled) {
            this.ruleHolder.setVisibility(0);
            this.termsAccepted = false;
            this.ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ProductOrderFragment.this.termsAccepted = isChecked;
                }
            });
            this.ruleText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    if (config.rulesText != null) {
                        Intent iBrowser = new Intent("android.intent.action.VIEW");
                        String data = Base64.encodeToString(config.rulesText.getBytes(), 0);
                        iBrowser.setData(Uri.parse(String.format("http://%s/p/%s", config.host, data)));
                        view.getContext().startActivity(iBrowser);
                    }
                }
            });
        }
    }

    /**
     * Builds the count widget from the first count entry: a numeric text field with id 6 for types
     * 0 and 1, and a spinner with id 8 for type 2. A null list or more than one entry builds
     * nothing here, nor does an empty list.
     */
    private void setupCountField() {
        if (this.product.counts == null || this.product.counts.size() == 0) {
            return;
        }
        if (this.product.counts.size() > 1) {
            return;
        }
        ProductCount countOption = this.product.counts.get(0);
        // -1 is MATCH_PARENT, the width used unless a unit label is added.
        int countFieldWidth = -1;
        if (this.product.unit != null && !this.product.unit.equalsIgnoreCase("")) {
            // Half the container's measured width minus two margins; for example, a measured 600
            // with margin 5 gives 290. The unit label takes this width and the full height.
            countFieldWidth = this.countContainer.getMeasuredWidth() / 2 - this.margin * 2;
            PersianTextView unitText = new PersianTextView((Context)this.context);
            unitText.setHint((CharSequence)this.product.unit);
            // Id 22 is the anchor the count views name in their RIGHT_OF and END_OF rules.
            unitText.setId(22);
            unitText.setTextSize(this.textSize - 4);
            unitText.setPadding(this.padding, this.padding, this.padding, this.padding);
            // Gravity 17 is CENTER; the unit is set as the hint, so it shows in grey when the
            // label is empty.
            unitText.setGravity(17);
            this.countContainer.addView((View)unitText, countFieldWidth, -1);
            RelativeLayout.LayoutParams unitLp = (RelativeLayout.LayoutParams)unitText.getLayoutParams();
            unitLp.addRule(9, -1);
            unitLp.addRule(15, -1);
            unitLp.rightMargin = this.margin;
            unitLp.topMargin = this.margin;
            unitLp.leftMargin = this.margin;
            unitLp.bottomMargin = this.margin;
            unitText.setLayoutParams((ViewGroup.LayoutParams)unitLp);
        }
        if (countOption.type == 0) {
            PersianText countView = new PersianText((Context)this.context);
            countFieldWidth = this.countContainer.getMeasuredWidth() / 2 - this.margin * 2;
            countView.setId(6);
            countView.setHint((CharSequence)this.getString(R.string.count));
            // Input type 2 is TYPE_CLASS_NUMBER, which asks the keyboard for digits. Very long
            // input is cut at 9 digits, so parseInt stays within int range.
            countView.setInputType(2);
            countView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            countView.setTextSize(this.textSize);
            // Gravity 5 is RIGHT, aligning the digits to the right. This field is added at
            // MATCH_PARENT width and wrapped height.
            countView.setGravity(5);
            countView.setPadding(this.padding, this.padding, this.padding, this.padding);
            countView.setBackgroundResource(R.drawable.background_border_gray);
            this.countContainer.addView((View)countView, -1, -2);
            RelativeLayout.LayoutParams countLp = (RelativeLayout.LayoutParams)countView.getLayoutParams();
            countLp.rightMargin = this.margin;
            countLp.topMargin = this.margin;
            countLp.leftMargin = this.margin;
            countLp.bottomMargin = this.margin;
            // ALIGN_PARENT_RIGHT plus RIGHT_OF and END_OF 22 place the field at the right, after
            // the unit label.
            countLp.addRule(11, -1);
            countLp.addRule(1, 22);
            countLp.addRule(17, 22);
            countView.setLayoutParams((ViewGroup.LayoutParams)countLp);
            // Every keystroke reprices the order; updatePrice reads this field by its id 6.
            countView.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    ProductOrderFragment.this.updatePrice();
                }
            });
        }
        if (countOption.type == 1) {
            PersianText countView = new PersianText((Context)this.context);
            countView.setId(6);
            countView.setHint((CharSequence)this.getString(R.string.count));
            countView.setInputType(2);
            countView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            countView.setTextSize(this.textSize);
            countView.setPadding(this.padding, this.padding, this.padding, this.padding);
            countView.setBackgroundResource(R.drawable.background_border_gray);
            // Unlike type 0, this field takes countFieldWidth, which stays MATCH_PARENT unless a
            // unit label was added.
            this.countContainer.addView((View)countView, countFieldWidth, -2);
            RelativeLayout.LayoutParams countLp = (RelativeLayout.LayoutParams)countView.getLayoutParams();
            countLp.addRule(11, -1);
            countLp.addRule(1, 22);
            countLp.addRule(17, 22);
            countLp.rightMargin = this.margin;
            countLp.topMargin = this.margin;
            countLp.leftMargin = this.margin;
            countLp.bottomMargin = this.margin;
            countView.setLayoutParams((ViewGroup.LayoutParams)countLp);
            countView.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    ProductOrderFragment.this.updatePrice();
                }
            });
        }
        // Each CountItem becomes a spinner entry whose id and value are the CountItem id and whose
        // label is its label; the count readers take the selected entry's id.
        if (countOption.type == 2) {
            ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
            for (CountItem countVal : countOption.items) {
                SpinnerItem item = new SpinnerItem();
                item.value = String.valueOf(item.id = countVal.id);
                item.label = String.valueOf(countVal.label);
                items.add(item);
            }
            BankAdapter adapter = new BankAdapter((Context)this.context, items);
            Spinner countSpinner = new Spinner((Context)this.context);
            countSpinner.setId(8);
            countSpinner.setAdapter(adapter);
            countSpinner.setPadding(this.padding, this.padding, this.padding, this.padding);
            this.countContainer.addView((View)countSpinner, countFieldWidth, -2);
            countSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);
            RelativeLayout.LayoutParams countLp = (RelativeLayout.LayoutParams)countSpinner.getLayoutParams();
            countLp.rightMargin = this.margin;
            countLp.topMargin = this.margin;
            countLp.leftMargin = this.margin;
            countLp.bottomMargin = this.margin;
            countLp.addRule(11, -1);
            countLp.addRule(1, 22);
            countLp.addRule(17, 22);
            countSpinner.setLayoutParams((ViewGroup.LayoutParams)countLp);
            // Each selection reprices the order from the selected entry's id.
            countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int n, long l) {
                    ProductOrderFragment.this.updatePrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Shows the edition field only when checkOrderSize is set; updatePrice reads it as the
     * quantity. The filter limits it to 9 characters, and afterTextChanged reprices after each
     * edit.
     */
    private void setupEditionField() {
        if (this.product.checkOrderSize) {
            this.editionHolder.setVisibility(0);
            this.editionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            this.editionText.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable editable) {
                    ProductOrderFragment.this.updatePrice();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                }
            });
        } else {
            this.editionHolder.setVisibility(8);
        }
    }

    /**
     * Builds one labelled card per product file, with an upload button whose view id is the file's
     * server id, so handleSelectedImage can find it again through pendingFileId. Required files
     * get the require text after their name. With no files the section is hidden and fileUris is
     * not created.
     */
    private void buildFileOptions() {
        List<ProductFile> files = this.product.files;
        if (files == null || files.size() == 0) {
            this.filesContainer.setVisibility(8);
            return;
        }
        this.fileUris = new HashMap<Integer, Uri>();
        this.filesContainer.setVisibility(0);
        for (final ProductFile file : this.product.files) {
            PersianTextView label = new PersianTextView((Context)this.context);
            String fileName = file.required ? String.format("%s %s", file.name, this.getString(R.string.require)) : String.format("%s", file.name);
            // The file label goes through setHtmlText, while gallery labels below use plain
            // setText.
            UiUtils.setHtmlText(label, fileName, this.getContext());
            label.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.gray_text) : this.context.getResources().getColor(R.color.gray_text));
            label.setTextSize(this.labelTextSize);
            label.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
            this.filesContainer.addView((View)label);
            CardView fileContainer = new CardView((Context)this.context);
            fileContainer.setContentPadding(this.cardPadding, this.cardPadding, this.cardPadding, this.cardPadding);
            fileContainer.setRadius((float)this.cornerRadius);
            fileContainer.setUseCompatPadding(this.useCompatPadding);
            fileContainer.setCardElevation((float)this.cardElevation);
            this.filesContainer.addView((View)fileContainer, -1, -2);
            LinearLayout.LayoutParams fileLp = (LinearLayout.LayoutParams)fileContainer.getLayoutParams();
            fileLp.topMargin = this.topMargin;
            fileLp.bottomMargin = this.bottomMargin;
            fileContainer.setLayoutParams((ViewGroup.LayoutParams)fileLp);
            LinearLayout fileContainerLayout = new LinearLayout((Context)this.context);
            // Orientation 1 is VERTICAL, so the result rows added later stack under the button.
            fileContainerLayout.setOrientation(1);
            fileContainer.addView((View)fileContainerLayout, -1, -2);
            RelativeLayout fileContainerButton = new RelativeLayout((Context)this.context);
            fileContainerButton.setId(file.id);
            fileContainerButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            fileContainerButton.setBackgroundResource(R.drawable.file_option_background);
            PersianTextView fileTitle = new PersianTextView((Context)this.context);
            fileTitle.setTextSize(this.textSize);
            fileTitle.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.white) : this.context.getResources().getColor(R.color.white));
            fileTitle.setPadding(this.padding, this.padding, this.padding, this.padding);
            fileTitle.setText((CharSequence)file.getLabel(this.context));
            fileContainerButton.addView((View)fileTitle);
            RelativeLayout.LayoutParams fileTitleLp = (RelativeLayout.LayoutParams)fileTitle.getLayoutParams();
            fileTitleLp.addRule(11, -1);
            fileTitle.setLayoutParams((ViewGroup.LayoutParams)fileTitleLp);
            fileContainerLayout.addView((View)fileContainerButton);
            LinearLayout.LayoutParams fileContainerLp = (LinearLayout.LayoutParams)fileContainerButton.getLayoutParams();
            fileContainerLp.leftMargin = this.margin;
            fileContainerLp.bottomMargin = this.margin;
            fileContainerLp.topMargin = this.margin;
            fileContainerLp.rightMargin = this.margin;
            fileContainerButton.setLayoutParams((ViewGroup.LayoutParams)fileContainerLp);
            ImageView uiView = new ImageView((Context)this.context);
            uiView.setImageResource(R.drawable.ic_upload_white);
            uiView.setPadding(this.padding, this.padding, this.padding, this.padding);
            fileContainerButton.addView((View)uiView);
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)uiView.getLayoutParams();
            iconLp.addRule(9, -1);
            iconLp.addRule(15, -1);
            uiView.setLayoutParams((ViewGroup.LayoutParams)iconLp);
            // A tap records the file id and opens the in-page chooser; the picked image then
            // reaches handleSelectedImage through takePhoto or a gallery picker.
            fileContainerButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    ProductOrderFragment.this.pendingFileId = file.id;
                    ProductOrderFragment.this.showFileChooserTitle(file.name);
                }
            });
        }
    }

    /**
     * Builds one labelled card per gallery in the same layout as the file cards, with the gallery
     * id as the button's view id so showGalleryOrder can place its result row under it. With no
     * galleries the section is hidden.
     */
    private void buildGalleryOptions() {
        List<ProductGallery> galleries = this.product.galleries;
        if (galleries == null || galleries.size() == 0) {
            this.galleriesContainer.setVisibility(8);
            return;
        }
        this.galleriesContainer.setVisibility(0);
        for (final ProductGallery gallery : this.product.galleries) {
            PersianTextView label = new PersianTextView((Context)this.context);
            String fileName = gallery.required ? String.format("%s %s", gallery.name, this.getString(R.string.require)) : String.format("%s", gallery.name);
            label.setText((CharSequence)fileName);
            label.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.gray_text) : this.context.getResources().getColor(R.color.gray_text));
            label.setTextSize(this.labelTextSize);
            label.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
            this.galleriesContainer.addView((View)label);
            CardView galleryContainer = new CardView((Context)this.context);
            galleryContainer.setContentPadding(this.cardPadding, this.cardPadding, this.cardPadding, this.cardPadding);
            galleryContainer.setRadius((float)this.cornerRadius);
            galleryContainer.setUseCompatPadding(this.useCompatPadding);
            galleryContainer.setCardElevation((float)this.cardElevation);
            this.galleriesContainer.addView((View)galleryContainer, -1, -2);
            LinearLayout.LayoutParams fileLp = (LinearLayout.LayoutParams)galleryContainer.getLayoutParams();
            fileLp.topMargin = this.topMargin;
            fileLp.bottomMargin = this.bottomMargin;
            galleryContainer.setLayoutParams((ViewGroup.LayoutParams)fileLp);
            LinearLayout galleryContainerLayout = new LinearLayout((Context)this.context);
            galleryContainerLayout.setOrientation(1);
            galleryContainer.addView((View)galleryContainerLayout, -1, -2);
            RelativeLayout galleryContainerButton = new RelativeLayout((Context)this.context);
            galleryContainerButton.setId(gallery.id);
            galleryContainerButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            galleryContainerButton.setBackgroundResource(R.drawable.file_option_background);
            PersianTextView galleryTitle = new PersianTextView((Context)this.context);
            galleryTitle.setTextSize(this.textSize);
            galleryTitle.setTextColor(Build.VERSION.SDK_INT >= 23 ? this.context.getColor(R.color.white) : this.context.getResources().getColor(R.color.white));
            galleryTitle.setPadding(this.padding, this.padding, this.padding, this.padding);
            galleryTitle.setText((CharSequence)(gallery.required ? String.format("%s %s", gallery.name, this.getString(R.string.require)) : String.format("%s", gallery.name)));
            galleryContainerButton.addView((View)galleryTitle);
            RelativeLayout.LayoutParams galleryTitleLp = (RelativeLayout.LayoutParams)galleryTitle.getLayoutParams();
            galleryTitleLp.addRule(11, -1);
            galleryTitle.setLayoutParams((ViewGroup.LayoutParams)galleryTitleLp);
            galleryContainerLayout.addView((View)galleryContainerButton);
            LinearLayout.LayoutParams galleryContainerLp = (LinearLayout.LayoutParams)galleryContainerButton.getLayoutParams();
            galleryContainerLp.leftMargin = this.margin;
            galleryContainerLp.bottomMargin = this.margin;
            galleryContainerLp.topMargin = this.margin;
            galleryContainerLp.rightMargin = this.margin;
            galleryContainerButton.setLayoutParams((ViewGroup.LayoutParams)galleryContainerLp);
            ImageView uiView = new ImageView((Context)this.context);
            uiView.setImageResource(R.drawable.ic_upload_white);
            uiView.setPadding(this.padding, this.padding, this.padding, this.padding);
            galleryContainerButton.addView((View)uiView);
            RelativeLayout.LayoutParams iconLp2 = (RelativeLayout.LayoutParams)uiView.getLayoutParams();
            iconLp2.addRule(9, -1);
            iconLp2.addRule(15, -1);
            uiView.setLayoutParams((ViewGroup.LayoutParams)iconLp2);
            galleryContainerButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // A tap records the gallery id and opens its dialog; the result row appears
                    // only when the dialog reports success.
                    ProductOrderFragment.this.pendingGalleryId = gallery.id;
                    ProductOrderFragment.this.showGalleryOrder(gallery);
                }
            });
        }
    }

    /**
     * Hides the option area when the product has no options; otherwise shows it and builds the
     * group views.
     */
    private void buildOptionGroups() {
        List<OptionGroup> options = this.product.options;
        if (options == null || options.size() == 0) {
            this.optionsContainer.setVisibility(8);
            return;
        }
        this.optionsContainer.setVisibility(0);
        this.bindOptionGroups(this.product.options);
    }

    /**
     * For sizeType 1: an optional preset spinner (id 1) plus free fields (ids 2 and 3). When
     * presets exist, the free fields start hidden, and unless notShowSize is set, a -1 entry is
     * appended that reveals them. For sizeType 2: read-only labels of the fixed sides, or the
     * whole size card hidden when showSize is off.
     */
    private void buildSizeFields() {
        if (this.product.sizeType == 1) {
            boolean sizeExists = false;
            if (this.product.sizes != null && this.product.sizes.size() > 0) {
                sizeExists = true;
            }
            // Presets become spinner entries in the order of product.sizes.
            if (sizeExists) {
                ArrayList<SpinnerItem> sizeList = new ArrayList<SpinnerItem>();
                for (ProductSize size : this.product.sizes) {
                    SpinnerItem item = new SpinnerItem();
                    item.value = String.valueOf(item.id = size.id);
                    String sizeLabel = size.label;
                    if (sizeLabel == null || sizeLabel.equals("")) {
                        // A preset without its own label shows its height, a star and its width;
                        // for example, height 40 and width 30 give "40 * 30".
                        sizeLabel = String.format("%s * %s", UiUtils.formatNumber(size.height), UiUtils.formatNumber(size.width));
                    }
                    item.label = sizeLabel;
                    sizeList.add(item);
                }
                // The free-size entry is appended only when free fields will also be built, as
                // both depend on notShowSize.
                if (!this.product.notShowSize) {
                    SpinnerItem freeSizeItem = new SpinnerItem();
                    freeSizeItem.id = -1;
                    freeSizeItem.value = String.valueOf(-1);
                    freeSizeItem.label = this.getString(R.string.optional_dimension);
                    sizeList.add(freeSizeItem);
                }
                BankAdapter adapter = new BankAdapter((Context)this.context, sizeList);
                Spinner sizeDropDown = new Spinner((Context)this.context);
                sizeDropDown.setId(1);
                sizeDropDown.setAdapter(adapter);
                this.sizeContainer.addView((View)sizeDropDown);
                sizeDropDown.setPadding(this.padding, this.padding, this.padding, this.padding);
                sizeDropDown.setBackgroundResource(R.drawable.btn_border_round_gray);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sizeDropDown.getLayoutParams();
                lp.rightMargin = this.margin;
                lp.topMargin = this.margin;
                lp.leftMargin = this.margin;
                lp.bottomMargin = this.margin;
                sizeDropDown.setLayoutParams((ViewGroup.LayoutParams)lp);
                sizeDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int n, long l) {
                        // With free fields present, selecting the -1 entry shows fields 2 and 3
                        // and any preset hides them; with notShowSize those fields do not exist
                        // and are not touched.
                        if (!ProductOrderFragment.this.product.notShowSize) {
                            int visibility = 8;
                            SpinnerItem selectedItem = (SpinnerItem)adapterView.getItemAtPosition(n);
                            if (selectedItem.id == -1) {
                                visibility = 0;
                                ProductOrderFragment.this.rootView.findViewById(2).setVisibility(0);
                            } else {
                                ProductOrderFragment.this.rootView.findViewById(2).setVisibility(8);
                            }
                            ProductOrderFragment.this.rootView.findViewById(3).setVisibility(visibility);
                        }
                        // Each selection then reprices and refreshes the summary label, in that
                        // order.
                        ProductOrderFragment.this.updatePrice();
                        ProductOrderFragment.this.updateSizeLabel();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
            // With notShowSize and no presets, no size widget is built at all, so getDimensions
            // yields zeros and validateOrder reports missing width and height.
            if (!this.product.notShowSize) {
                PersianText widthView = new PersianText((Context)this.context);
                widthView.setId(2);
                // The hint shows the width's allowed range: label, from, minWidth, to, maxWidth
                // and the cm unit.
                widthView.setHint((CharSequence)String.format("%s : %s %s %s %s %s", this.getString(R.string.width), this.getString(R.string.from), UiUtils.formatNumber(this.product.minWidth), this.getString(R.string.to), UiUtils.formatNumber(this.product.maxWidth), this.getString(R.string.cm)));
                // 8192 is InputType's decimal-number flag.
                widthView.setInputType(8192);
                widthView.setTextSize(this.textSize);
                widthView.setPadding(this.padding, this.padding, this.padding, this.padding);
                widthView.setBackgroundResource(R.drawable.background_border_gray);
                this.sizeContainer.addView((View)widthView, -1, -2);
                LinearLayout.LayoutParams widthLp = (LinearLayout.LayoutParams)widthView.getLayoutParams();
                widthLp.rightMargin = this.margin;
                widthLp.topMargin = this.margin;
                widthLp.leftMargin = this.margin;
                widthLp.bottomMargin = this.margin;
                widthView.setLayoutParams((ViewGroup.LayoutParams)widthLp);
                // With presets the free fields start hidden, since the first spinner entry is a
                // preset.
                widthView.setVisibility(sizeExists ? 8 : 0);
                // The watcher reprices and refreshes the summary after each edit of the width.
                widthView.addTextChangedListener(new TextWatcher(){

                    @Override
                    public void afterTextChanged(Editable editable) {
                        ProductOrderFragment.this.updatePrice();
                        ProductOrderFragment.this.updateSizeLabel();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    }
                });
                PersianText heightView = new PersianText((Context)this.context);
                heightView.setId(3);
                heightView.setInputType(8192);
                heightView.setHint((CharSequence)String.format("%s : %s %s %s %s %s", this.getString(R.string.height), this.getString(R.string.from), UiUtils.formatNumber(this.product.minLength), this.getString(R.string.to), UiUtils.formatNumber(this.product.maxLength), this.getString(R.string.cm)));
                widthView.setInputType(8192);
                heightView.setTextSize(this.textSize);
                heightView.setPadding(this.padding, this.padding, this.padding, this.padding);
                heightView.setBackgroundResource(R.drawable.background_border_gray);
                this.sizeContainer.addView((View)heightView, -1, -2);
                heightView.addTextChangedListener(new TextWatcher(){

                    @Override
                    public void afterTextChanged(Editable editable) {
                        ProductOrderFragment.this.updatePrice();
                        ProductOrderFragment.this.updateSizeLabel();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
                    }
                });
                LinearLayout.LayoutParams heightLp = (LinearLayout.LayoutParams)heightView.getLayoutParams();
                heightLp.rightMargin = this.margin;
                heightLp.topMargin = this.margin;
                heightLp.leftMargin = this.margin;
                heightLp.bottomMargin = this.margin;
                heightView.setLayoutParams((ViewGroup.LayoutParams)heightLp);
                heightView.setVisibility(sizeExists ? 8 : 0);
                // Both base sides above zero add a block with the standard size and label 12,
                // filled by buildSizeSummary; that method therefore never divides by a zero base
                // here.
                if (this.product.baseHeight > 0.0f && this.product.baseWidth > 0.0f) {
                    LinearLayout baseContainer = new LinearLayout(this.getContext());
                    baseContainer.setOrientation(1);
                    baseContainer.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.size_description_background));
                    baseContainer.setLayoutParams((ViewGroup.LayoutParams)heightLp);
                    this.sizeContainer.addView((View)baseContainer, -1, -2);
                    PersianTextView baseText = new PersianTextView((Context)this.context);
                    baseText.setText((CharSequence)String.format("%s : %s * %s %s", this.getString(R.string.standard_size), UiUtils.formatNumber(this.product.baseHeight), UiUtils.formatNumber(this.product.baseWidth), this.getString(R.string.cm)));
                    widthView.setInputType(8192);
                    baseText.setTextSize(this.textSize);
                    baseText.setPadding(this.padding, this.padding, this.padding, this.padding);
                    baseContainer.addView((View)baseText, -1, -2);
                    baseText.setLayoutParams((ViewGroup.LayoutParams)widthLp);
                    PersianTextView labelText = new PersianTextView((Context)this.context);
                    labelText.setId(12);
                    labelText.setText((CharSequence)this.buildSizeSummary());
                    labelText.setInputType(8192);
                    labelText.setTextSize(this.textSize);
                    labelText.setPadding(this.padding, this.padding, this.padding, this.padding);
                    baseContainer.addView((View)labelText, -1, -2);
                    labelText.setLayoutParams((ViewGroup.LayoutParams)widthLp);
                }
            }
        } else if (this.product.sizeType == 2) {
            // Fixed sizes show two read-only labels, the height one with id 3. getDimensions reads
            // the fixed sides from the product for sizeType 2 and never parses these views.
            if (this.product.showSize) {
                PersianTextView fixedView = new PersianTextView((Context)this.context, null, R.style.form_item_text);
                fixedView.setText((CharSequence)String.format("%s : %s %s", this.getString(R.string.width), UiUtils.formatNumber(this.product.fixedWidth), this.getString(R.string.cm)));
                fixedView.setTextSize(this.textSize);
                fixedView.setPadding(this.padding, this.padding, this.padding, this.padding);
                fixedView.setBackgroundResource(R.drawable.background_border_gray);
                this.sizeContainer.addView((View)fixedView, -1, -2);
                LinearLayout.LayoutParams fixedLp = (LinearLayout.LayoutParams)fixedView.getLayoutParams();
                fixedLp.rightMargin = this.margin;
                fixedLp.topMargin = this.margin;
                fixedLp.leftMargin = this.margin;
                fixedLp.bottomMargin = this.margin;
                fixedView.setLayoutParams((ViewGroup.LayoutParams)fixedLp);
                fixedView = new PersianTextView((Context)this.context, null, R.style.form_item_text);
                fixedView.setId(3);
                fixedView.setText((CharSequence)String.format("%s : %s %s", this.getString(R.string.height), UiUtils.formatNumber(this.product.fixedLength), this.getString(R.string.cm)));
                fixedView.setTextSize(this.textSize);
                fixedView.setPadding(this.padding, this.padding, this.padding, this.padding);
                fixedView.setBackgroundResource(R.drawable.background_border_gray);
                this.sizeContainer.addView((View)fixedView, -1, -2);
                fixedLp = (LinearLayout.LayoutParams)fixedView.getLayoutParams();
                fixedLp.rightMargin = this.margin;
                fixedLp.topMargin = this.margin;
                fixedLp.leftMargin = this.margin;
                fixedLp.bottomMargin = this.margin;
                fixedView.setLayoutParams((ViewGroup.LayoutParams)fixedLp);
            } else {
                // With showSize off, the whole size area, its card and its heading are hidden.
                this.sizeContainer.setVisibility(8);
                this.sizeCard.setVisibility(8);
                this.sizeLabel.setVisibility(8);
            }
        }
    }

    /**
     * Looks up every layout view once, before loadProduct starts, so the reply handlers can use
     * them.
     */
    private void bindViews() {
        this.appConfig = AppConfig.load(this.getContext());
        this.sizeLabel = (PersianTextView)this.rootView.findViewById(R.id.frg_product_order_txt_size_label);
        this.contentContainer = (LinearLayout)this.rootView.findViewById(R.id.frg_product_order_ll_container);
        this.sizeContainer = (LinearLayout)this.rootView.findViewById(R.id.frg_product_order_ll_container_size);
        this.countContainer = (RelativeLayout)this.rootView.findViewById(R.id.frg_product_order_rl_container_count);
        this.optionsContainer = (LinearLayout)this.rootView.findViewById(R.id.frg_product_order_ll_container_options);
        this.filesContainer = (LinearLayout)this.rootView.findViewById(R.id.frg_product_order_ll_container_files);
        this.galleriesContainer = (LinearLayout)this.rootView.findViewById(R.id.frg_product_order_ll_container_galleries);
        this.editionHolder = (LinearLayout)this.rootView.findViewById(R.id.editionHolder);
        this.editionText = (PersianText)this.rootView.findViewById(R.id.editionExt);
        this.nameText = (PersianTextView)this.rootView.findViewById(R.id.frg_product_order_txt_name);
        this.titleText = (PersianText)this.rootView.findViewById(R.id.frg_product_order_txt_title);
        this.titleLabel = (PersianTextView)this.rootView.findViewById(R.id.frg_product_order_txt_title_label);
        this.titleCard = (CardView)this.rootView.findViewById(R.id.frg_product_order_card_title);
        this.descriptionText = (PersianText)this.rootView.findViewById(R.id.frg_product_order_txt_user_description);
        this.priceText = (PersianTextView)this.rootView.findViewById(R.id.frg_product_order_txt_price);
        this.depositPriceText = (PersianTextView)this.rootView.findViewById(R.id.frg_product_deposit_txt_price);
        this.submitButton = (PersianButton)this.rootView.findViewById(R.id.frg_product_order_btn_submit);
        this.webView = (WebView)this.rootView.findViewById(R.id.webView);
        this.sizeCard = (CardView)this.rootView.findViewById(R.id.frg_product_order_cv_container_size);
        this.extraDescriptionButton = (PersianButton)this.rootView.findViewById(R.id.extraDescriptionBtn);
        this.templateFileButton = (PersianButton)this.rootView.findViewById(R.id.templateFile);
        this.breadCrumbRecycler = (RecyclerView)this.rootView.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        this.webViewHolder = (LinearLayout)this.rootView.findViewById(R.id.webViewHolder);
        this.imageChooser = (LinearLayout)this.rootView.findViewById(R.id.imageChooser);
        this.chooseFromGallery = (LinearLayout)this.rootView.findViewById(R.id.chooseFromGallery);
        this.chooseFromCamera = (LinearLayout)this.rootView.findViewById(R.id.chooseFromCamera);
        this.closeChooser = (ImageView)this.rootView.findViewById(R.id.closeChooser);
        this.imageChooserTitle = (PersianTextView)this.rootView.findViewById(R.id.imageChooserTitle);
        this.ruleHolder = (RelativeLayout)this.rootView.findViewById(R.id.ruleHolder);
        this.ruleCheckBox = (PersianCheckbox)this.rootView.findViewById(R.id.ruleCheckBox);
        this.ruleText = (PersianTextView)this.rootView.findViewById(R.id.ruleTv);
        this.margin = (int)UiUtils.dpToPx(this.context, this.margin);
        this.resetLayoutDefaults();
        // The card and spacing values below are converted from dp to pixels after
        // resetLayoutDefaults has set them, so a repeated call starts from the same numbers rather
        // than converting twice.
        this.cardElevation = (int)UiUtils.dpToPx(this.context, this.cardElevation);
        this.cornerRadius = (int)UiUtils.dpToPx(this.context, this.cornerRadius);
        this.cardPadding = (int)UiUtils.dpToPx(this.context, this.cardPadding);
        this.bottomMargin = (int)UiUtils.dpToPx(this.context, this.bottomMargin);
        this.topMargin = (int)UiUtils.dpToPx(this.context, this.topMargin);
        this.smallSpacing = (int)UiUtils.dpToPx(this.context, this.smallSpacing);
        this.minimumSize = (int)UiUtils.dpToPx(this.context, this.minimumSize);
    }

    /**
     * The cart dialog's cancel path: it marks pageLoaded and opens the user's cart, which also
     * stops onAccepted from reopening this page.
     */
    @Override
    public void onCancelled() {
        this.pageLoaded = true;
        this.activity.openUserCart();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without attaching it to the container, since the fragment returns
        // it for the framework to attach.
        this.rootView = LayoutInflater.from((Context)this.context).inflate(R.layout.frg_product_order, viewGroup, false);
        this.activity.setPageTitle(this.getString(R.string.page_title_product_order));
        // Views are bound before the product request starts, because onProductLoaded and
        // bindProduct use them.
        this.bindViews();
        this.loadProduct();
        return this.rootView;
    }

    /**
     * A chosen option is stored on the product first, so the following updatePrice prices it.
     */
    @Override
    public void onOptionSelected(int optionId, boolean withValue, Object value) {
        this.product.selectOptionItem(optionId, withValue, value);
        this.updatePrice();
    }

    /**
     * Back closes the in-page chooser and is consumed; otherwise it is left to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        if (this.imageChooser.getVisibility() == 0) {
            this.imageChooser.setVisibility(8);
            return true;
        }
        return false;
    }

    /**
     * The cart dialog's accept path: unless onCancelled ran first, it selects tab 1 and opens the
     * order page for the same product through the activity.
     */
    @Override
    public void onAccepted() {
        if (!this.pageLoaded) {
            this.activity.selectTab(1);
            this.activity.openProductOrder(this.productId);
        }
    }

    /**
     * Only the submit button is handled; bindProduct registers this listener on it unless the
     * product has status 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_product_order_btn_submit) {
            this.submitOrder();
        }
    }

    /**
     * The chooser result is either a Uri (camera) or an Intent (picker). An Intent with ClipData
     * uploads each item on its own; otherwise its single data Uri is used. Whether the option allows
     * several files is passed as the first showImageChooser argument.
     */
    @Override
    public void onFileOptionSelected(OptionItem option) {
        // selectedOption is stored before the chooser opens, because uploadOptionFile reads it
        // when the result arrives. A failed or cancelled pick leads to no upload.
        this.selectedOption = option;
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse.success) {
                    Intent fileIntent;
                    Object result = apiResponse.data;
                    if (result instanceof Uri) {
                        Uri clipData = (Uri)result;
                        ProductOrderFragment.this.uploadOptionFile(clipData);
                    } else {
                        fileIntent = (Intent)result;
                        if (fileIntent.getClipData() != null) {
                            int count = fileIntent.getClipData().getItemCount();
                            for (int i = 0; i < count; ++i) {
                                Uri clipData = fileIntent.getClipData().getItemAt(i).getUri();
                                ProductOrderFragment.this.uploadOptionFile(clipData);
                            }
                        } else if (fileIntent.getData() != null) {
                            ProductOrderFragment.this.uploadOptionFile(fileIntent.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        };
        this.activity.showImageChooser(option.getAllowMultiple(), callback, option.getTitle());
    }

    /**
     * Must be called before the view is created, because onCreateView starts loading with this id. Without a
     * call, the id stays 0.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * A changed option value is stored on the product and the price recomputed.
     */
    @Override
    public void onOptionValueChanged(int optionId, int value) {
        this.product.updateOptionValue(optionId, value);
        this.updatePrice();
    }

    /**
     * Sends the option id, value and name to ProductFile.removeOptionFile; the reply goes to
     * onOptionFileRemoved, and an error shows its message while the fragment is added.
     */
    @Override
    public void onOptionTextSubmitted(int optionId, String value, String name) {
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onResponse(ApiResponse apiResponse) {
                ProductOrderFragment.this.onOptionFileRemoved(apiResponse);
            }

            @Override
            public void onError(String message) {
                if (ProductOrderFragment.this.isAdded()) {
                    UiUtils.showMessage(ProductOrderFragment.this.context, message);
                }
            }
        };
        ProductFile.removeOptionFile(this.productId, optionId, value, name, this.context, callback);
    }


}
