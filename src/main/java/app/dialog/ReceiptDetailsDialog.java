package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    public static ReceiptDetailsDialog newInstance(Check check) {
        ReceiptDetailsDialog fragment = new ReceiptDetailsDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHECK, check);
        fragment.R2(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        bankText = (PersianTextView) rootView.findViewById(R.id.receiptBankTxt);
        typeText = (PersianTextView) rootView.findViewById(R.id.receiptTypeTxt);
        amountText = (PersianTextView) rootView.findViewById(R.id.receiptAmountTxt);
        dateText = (PersianTextView) rootView.findViewById(R.id.receiptDateTxt);
        numberText = (PersianTextView) rootView.findViewById(R.id.receiptNumberTxt);
        descriptionText = (PersianTextView) rootView.findViewById(R.id.receiptDescriptionTxt);
        imageText = (PersianTextView) rootView.findViewById(R.id.receiptImageTxt);
        imageHolder = (LinearLayout) rootView.findViewById(R.id.receiptImageHolder);
    }

    @Override
    public void J1(Bundle savedInstance) {
        super.J1(savedInstance);
        if (L0() != null) {
            receipt = (Check) L0().getSerializable(ARG_CHECK);
        }
    }

    @Nullable
    @Override
    public View N1(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_receipt_details, container, false);
        if (k3() != null && k3().getWindow() != null) {
            k3().getWindow().requestFeature(STYLE_NO_TITLE);
            k3().setCanceledOnTouchOutside(true);
            k3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void g2() {
        super.g2();
        Dialog dialog = k3();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void i2(@NonNull View view, @Nullable Bundle savedInstance) {
        super.i2(view, savedInstance);
        bindViews(view);
        bindReceiptData();
    }

    private void bindReceiptData() {
        bankText.setText(receipt.getBankName());
        typeText.setText(Check.formatType(receipt.getType()));
        amountText.setText(UiUtils.formatPrice(b(), receipt.getAmount(), true));
        dateText.setText(receipt.getDate());
        numberText.setText(receipt.getNumber());
        descriptionText.setText(receipt.getDescription());

        if (receipt.getImage() == null || receipt.getImage().equals("")) {
            imageHolder.setVisibility(View.GONE);
        } else {
            imageHolder.setVisibility(View.VISIBLE);
            imageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageFullScreenDialog imageViewDialog = new ImageFullScreenDialog();
                    imageViewDialog.setImageUrl("https://client.example/" + receipt.getImage());
                    imageViewDialog.s3(M0(), "dialog_image_full_screen");
                }
            });
        }
    }
}
