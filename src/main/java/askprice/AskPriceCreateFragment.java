/*
 * Builds and submits a price request for one category: a form is either fetched from the server
 * or, when categoryId is -1, replaced by a single built-in file group, and each group is rendered
 * as an OptionGroupItem view. Groups report back through OptionGroupListener; a file option opens
 * the image chooser, and the picked images go back into the FileOptionGroup of the option held in
 * selectedOption. On submit the form is validated and login is checked, which may end in a dialog.
 * Then the files from every FileOptionGroup and the HTML content of each group are gathered and
 * sent with AskPrice.submit, while the submit button stays disabled until a response or error
 * arrives.
 */
package askprice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupItem;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import app.dialog.LoginRegisterDialog;
import app.fragment.BaseFragment;
import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AskPrice;
import app.product2.AttachedImage;
import app.product2.OptionGroupInfo;
import app.product2.PriceRequestForm;
import util.UiUtils;
import image.ImageReader;
import network.ImageData;
import callback.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskPriceCreateFragment extends BaseFragment implements View.OnClickListener, OptionGroupListener {
    private int categoryId;
    private String categoryTitle;
    private PersianText titleInput, contentInput;
    private PersianButton submitButton;
    private LinearLayout optionsContainer;
    private LinearLayout imageChooser;
    private PersianTextView imageChooserTitle;
    private OptionItem selectedOption;
    /**
     * Filled only in submitRequest by merging each FileOptionGroup's map, so a key that two groups
     * share keeps the value from the later group, and entries from an earlier attempt stay in the
     * map.
     */
    private HashMap<String,File> files = new HashMap<>();
    /**
     * Replaced by renderGroups. Its order is the order in which each group id first appears in the
     * form, and that order also sets the order of the views and of the submitted content.
     */
    private List<OptionGroupItem> optionGroups = new ArrayList<>();
    /**
     * Starts as an empty form so that validateForm and submitRequest can read its flags before any
     * load. showNewForm sets those flags, and onFormLoaded swaps in the server's form.
     */
    private PriceRequestForm form = new PriceRequestForm();
    private LinearLayout formContainer;
    private CardView formTitleContainer;

    /**
     * Arguments go in a Bundle so they survive re-creation of the fragment. onCreate reads them back
     * under the same keys.
     */
    public static AskPriceCreateFragment newInstance(int categoryId, String title) {
        AskPriceCreateFragment fragment = new AskPriceCreateFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId",categoryId);
        args.putString("categoryTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing. Without any arguments, categoryId stays 0
            // as well, so onCreateView takes the loadForm path, because only -1 selects the
            // built-in form.
            categoryId = getArguments().getInt("categoryId");
            categoryTitle = getArguments().getString("categoryTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_create, container, false);
        activity.setPageTitle(String.format("%s %s",getString(R.string.ask_price),categoryTitle));
        bindViews();
        // -1 means there is no server form, so showNewForm builds a local one with just a file
        // group.
        if (categoryId != -1) {
            loadForm();
        } else {
            showNewForm();
        }
        return rootView;
    }

    private void submitRequest() {
        if (!validateForm()) {
            return;
        }

        //Check login
        if (!AddressRepository.isLoggedIn(context)) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (AddressRepository.isLoggedIn(context)) {
                        submitRequest();
                    }
                }

                @Override
                public void onError(@NonNull String errorMessage) {
                }
            };

            //Pop up dialog
            if (getFragmentManager() != null) {
                LoginRegisterDialog dialog = new LoginRegisterDialog();
                dialog.setListener(callback);
                dialog.show(getFragmentManager(), "dialog_login");
            }
            return;
        }

        //Get files
        for (OptionGroupItem o : optionGroups) {
            if (o instanceof FileOptionGroup) {
                FileOptionGroup fileOptionGroup = (FileOptionGroup)o;
                files.putAll(fileOptionGroup.getFiles());
            }
        }

        //Build title and content
        String txtTitle = titleInput.getText() == null || titleInput.getText().toString().equals("") ? form.title : titleInput.getText().toString();
        String txtContent = contentInput.getText() == null ? "" : contentInput.getText().toString();
        StringBuilder stringBuilder = new StringBuilder();
        // The content is each group's getContent() joined in group order, then a "<br><hr>"
        // separator, then the free text. For example, groups giving "A" and "B" with the text "hi"
        // produce "AB<br><hr>hi".
        for (OptionGroupItem o : optionGroups) {
            stringBuilder.append(o.getContent());
        }
        String content = stringBuilder.append("<br><hr>").append(txtContent).toString();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onAskPriceSubmitted(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                // The callback can arrive after the fragment is detached, so the views and
                // getString are only touched while it is added.
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    submitButton.setText(getString(R.string.ask_price_request));
                    submitButton.setOnClickListener(AskPriceCreateFragment.this);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        AskPrice.submit(txtTitle, content, categoryTitle, files, context, callback);
        // Removing the listener keeps a second tap from sending twice. onAskPriceSubmitted
        // restores both the text and the listener, as onError does when the request fails.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void onOptionSelected(int optionId, boolean selected, Object value) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_ask_price_create_btn_submit) {
            submitRequest();
        }
    }

    private boolean validateForm() {
        String txtTitle = titleInput.getText() != null ? titleInput.getText().toString() : "";
        String txtContent = contentInput.getText() != null ? contentInput.getText().toString() : "" ;

        // The title is required only when the form shows it. contentRequired works the same way
        // for the body below.
        if (txtTitle.equalsIgnoreCase("") && !form.titleHidden)
        {
            UiUtils.showMessage(context,getString(R.string.error_no_title));
            return false;
        }

        // Stops at the first group that reports itself invalid. This method shows no message for
        // that case, unlike the title and content checks.
        for (OptionGroupItem o : optionGroups) {
            if (!o.isValid()) {
                return false;
            }
        }

        if (txtContent.equalsIgnoreCase("") && form.contentRequired) {
            UiUtils.showMessage(context,getString(R.string.error_no_content));
            return false;
        }

        return true;
    }

    private void renderGroups(List<OptionGroupInfo> groups) {
        // An empty list returns early, so optionGroups keeps its previous contents and no views
        // are added.
        if (groups.size() == 0) return;
        optionGroups = new ArrayList<>();

        for (OptionGroupInfo group : groups) {
            // Options that share a group id are merged into one OptionGroupItem by addToGroup.
            addToGroup(optionGroups, group.getGroupId(), group);
        }

        for (OptionGroupItem o : optionGroups) {
            // Views are appended to optionsContainer, and nothing already in the container is
            // removed first.
            optionsContainer.addView(o.getView());
        }
    }

    @Override
    public void onOptionValueChanged(int optionId, int value) {
    }

    @Override
    public void onFileOptionSelected(OptionItem option) {
        // Remembers which option the next picked image belongs to. attachImage and pickImages read
        // it later, after the chooser result comes back.
        selectedOption = option;
        imageChooser.setVisibility(View.VISIBLE);
        String title = String.format("%s : %s", getString(R.string.choose_file_for), option != null ? option.getTitle() : "");
        imageChooserTitle.setText(title);
    }

    private void takePhoto() {
        imageChooser.setVisibility(View.GONE);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Results that arrive while isAdded() is false are dropped without attaching anything.
                if (!isAdded()) return;
                // The camera result carries a Uri in response.data, and it is attached to the
                // option remembered in selectedOption.
                if (response.success) {
                    Uri uri = (Uri) response.data;
                    attachImage(uri);
                }
            }

            @Override
            public void onError(@NonNull String errorMessage) {

            }
        };
        activity.setPickCallback(callback);
        activity.openCamera();
    }

    private void pickImages() {
        imageChooser.setVisibility(View.GONE);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) return;
                if (response.success) {
                    Intent mainIntent = (Intent)response.data;
                    // A multi-select result puts its items in ClipData, and each one is attached
                    // in turn. Otherwise the single result is in getData(), and with neither,
                    // nothing is attached.
                    if (mainIntent.getClipData() != null) {
                        int imageCount = mainIntent.getClipData().getItemCount();
                        for (int i = 0; i < imageCount; i++) {
                            Uri uri = mainIntent.getClipData().getItemAt(i).getUri();
                            attachImage(uri);
                        }
                    } else if (mainIntent.getData() != null) {
                        attachImage(mainIntent.getData());
                    }
                }
            }

            @Override
            public void onError(@NonNull String errorMessage) {

            }
        };

        activity.setPickCallback(callback);

        // Option type 6 opens the single-image gallery and type 8 the multi-image gallery. For any
        // other type the pick callback is still registered, but no picker opens.
        if (selectedOption.getType() == 6) {
            activity.openGallery();
        } else if (selectedOption.getType() == 8) {
            activity.openMultiGallery();
        }
    }

    /**
     * The first item seen for a group id decides the group's type through OptionGroupFactory, and
     * later items with that id are added to the same group whatever their own type. If the factory
     * returns null, the item is dropped and no group is stored, so the next item with that id
     * tries the factory again.
     */
    private void addToGroup(List<OptionGroupItem> groups, int groupKey, OptionGroupInfo item) {
        for (OptionGroupItem group : groups) {
            if (group.getGroupId() == groupKey) {
                group.addOption(item);
                return;
            }
        }

        OptionGroupItem group = OptionGroupFactory.create(item.getType(), this);
        if (group == null) return;
        group.addOption(item);
        group.setGroupInfo(item);
        groups.add(group);
    }

    private void loadForm() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onFormLoaded(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        // The loader is hidden again by onFormLoaded or by onError.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        PriceRequestForm.load(categoryId, getContext(), callback);
    }

    private OptionGroupItem findGroupById(List<OptionGroupItem> groups, int groupKey) {
        for (OptionGroupItem group : groups) {
            if (group.getGroupId() == groupKey) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the first group holding an option with this id. Groups whose getOption() is null are
     * skipped, and null is returned when no group matches.
     */
    private OptionGroupItem findGroupByOptionId(List<OptionGroupItem> groups, int optionId) {
        OptionGroupItem result = null;
        for (OptionGroupItem group : groups) {
            if (group.getOption() != null)
            for (OptionItem item : group.getOption()) {
                if (item.getId() == optionId) {
                    return group;
                }
            }
        }
        return result;
    }

    private void onFormLoaded(ApiResponse response) {
        if (!isAdded()) return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // On failure the loader is hidden, but the form container is not made visible and no
        // groups are rendered.
        if (!response.success) {
            return;
        }

        form = (PriceRequestForm) response.data;

        if (form == null) return;

        formContainer.setVisibility(View.VISIBLE);
        if (form.titleHidden) {
            formTitleContainer.setVisibility(View.GONE);
        }
        // Groups are rendered from the loaded form, so each one is built with the listener set to
        // this fragment.
        renderGroups(form.groups);
    }

    private void onAskPriceSubmitted(ApiResponse response) {
        if (!isAdded()) return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.ask_price_request));
        // The button is restored before the success check, so it works again both after rejected
        // input and after success.
        submitButton.setOnClickListener(this);

        // A failed submission shows each server error as its own message and keeps the user on the
        // screen with the input unchanged.
        if (!response.success) {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    UiUtils.showMessage(context, error);
                }
            }
            return;
        }

        UiUtils.showMessage(context,getString(R.string.alert_ask_price_submit_success));
        // On success the screen is left through the activity's back handling.
        activity.onBackPressed();
    }

    private void bindViews() {
        submitButton = rootView.findViewById(R.id.frg_ask_price_create_btn_submit);
        titleInput = rootView.findViewById(R.id.frg_ask_price_create_txt_tile);
        contentInput = rootView.findViewById(R.id.frg_ask_price_create_txt_content);
        optionsContainer = rootView.findViewById(R.id.frg_special_ll_container_options);
        imageChooser = rootView.findViewById(R.id.imageChooser);
        LinearLayout galleryButton = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout cameraButton = rootView.findViewById(R.id.chooseFromCamera);
        ImageView close = rootView.findViewById(R.id.closeChooser);
        imageChooserTitle = rootView.findViewById(R.id.imageChooserTitle);
        formContainer = rootView.findViewById(R.id.formContainer);
        formTitleContainer = rootView.findViewById(R.id.formTitleContainer);

        submitButton.setOnClickListener(this);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImages();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChooser.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the image through ImageReader. An unreadable Uri shows an error and attaches nothing.
     * The image is stored only when the group of selectedOption is a FileOptionGroup, keyed by
     * that option's id; any other group, or no matching group, drops it.
     */
    private void attachImage(Uri uri) {
        ImageReader imageReader = new ImageReader(getContext());
        ImageData imageData = imageReader.read(uri, false);

        if (imageData == null) {
            UiUtils.showMessage(getContext(), getString(R.string.errorReadImages));
            return;
        }

        OptionGroupItem group = findGroupById(optionGroups, selectedOption.getGroupId());
        if (group == null) return;
        AttachedImage image = new AttachedImage(uri, imageData.name, imageData.file, imageData.type);

        if (group instanceof FileOptionGroup) {
            FileOptionGroup fileOptionGroup = (FileOptionGroup) group;
            fileOptionGroup.setImage(selectedOption.getId(), image);
        }
    }

    /**
     * Mirrors what a loaded form provides: the title is shown and content is required. The only
     * group is a file group with id -1 and type 8, which renderGroups turns into a view through
     * the factory.
     */
    private void showNewForm() {
        formContainer.setVisibility(View.VISIBLE);
        form.titleHidden = false;
        form.contentRequired = true;

        //Add file upload
        List<OptionGroupInfo> groups = new ArrayList<OptionGroupInfo>();
        OptionGroupInfo otherFileGroup = new OptionGroupInfo();
        otherFileGroup.setGroupId(-1);
        otherFileGroup.setType(8);
        otherFileGroup.setDescription(getString(R.string.send_files_string));
        otherFileGroup.setTitle(getString(R.string.files_string));
        groups.add(otherFileGroup);

        renderGroups(groups);
    }

    @Override
    public void onOptionTextSubmitted(int optionId, String name, String fileName) {
        // Finds the group by option id rather than by group id, because this callback only carries
        // the option. The name is stored as that option's file name, and the fileName argument is
        // not used.
        OptionGroupItem group = findGroupByOptionId(optionGroups, optionId);
        if (group != null) {
            FileOptionGroup fileOptionGroup = (FileOptionGroup) group;
            fileOptionGroup.setFileName(optionId, name);
        }
    }
}
