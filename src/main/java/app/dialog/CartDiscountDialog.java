/*
 * Shows a one-line discount notice built from the amount passed to newInstance, and closes when
 * tapped anywhere. The amount travels in the fragment arguments, is read back in onCreate and is
 * formatted into the text in onCreateView, so the same label is rebuilt if the system recreates
 * the dialog. onStart then widens the window to the screen width and clears its background.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

public class CartDiscountDialog extends DialogFragment {
    private static final String ARG_NAME = "discountName";
    private static final String ARG_AMOUNT = "discountAmount";
    private String discountName;
    private double discountAmount = 0;
    private PersianTextView discountText;

    /**
     * Values go into the arguments bundle rather than into fields, so they survive the fragment
     * being recreated from saved state.
     */
    public static CartDiscountDialog newInstance(String discountName, double discountAmount) {
        CartDiscountDialog fragment = new CartDiscountDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, discountName);
        args.putDouble(ARG_AMOUNT, discountAmount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onCreateView, after onCreate has filled discountAmount. The amount is narrowed to
     * float for formatPrice and followed by a fixed label word. A click listener on the root makes
     * a tap anywhere on the content dismiss the dialog.
     */
    private void bindViews(View rootView) {
        discountText = rootView.findViewById(R.id.discountTxt);
        String label = String.format("%s %s", UiUtils.formatPrice(getContext(), (float) discountAmount, true), "تخفیف");
        discountText.setText(label);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without arguments the amount keeps its default of zero, so the label shows a zero price.
        if (getArguments() != null) {
            discountName = getArguments().getString(ARG_NAME);
            discountAmount = getArguments().getDouble(ARG_AMOUNT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_discount_dialog, container, false);
        bindViews(rootView);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            // Requested here because a window feature must be set before the dialog receives its
            // content view, which happens after onCreateView returns.
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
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
            // A transparent window background means only the inflated layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
