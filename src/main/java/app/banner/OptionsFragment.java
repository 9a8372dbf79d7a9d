/*
 * Builds option-group views from the OptionGroup list in its arguments and keeps them in step with
 * file uploads and removals done through ProductApi. newInstance stores the options and product
 * id, onCreate restores them, and onViewCreated builds the groups into optionContainer. Choosing a
 * file option records it in selectedOptionItem and opens the host's chooser. Each chosen Uri goes
 * to uploadImage, which attaches the file to its group and sends it; handleUploadResult then marks
 * the option uploaded or resets it. Server answers carry option ids, so results find their group
 * through findGroupByOptionId, while uploads find it by group id.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupItem;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseFragment;
import image.ImageReader;
import model.ApiResponse;
import app.product2.AttachedImage;
import app.product2.OptionGroup;
import model.ProductApi;
import app.product2.UploadedFile;
import network.ImageData;
import callback.ResponseCallback;
import app.product.FormStep;
import util.UiUtils;

/**
 * Step of the order form that shows one option group per OptionGroup, uploads files picked for
 * file options, and hands the selected items to the OptionsListener on submit.
 */
public class OptionsFragment extends BaseFragment implements
        OptionGroupListener,
        FormStep {

    /**
     * Starts empty, so buildOptionGroups returns at once when no arguments were given.
     */
    private List<OptionGroup> options = new ArrayList<>();
    private OptionsListener listener;
    private LinearLayout optionContainer;
    private int productId;
    /**
     * Null until buildOptionGroups runs with a non-empty list; isValid treats null as valid, and
     * submit treats it as nothing to send.
     */
    private ArrayList<OptionGroupItem> optionGroups;
    /**
     * The file option whose chooser is open; uploadImage reads its group id and id for each picked
     * file.
     */
    private OptionItem selectedOptionItem;

    /**
     * Arguments are read back in onCreate under the same "options" and "product_id" keys. The list is
     * cast to ArrayList, so callers must pass one.
     */
    public static OptionsFragment newInstance(int productId, List<OptionGroup> options) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("options", (ArrayList) options);
        args.putInt("product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the answer to removeOptionFile. Only success with data Boolean true resets the
     * option, using result.message as its text, and shows a toast. Any other answer, or an option
     * id matching no group, stays silent.
     */
    private void handleRemoveResult(ApiResponse result) {
        if (!isAdded()) return;

        if (result.success && (Boolean) result.data) {
            // result.optionId is matched against option item ids, not group ids.
            OptionGroupItem group = findGroupByOptionId(optionGroups, result.optionId);
            if (group != null) {
                ((FileOptionGroup) group).resetOption(result.optionId, result.message);
                UiUtils.showToast(getContext(), getString(R.string.succssfully_removed));
            }
        }

    }

    /**
     * With no groups built (null) the step counts as valid; otherwise every group must report
     * isValid, and one unfilled group makes the whole step invalid.
     */
    @Override
    public boolean isValid() {
        boolean requiredFilled = true;
        if (optionGroups == null) return true;
        // The loop does not stop at the first failure, so isValid runs on every group.
        for (int i = 0; i < optionGroups.size(); i++) {
            if (!optionGroups.get(i).isValid()) {
                requiredFilled = false;
            }
        }
        return requiredFilled;
    }

    private void bindViews() {
        optionContainer = rootView.findViewById(R.id.optionContainer);
        buildOptionGroups(options);
    }

    /**
     * An empty list returns before clearing, so existing views stay. Otherwise the container and
     * optionGroups are rebuilt from scratch.
     */
    private void buildOptionGroups(List<OptionGroup> options) {
        if (options.size() == 0) return;

        optionContainer.removeAllViews();
        optionGroups = new ArrayList<>();

        for (OptionGroup option : options) {
            // The factory picks the group type from option.type. A null result skips that group
            // entirely, so it is never shown, validated or submitted.
            OptionGroupItem optionGroup = OptionGroupFactory.create(option.type, this);
            if (optionGroup != null) {
                for (int i = 0; i < option.options.size(); i++) {
                    optionGroup.addOption(option.options.get(i));
                    // The first item also supplies the group's header info; a group with no items
                    // gets neither options nor info.
                    if (i == 0) {
                        optionGroup.setGroupInfo(option.options.get(i));
                    }
                }
                optionGroups.add(optionGroup);
            }
        }

        // Views are added only after every group is built, in the order of the options list.
        for (OptionGroupItem optionGroup : optionGroups) {
            optionContainer.addView(optionGroup.getView());
        }

    }

    /**
     * getParentFragment() must implement OptionsListener; otherwise this throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OptionsListener) {
            listener = (OptionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            options = getArguments().getParcelableArrayList("options");
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_options, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Linear search through every group's items: the first group holding the id wins, and null is
     * returned if none does.
     */
    private OptionGroupItem findGroupByOptionId(List<OptionGroupItem> listGroups, int optionId) {
        for (OptionGroupItem group : listGroups) {
            if (group.getOption() != null) {
                for (OptionItem option : group.getOption()) {
                    if (option.getId() == optionId) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Used by uploadImage with the selected item's group id; null if no built group has it.
     */
    private OptionGroupItem findGroupById(List<OptionGroupItem> listGroups, int groupId) {
        for (OptionGroupItem group : listGroups) {
            if (group.getGroupId() == groupId) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void onOptionValueChanged(int groupId, int value) {

    }

    @Override
    public void onFileOptionSelected(OptionItem option) {
        // Stored before the chooser opens, because the chooser callback has no other reference to
        // the option.
        selectedOptionItem = option;

        // A Uri result uploads one image. An Intent uploads each ClipData item, or else its single
        // data Uri. Each file goes through uploadImage on its own, and failures or empty Intents
        // do nothing.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result.success) {
                    if (result.data instanceof Uri) {
                        Uri imageUri = (Uri) result.data;
                        uploadImage(imageUri);

                    } else {
                        Intent imageData = (Intent) result.data;
                        if (imageData.getClipData() != null) {
                            int count = imageData.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri imageUri = imageData.getClipData().getItemAt(i).getUri();
                                uploadImage(imageUri);
                            }
                        } else if (imageData.getData() != null) {
                            uploadImage(imageData.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        };

        // The first argument is true only for options of type 8; the chooser is titled with the
        // option's title.
        host.showImageChooser(option.getType() == 8, callback, option.getTitle());
    }

    @Override
    public void onOptionTextSubmitted(int groupId, String code, String fileType) {
        // Sends ProductApi.removeOptionFile for this group's file, named by code and fileType. The
        // answer goes to handleRemoveResult, and transfer errors show as messages only while the
        // fragment is attached.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                handleRemoveResult(result);
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    UiUtils.showMessage(getContext(), error);
                }

            }
        };
        ProductApi.removeOptionFile(productId, groupId, code, fileType, activity, callback);
    }

    @Override
    public void submit() {
        // Selected items are gathered group by group in display order. With no groups, nothing is
        // sent and the listener is not called.
        List<OptionItem> selectedOptions = new ArrayList<>();
        if (optionGroups == null) return;

        for (int i = 0; i < optionGroups.size(); i++) {
            selectedOptions.addAll(optionGroups.get(i).getSelectedOption());
        }
        if (listener != null) {
            listener.onOptionsSelected(selectedOptions);
        }
    }

    @Override
    public void onOptionSelected(int code, boolean success, Object data) {

    }

    /**
     * Reads the file, attaches it to the selected option's group so it shows at once, then uploads
     * it under the option's id. A failed read shows a toast and stops, and a missing group stops
     * silently before any request. Only a FileOptionGroup gets the attachment, but the upload is
     * sent for any group that is found.
     */
    private void uploadImage(Uri imageUri) {
        ImageReader reader = new ImageReader(getContext());
        ImageData imageData = reader.read(imageUri, false);

        if (imageData == null) {
            UiUtils.showToast(getContext(), getString(R.string.errorReadImages));
            return;
        }

        OptionGroupItem group = findGroupById(optionGroups, selectedOptionItem.getGroupId());
        if (group == null) return;

        AttachedImage image = new AttachedImage(imageUri, imageData.name);
        if (group instanceof FileOptionGroup) {
            ((FileOptionGroup) group).setAttachedFile(selectedOptionItem.getId(), image);
        }

        // Captured so the error callback names this option even if selectedOptionItem changes
        // while the request runs.
        final int optionId = selectedOptionItem.getId();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                handleUploadResult(result);
            }

            @Override
            public void onError(String error) {
                // A failed transfer takes the failure path of a refused upload: the file leaves
                // its group and the message shows.
                ApiResponse failed = new ApiResponse();
                failed.optionId = optionId;
                // The file name becomes the message that handleUploadResult passes to resetOption.
                failed.message = image.getName();
                failed.errors.add(error);
                handleUploadResult(failed);

            }
        };
        ProductApi.uploadOptionFile(productId, selectedOptionItem.getId(), image.getName(), imageData,
                activity, callback);
    }

    /**
     * Each result is matched to its group by result.optionId. Success with an UploadedFile sets
     * the option's upload result with the file path and shows a toast. Success with null data
     * resets the option to result.message. Failure resets it and shows each error. Once the
     * fragment is detached, the early return skips all UI work.
     */
    private void handleUploadResult(ApiResponse result) {
        if (!isAdded()) return;

        if (result.success) {
            UploadedFile file = (UploadedFile) result.data;
            if (file == null) {
                OptionGroupItem group = findGroupByOptionId(optionGroups, result.optionId);
                if (group != null) {
                    ((FileOptionGroup) group).resetOption(result.optionId, result.message);
                }
            } else {
                OptionGroupItem group = findGroupByOptionId(optionGroups, result.optionId);
                if (group != null) {
                    ((FileOptionGroup) group).setUploadResult(result.optionId, result.message, 2, file.path);
                    UiUtils.showToast(getContext(), getString(R.string.successfullyUploaded));

                }
            }
        } else {
            OptionGroupItem group = findGroupByOptionId(optionGroups, result.optionId);
            if (group != null) {
                ((FileOptionGroup) group).resetOption(result.optionId, result.message);
            }
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    UiUtils.showMessage(getContext(), error);
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment and checked in onAttach; receives the combined selection
     * from submit.
     */
    public interface OptionsListener {
        void onOptionsSelected(List<OptionItem> selectedOptions);
    }
}
