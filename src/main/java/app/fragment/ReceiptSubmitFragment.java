/*
 * Shows a form for submitting a payment receipt, made up of bank, payment type, amount, date,
 * number, description and an optional image. Once the view exists, the fields are bound, the bank
 * list is requested from BankRepository in the background, and the payment-type list is built in
 * place. Image picking is handed to the host activity: a pick callback is registered first and
 * then the host opens the camera or gallery, and a successful pick stores its Uri in
 * selectedImageUri. Submitting collects the fields into a Check, validates it, and sends it with
 * the loader shown and the button disabled until a callback restores them. Each asynchronous
 * callback checks isAdded before touching views, because a response can arrive after the fragment
 * has left its activity.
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
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;

import adapter.BankAdapter;

import callback.ResponseCallback;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import datepicker.DateCallback;
import datepicker.PersianDate;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

import model.ApiResponse;
import app.product2.BankModule;
import app.product2.BankRepository;
import app.product2.Check;
import app.product2.SpinnerItem;

import util.JsonUtils;
import util.UiUtils;

public class ReceiptSubmitFragment extends BaseFragment {

    private Spinner bankSpinner;
    private Spinner paymentTypeSpinner;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText numberText;
    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;
    private PersianText descriptionText;
    private Button submitButton;
    private LinearLayout imageChooser;
    private NestedScrollView receiptScrollView;

    /**
     * Null until a camera or gallery pick succeeds, and replaced by each later successful pick. It
     * goes into Check unchanged, so a receipt submitted without a pick carries null.
     */
    private Uri selectedImageUri;

    /**
     * The chooser is hidden first, and the callback is registered before the host opens the camera
     * so the result reaches this handler. Here the response data is the Uri itself.
     */
    private void openCamera() {
        imageChooser.setVisibility(View.GONE);

        hostActivity.setPickCallback(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                // A pick can complete after the fragment is detached, and showAttachedFile calls
                // getString, which needs an attached fragment.
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    showAttachedFile((Uri) response.data);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });

        hostActivity.openCamera();
    }

    /**
     * This follows the same order as openCamera, but the gallery response data is an Intent, and
     * its getData supplies the Uri.
     */
    private void openGallery() {
        imageChooser.setVisibility(View.GONE);

        hostActivity.setPickCallback(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    Intent data = (Intent) response.data;
                    showAttachedFile(data.getData());
                }
            }

            @Override
            public void onError(String msg) {

            }
        });

        hostActivity.openGallery();
    }

    /**
     * Both paths hide the loader and make receiptScrollView visible, the success path through
     * showBanks, so the form appears whether or not the bank list arrives.
     */
    private void loadBanks() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showBanks(response);
            }

            @Override
            public void onError(String msg) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    receiptScrollView.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(context, msg);
                }
            }
        };

        BankRepository.loadBanks(context, callback);
    }

    /**
     * The loader is hidden and the form shown before success is checked, so a failed or empty
     * result still reveals the form. On a null or empty list the method returns before any adapter
     * is set, so bankSpinner.getSelectedItem stays null and submitForm sends bank id 0.
     */
    private void showBanks(ApiResponse response) {
        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        this.receiptScrollView.setVisibility(View.VISIBLE);

        if (response.success) {
            // Each element supplies the id, name and code for one spinner row, and rows keep the
            // response order.
            List<BankRepository> ms = (List<BankRepository>) response.data;

            if (ms == null || ms.size() == 0) {
                return;
            }

            List<SpinnerItem> spinnerList = new ArrayList<>();

            for (BankRepository b : ms) {
                SpinnerItem sp = new SpinnerItem();

                sp.id = b.id;

                // Label uses the bank name, or BankModule.getBankName of the code when the name is
                // null or empty.
                sp.label = (b.name != null && !b.name.equals("")) ? b.name : BankModule.getBankName(b.code, context);

                spinnerList.add(sp);
            }

            BankAdapter adapt = new BankAdapter(context, spinnerList);
            bankSpinner.setAdapter(adapt);
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String msg : response.errors) {
                UiUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * This undoes what submitReceipt set up: the loader is hidden and the button gets its submit
     * label back and is re-enabled. On success it shows a confirmation, then leaves the screen
     * through the host's onBackPressed.
     */
    private void handleSubmitResult(ApiResponse response) {
        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        this.submitButton.setText(getString(R.string.submitReceiptString));
        this.submitButton.setEnabled(true);

        if (response.success) {
            UiUtils.showMessage(getContext(), getString(R.string.Receipt_successfully_submited));
            hostActivity.onBackPressed();
        } else if (response.errors != null && response.errors.size() > 0) {

            for (String msg : response.errors) {
                UiUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * Only an "attached" state and its text are shown, and the image itself is never displayed.
     * Calling it again replaces the stored Uri.
     */
    private void showAttachedFile(Uri uri) {
        this.selectedImageUri = uri;
        this.uploadStateHolder.setVisibility(View.VISIBLE);
        this.uploadStateText.setText(getString(R.string.fileAttached));
    }

    private void submitReceipt(Check receipt) {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleSubmitResult(response);
            }

            @Override
            public void onError(String msg) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    submitButton.setText(getString(R.string.submitReceiptString));
                    submitButton.setEnabled(true);
                    UiUtils.showMessage(context, msg);
                }
            }
        };

        // The button is disabled before sending so a second tap cannot send a duplicate while the
        // request is pending. Both callback paths re-enable it.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        this.submitButton.setText(getString(R.string.in_sending));
        this.submitButton.setEnabled(false);

        // The host hears of the request through onRequestSent only when submit returns true.
        if (receipt.submit(getContext(), callback)) {
            hostActivity.onRequestSent();
        }
    }

    /**
     * Three rows are built in this order: id 0 with the payment_type label, then
     * Check.TYPE_BANK_BILL and Check.TYPE_CARD_TO_CARD. A Spinner selects position 0 by default,
     * so a user who makes no choice submits payment type 0.
     */
    private void setupPaymentTypes() {
        List<SpinnerItem> mbList = new ArrayList<>();

        mbList.add(new SpinnerItem(0, getString(R.string.payment_type), getString(R.string.payment_type)));
        mbList.add(new SpinnerItem(Check.TYPE_BANK_BILL, getString(R.string.bank_bill_string), getString(R.string.bank_bill_string)));
        mbList.add(new SpinnerItem(Check.TYPE_CARD_TO_CARD, getString(R.string.card_to_card_string), getString(R.string.card_to_card_string)));

        BankAdapter adapt = new BankAdapter(context, mbList);
        paymentTypeSpinner.setAdapter(adapt);
    }

    /**
     * Every field used later is assigned here, so this must run before loadBanks and
     * setupPaymentTypes. The date button, uploader and chooser controls stay locals and are
     * reached only through their listeners.
     */
    private void bindViews(View view) {
        bankSpinner = view.findViewById(R.id.frg_receipt_spinner_banks);
        paymentTypeSpinner = view.findViewById(R.id.frg_receipt_spinner_paymentType);
        amountText = view.findViewById(R.id.receiptAmountExt);
        dateText = view.findViewById(R.id.receiptDateExt);
        numberText = view.findViewById(R.id.receiptNumber);

        Button dateBtn = view.findViewById(R.id.receiptDateBtn);
        RelativeLayout uploader = view.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = view.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = view.findViewById(R.id.receiptUploadStateTxt);

        descriptionText = view.findViewById(R.id.receiptDescriptionExt);
        submitButton = view.findViewById(R.id.receiptSubmitBtn);

        imageChooser = view.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = view.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = view.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = view.findViewById(R.id.closeChooser);

        receiptScrollView = view.findViewById(R.id.receiptHolder);

        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, with years from 1300 allowed. The chosen date
                // is written as year/month/day through %s, with no zero padding, so a one-digit
                // month or day stays one digit.
                PersianDatePickerDialog persianDatePicker = new PersianDatePickerDialog(context)
                        .setPositiveButtonString(getString(R.string.ok))
                        .setNegativeButton(getString(R.string.canceled))
                        .setTodayButton(getString(R.string.today))
                        .setTodayButtonVisible(true)
                        .setBackgroundColor(Color.WHITE)
                        .setMinYear(1300)
                        .setActionTextColor(Color.GRAY)
                        .setListener(new DateCallback() {
                            @Override
                            public void onDateSelected(PersianDate pdate) {
                                dateText.setText(String.format("%s/%s/%s", pdate.getYear(), pdate.getMonth(), pdate.getDay()));
                            }
                        });

                persianDatePicker.show();
            }
        });

        // This only reveals the chooser, and picking from the camera or gallery, or tapping close,
        // hides it again.
        uploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.VISIBLE);
            }
        });
        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Empty or null fields become 0 for the amount and an empty string for the text values, and
     * the amount text is converted by JsonUtils.parseInt.
     */
    private void submitForm() {
        // Stays 0 when the bank spinner has no selected item, as after an empty bank load.
        int bankId = 0;

        if (this.bankSpinner.getSelectedItem() != null) {
            SpinnerItem item = (SpinnerItem) this.bankSpinner.getSelectedItem();
            bankId = item.id;
        }

        // No null check is needed because setupPaymentTypes always gives this spinner three rows
        // before any tap can reach here. Unless the user changes it, the row with id 0 is
        // selected.
        SpinnerItem type = (SpinnerItem) this.paymentTypeSpinner.getSelectedItem();
        int paymentType = type.id;

        int amount = this.amountText.getText() != null ? JsonUtils.parseInt(this.amountText.getText().toString()) : 0;
        String date = this.dateText.getText() != null ? this.dateText.getText().toString() : "";
        String number = this.numberText.getText() != null ? this.numberText.getText().toString() : "";
        String description = this.descriptionText.getText() != null ? this.descriptionText.getText().toString() : "";

        Check r = new Check(paymentType, bankId, amount, date, number, description, this.selectedImageUri);

        // Nothing is sent and no loader is shown unless Check.isValid accepts the values.
        if (r.isValid(getContext())) {
            submitReceipt(r);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation and the page title happen here. Views are bound in onViewCreated, after
        // rootView has been returned.
        rootView = inflater.inflate(R.layout.fragment_frg_submit_recepits, container, false);
        hostActivity.setPageTitle(getString(R.string.receipt_submited));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields must be bound before the bank callback or setupPaymentTypes touch them.
        bindViews(view);

        loadBanks();
        setupPaymentTypes();
    }
}
