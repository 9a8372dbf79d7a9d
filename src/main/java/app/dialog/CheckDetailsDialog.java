/*
 * Shows the details of one Check that newInstance stores as a Serializable argument. onCreate
 * reads the Check back, and onViewCreated first binds the views and then fills them through
 * populateFields. When the check has an image path, a tap on the receipt row opens
 * ImageFullScreenDialog as a child of this dialog. The order matters: populateFields reads both
 * the view fields and the check, so it needs bindViews and onCreate to have run first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import app.product2.Check;
import util.UiUtils;

/**
 * Read-only view of one Check passed in the arguments. CheckDetailsListener declares no methods,
 * so the object returned by getParentFragment() only has to implement it.
 */
public class CheckDetailsDialog extends DialogFragment {

    /**
     * Bundle key for the serialized Check.
     */
    private static final String ARG_PARAM1 = "param1";

    private PersianTextView bankNameText;
    private PersianTextView bankBranchCodeText;
    private PersianTextView checkAmountText;
    private PersianTextView checkDateText;
    private PersianTextView checkOwnerText;
    private PersianTextView accountNumberText;
    private PersianTextView checkDescriptionText;
    private PersianTextView receiptImageText;
    private LinearLayout receiptImageHolder;

    /**
     * Set in onCreate from the arguments. It stays null when the dialog was created with the bare
     * constructor, and populateFields would then fail on its first getter.
     */
    private Check check;

    private CheckDetailsListener listener;

    public CheckDetailsDialog() {
    }

    /**
     * The plain text fields are copied as they come from the Check's getters. Only the amount is
     * formatted, and only the image decides a row's visibility.
     */
    private void populateFields(){
        bankNameText.setText(check.getBankName());
        bankBranchCodeText.setText(check.getBranchCode());
        // The amount goes through UiUtils.formatPrice with the current context instead of being
        // shown as raw text.
        checkAmountText.setText(UiUtils.formatPrice(getContext(),check.getAmount(),true));
        checkDateText.setText(check.getDate());
        checkOwnerText.setText(check.getOwner());
        accountNumberText.setText(check.getAccountNumber());
        checkDescriptionText.setText(check.getDescription());

        // The receipt row shows only for a non-null, non-empty image path. A click opens
        // ImageFullScreenDialog with that path appended to the server address.
        if(check.getImage()!=null && !check.getImage().equals("")){
            receiptImageHolder.setVisibility(View.VISIBLE);
            receiptImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // call dialog to retrieve image from server
                    ImageFullScreenDialog dialog=new ImageFullScreenDialog();
                    // The server_url string and the image path are joined with no separator, so
                    // one of them must supply the slash between host and path.
                    dialog.setImageUrl(getString(R.string.server_url) + check.getImage());
                    // Using the child fragment manager ties the image dialog to this dialog's
                    // lifecycle; the tag names it inside that manager.
                    dialog.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
        }else{
            receiptImageHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The Check goes into the Bundle through putSerializable, so it has to be Serializable for the
     * argument to survive the fragment being recreated.
     */
    public static CheckDetailsDialog newInstance(Check check) {
        CheckDetailsDialog fragment = new CheckDetailsDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, check);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only looks up views; filling them is left to populateFields, which must run after this.
     */
    private void bindViews(View view){
        bankNameText=view.findViewById(R.id.bankNameTxt);
        bankBranchCodeText=view.findViewById(R.id.bankBranchCodeTxt);
        checkAmountText=view.findViewById(R.id.checkAmontTxt);
        checkDateText=view.findViewById(R.id.checkDateTxt);
        checkOwnerText=view.findViewById(R.id.checkOwnerTxt);
        accountNumberText=view.findViewById(R.id.accountNumberTxt);
        checkDescriptionText=view.findViewById(R.id.checkDescriptionTxt);
        receiptImageText=view.findViewById(R.id.receiptImageTxt);
        receiptImageHolder=view.findViewById(R.id.receiptImageHolder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The empty listener interface acts only as a type check: a parent fragment that does not
        // implement it makes attach throw.
        if (getParentFragment() instanceof CheckDetailsListener) {
            listener = (CheckDetailsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            check = (Check) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_check_details, container, false);

        // Window features must be requested before the content is set, which is why this happens
        // in onCreateView.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);

            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow()!=null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here rather than in onCreateView, and populateFields must follow
        // immediately because it writes to those views.
        bindViews(view);

        populateFields();
    }


    public interface CheckDetailsListener {
    }
}
