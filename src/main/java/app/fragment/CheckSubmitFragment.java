/*
 * Shows a form for recording a cheque, lets the user attach a receipt image from the camera or
 * gallery, and submits the form as a Check. bindViews, run from onViewCreated, looks up every
 * field and wires the click handlers. The pickers return their result through a callback
 * registered on the host activity, which stores the image in receiptUri. collectAndSubmit reads
 * the form and receiptUri into a Check and sends it only when it validates. sendCheckRequest then
 * locks the button and shows the loader until handleSubmitResponse or onError unlocks them, and a
 * successful submit leaves the screen through the host's back handling.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import callback.ResponseCallback;
import datepicker.DateCallback;
import datepicker.PersianDate;
import model.ApiResponse;
import app.product2.Check;
import util.JsonUtils;
import util.UiUtils;

public class CheckSubmitFragment extends BaseFragment {

    private PersianText bankNameText;
    private PersianText branchCodeText;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText accountOwnerText;
    private PersianText accountNumberText;
    private PersianText receiptNumberText;
    private PersianText descriptionText;

    private PersianButton submitButton;

    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;

    private LinearLayout imageChooser;

    /**
     * Stays null until a pick succeeds and is passed to Check as it is, so a form submitted
     * without a picture carries null here. A later pick replaces the earlier one.
     */
    private Uri receiptUri;

    /**
     * Hides the chooser overlay, then registers its callback on the host before opening the
     * camera, so the callback is already in place when the picker returns.
     */
    private void openCameraPicker() {

        imageChooser.setVisibility(View.GONE);

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                // The result can arrive after the fragment has been detached, and its views must
                // not be updated then.
                if (!isAdded()) { return; }
                if (response.success) {
                    // The camera result carries the image Uri itself as its data, unlike the
                    // gallery result below.
                    Uri uri = (Uri) response.data;
                    setReceiptUri(uri);
                }
            }

            @Override
            public void onError(String message) {

            }
        };

        hostActivity.setPickCallback(callback);

        hostActivity.openCamera();
    }

    /**
     * Works like openCameraPicker, except that the gallery result is a whole Intent.
     */
    private void openGalleryPicker() {

        imageChooser.setVisibility(View.GONE);

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {

                if (!isAdded()) { return; }

                if (response.success) {
                    // The gallery result data is the returned Intent, and the picked image's Uri
                    // is read from it.
                    Intent data = (Intent) response.data;
                    Uri selectedImage = data.getData();
                    setReceiptUri(selectedImage);
                }
            }

            @Override
            public void onError(String message) {

            }
        };

        hostActivity.setPickCallback(callback);

        hostActivity.openGallery();
    }

    /**
     * Always hides the loader and re-enables the button with its normal label, so the form can be
     * sent again after a refusal. On success it shows a confirmation and leaves the screen. On
     * failure it shows each server error as its own message.
     */
    private void handleSubmitResponse(ApiResponse response) {

        if (!isAdded()) { return; }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitCheckString));
        submitButton.setEnabled(true);

        if (response.success) {

            String message = getString(R.string.check_successfully_submited);
            UiUtils.showMessage(getContext(), message);
            hostActivity.onBackPressed();

        } else {
            // A failed response with a null or empty error list shows nothing, and the user only
            // sees the button come back.
            if (response.errors != null && response.errors.size() > 0) {
                for (String m : response.errors) {
                    UiUtils.showMessage(getContext(), m);
                }
            }
        }
    }

    /**
     * Stores the Uri that collectAndSubmit later reads, and shows the attached-file state. There
     * is no way to detach a file, only to replace it with another pick.
     */
    private void setReceiptUri(Uri uri) {
        receiptUri = uri;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(R.string.file_attached_successfully);
    }

    private void sendCheckRequest(Check check) {

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) { handleSubmitResponse(response);}

            @Override
            public void onError(String message) {
                // Performs the same unlocking as handleSubmitResponse, then shows the transport
                // error text, but only while the fragment is still attached.
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    submitButton.setText(getString(R.string.submitCheckString));
                    submitButton.setEnabled(true);
                    UiUtils.showMessage(getContext(), message);
                }
            }
        };

        // The label and loader change before submit is called, and handleSubmitResponse or onError
        // restores them.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setEnabled(false);
        UiUtils.showLoader(rootView, R.id.component_loader_container);

        // The host's onRequestSent is notified only when submit reports true.
        if (check.submit(getContext(), responseCallback)) {
            hostActivity.onRequestSent();
        }
    }

    /**
     * Must run before any handler touches the fields, because they are only assigned here. It is
     * called from onViewCreated with the inflated root.
     */
    private void bindViews(View rootView) {

        bankNameText = (PersianText) rootView.findViewById(R.id.checkBankNameExt);
        branchCodeText = (PersianText) rootView.findViewById(R.id.checkBranchCodeExt);
        amountText = (PersianText) rootView.findViewById(R.id.checkAmountExt);
        Button checkDateBtn = (PersianButton) rootView.findViewById(R.id.checkDateBtn);
        dateText = (PersianText) rootView.findViewById(R.id.checkDateExt);
        accountOwnerText = (PersianText) rootView.findViewById(R.id.checkAccountOwner);
        accountNumberText = (PersianText) rootView.findViewById(R.id.accountNumberExt);
        receiptNumberText = (PersianText) rootView.findViewById(R.id.receiptNumberExt);
        RelativeLayout receiptPicBtn = (RelativeLayout) rootView.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = (RelativeLayout) rootView.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = (PersianTextView) rootView.findViewById(R.id.checkUploadStateTxt);
        descriptionText = (PersianText) rootView.findViewById(R.id.checkDescriptionExt);

        submitButton = (PersianButton) rootView.findViewById(R.id.checkSubmitBtn);
        imageChooser = (LinearLayout) rootView.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = (LinearLayout) rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = (LinearLayout) rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = (ImageView) rootView.findViewById(R.id.closeChooser);

        checkDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Uses the fragment's context field. The picker rejects years below 1300.
                new PersianDatePickerDialog(context)
                        .setPositiveButtonString(getString(R.string.ok))
                        .setNegativeButton(getString(R.string.canceled))
                        .setTodayButton(getString(R.string.today))
                        .setTodayButtonVisible(true)
                        .setBackgroundColor(Color.WHITE)
                        .setMinYear(1300)
                        .setActionTextColor(Color.GRAY)
                        .setListener(new DateCallback() {
                            @Override
                            public void onDateSelected(PersianDate persianDate) {
                                // The parts are joined with slashes and no zero padding, so month
                                // 3 and day 7 give a value ending in "/3/7". That text is later
                                // read back by collectAndSubmit.
                                dateText.setText(String.format("%s/%s/%s", persianDate.getYear(), persianDate.getMonth(), persianDate.getDay()));
                            }
                        }).show();
            }
        });

        receiptPicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only opens the overlay. Choosing camera or gallery, or the close icon, hides it
                // again.
                imageChooser.setVisibility(View.VISIBLE);
            }
        });

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openCameraPicker();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openGalleryPicker();
            }
        });

        closeChooser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                imageChooser.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                collectAndSubmit();
            }
        });
    }

    /**
     * Reads every field, turning null text into an empty string, and null amount text into 0. The
     * resulting Check is sent only if isValid passes. Otherwise nothing is sent and the button
     * stays usable.
     */
    private void collectAndSubmit() {

        int amount = 0;

        if ( amountText.getText() != null )
            amount = JsonUtils.parseInt(amountText.getText().toString());

        String bankName = "";
        if ( bankNameText.getText() != null )
            bankName = bankNameText.getText().toString();

        String date = "";
        if ( dateText.getText() != null )
            date = dateText.getText().toString();

        String branchCode = "";
        if ( branchCodeText.getText() != null )
            branchCode = branchCodeText.getText().toString();

        String owner = "";
        if ( accountOwnerText.getText() != null )
            owner = accountOwnerText.getText().toString();

        String accountNumber = "";
        if ( accountNumberText.getText() != null )
            accountNumber = accountNumberText.getText().toString();

        String receiptNumber = "";
        if ( receiptNumberText.getText() != null )
            receiptNumber = receiptNumberText.getText().toString();

        String description = "";
        if ( descriptionText.getText() != null )
            description = descriptionText.getText().toString();

        // The arguments must keep the Check constructor's order: amount, bank, date, branch,
        // owner, account number, receipt number, description, then the receipt Uri.
        Check requestCheck = new Check(Check.TYPE_CHEQUE, amount, bankName, date, branchCode, owner, accountNumber, receiptNumber, description, receiptUri);

        if (requestCheck.isValid(getContext())) {
            sendCheckRequest(requestCheck);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_submit_check, container, false);
        // The inflated view is kept in rootView because the loader helpers look up the loader
        // container inside it.
        return rootView = view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page title is set before bindViews wires the form.
        hostActivity.setPageTitle(getString(R.string.submit_check));
        bindViews(view);
    }

}
