/*
 * Displays one check or receipt's fields read-only; the Check is passed as a Serializable through
 * newInstance. onCreate restores the Check from the arguments, and onCreateView only inflates and
 * styles the window. onViewCreated then binds the views and fills them, so the data appears only
 * after the view hierarchy exists. When the receipt has an image path, tapping the image row opens
 * it full screen.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.product2.Check;
import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

public class ReceiptDetailsDialog extends DialogFragment {

    private static final String ARG_CHECK = "check";
    private Check receipt;
    private PersianTextView bankText;
    private PersianTextView typeText;
    private PersianTextView amountText;
    private PersianTextView dateText;
    private PersianTextView numberText;
    private PersianTextView descriptionText;
    private PersianTextView imageText;
    private LinearLayout imageHolder;

    /**
     * Stored as a Serializable argument so the same Check is available after the fragment is
     * recreated.
     */
    public static ReceiptDetailsDialog newInstance(Check check) {
        ReceiptDetailsDialog fragment = new ReceiptDetailsDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHECK, check);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        bankText = rootView.findViewById(R.id.receiptBankTxt);
        typeText = rootView.findViewById(R.id.receiptTypeTxt);
        amountText = rootView.findViewById(R.id.receiptAmountTxt);
        dateText = rootView.findViewById(R.id.receiptDateTxt);
        numberText = rootView.findViewById(R.id.receiptNumberTxt);
        descriptionText = rootView.findViewById(R.id.receiptDescriptionTxt);
        imageText = rootView.findViewById(R.id.receiptImageTxt);
        imageHolder = rootView.findViewById(R.id.receiptImageHolder);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            receipt = (Check) getArguments().getSerializable(ARG_CHECK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_receipt_details, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Binding and filling happen here, once the view returned by onCreateView is available.
        // bindReceiptData relies on every field having been found first.
        bindViews(view);
        bindReceiptData();
    }

    private void bindReceiptData() {
        bankText.setText(receipt.getBankName());
        // The type is turned into display text by Check.formatType, and the amount is formatted as
        // a price.
        typeText.setText(Check.formatType(receipt.getType()));
        amountText.setText(UiUtils.formatPrice(getContext(), receipt.getAmount(), true));
        dateText.setText(receipt.getDate());
        numberText.setText(receipt.getNumber());
        descriptionText.setText(receipt.getDescription());

        // A null or empty image path hides the whole image row, so no link is offered.
        if (receipt.getImage() == null || receipt.getImage().equals("")) {
            imageHolder.setVisibility(View.GONE);
        } else {
            imageHolder.setVisibility(View.VISIBLE);
            imageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageFullScreenDialog imageViewDialog = new ImageFullScreenDialog();
                    // The stored path is appended to the server_url string resource to form the
                    // full address. The image dialog is shown in the child fragment manager, so it
                    // belongs to this dialog.
                    imageViewDialog.setImageUrl(getString(R.string.server_url) + receipt.getImage());
                    imageViewDialog.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
        }
    }
}
