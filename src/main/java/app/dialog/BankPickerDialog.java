/*
 * Shows a payment summary and lets the user pick a bank from a spinner, then passes the picked
 * bank id to the parent fragment. onAttach takes the listener from getParentFragment(), and
 * onCreate reads up to three amount strings from the arguments. onCreateView inflates the layout,
 * and bindViews fills or hides the summary rows and hooks the payment button. requestBankModules
 * then asks BankModule.loadBanks for the list, and handleModulesResponse turns it into
 * SpinnerItems for the spinner. The button reads the spinner's current selection, so nothing can
 * be picked until the list has arrived.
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
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.List;

import adapter.BankAdapter;
import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.BankModule;
import app.product2.SpinnerItem;
import util.UiUtils;

public class BankPickerDialog extends DialogFragment {

    /**
     * Bundle keys for the three amounts: param1 is the total paid, param2 the user credit and
     * param3 the user payment, as read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private PersianTextView totalPaidText;
    private PersianTextView userCreditText;
    private PersianTextView userPaymentText;
    private PersianTextView totalPaymentTitleText;
    private PersianTextView currentCreditTitleText;
    private PersianTextView paymentAmountTitleText;

    private View firstDivider;
    private View secondDivider;

    private PersianButton onlinePaymentButton;

    private Spinner bankSpinner;

    /**
     * Set in onAttach and cleared in onDetach; the payment button checks it for null before use.
     */
    private BankSelectionListener listener;

    /**
     * Each stays null when its argument is missing, and bindViews then hides the matching row
     * instead of showing text.
     */
    private String totalPaid;
    private String userCredit;
    private String userPayment;

    public BankPickerDialog() {
    }

    /**
     * Only the success path reaches handleModulesResponse; onError has an empty body, so the
     * spinner is left without items and no message is shown.
     */
    private void requestBankModules(){
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleModulesResponse(response);
            }

            @Override
            public void onError(String message) {
            }
        };

        // This runs after bindViews in onCreateView, so bankSpinner is already set when
        // handleModulesResponse writes the adapter.
        BankModule.loadBanks(getContext(),callback);
    }

    /**
     * Any parameter may be null to hide its row; for example, newInstance("1000", null, "500")
     * shows the total paid and payment rows and hides the credit row along with its divider.
     */
    public static BankPickerDialog newInstance(String param1, String param2, String param3) {
        BankPickerDialog fragment = new BankPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleModulesResponse(ApiResponse response) {
        // If fragment is not attached, exit
        if(!isAdded()){
            return;
        }

        // On success, data is cast without a check, so the loader must put a List<BankModule>
        // there.
        if(response.success){
            List<BankModule> bankModules=(List<BankModule>) response.data;

            // A null or empty list returns before any adapter is set, so the spinner has no
            // selection and the payment button shows the "no gateway" message.
            if(bankModules==null || bankModules.size()==0){
                return;
            }

            List<SpinnerItem> spinnerItemList=new ArrayList<>();

            for(BankModule module: bankModules)
            {
                SpinnerItem item=new SpinnerItem();

                item.id = module.id;

                // A non-empty name wins; otherwise the bank's name is resolved from its code.
                if(module.name!=null && !module.name.equals("")) {
                    item.label = module.name;
                }else
                {
                    item.label = BankModule.getBankName(module.code,getContext());
                }

                spinnerItemList.add(item);
            }

            // The adapter is built from the labels gathered above and replaces any adapter already
            // on the spinner.
            BankAdapter adapter=new BankAdapter(getContext(),spinnerItemList);
            bankSpinner.setAdapter(adapter);

        }else{
            // errors

            if(response.errors!=null && response.errors.size()>0)
                for(String error: response.errors)
                {
                    // Each error string gets its own message. A failure with a null or empty error
                    // list shows nothing at all.
                    UiUtils.showMessage(getContext(),error);
                }
        }
    }

    /**
     * This must run on the freshly inflated view before requestBankModules, because both the click
     * handler and handleModulesResponse use the fields it sets.
     */
    private void bindViews(View view){
        bankSpinner=view.findViewById(R.id.bankModulesSpinner);

        onlinePaymentButton=view.findViewById(R.id.onlinePaymentBtn);

        totalPaidText=view.findViewById(R.id.totalPaidTxt);
        userCreditText=view.findViewById(R.id.userCreditTxt);
        userPaymentText=view.findViewById(R.id.userPaymentTxt);

        totalPaymentTitleText=view.findViewById(R.id.totalPaymentTitleTxt);
        currentCreditTitleText=view.findViewById(R.id.currentCreditTitleTxt);
        paymentAmountTitleText=view.findViewById(R.id.paymentAmountTitleTxt);

        firstDivider=view.findViewById(R.id.divider2);
        secondDivider=view.findViewById(R.id.divider3);

        // Nothing happens without a listener. With no item selected a message is shown and dismiss() is
        // not called; otherwise the selected id reaches the listener before dismiss() runs.
        onlinePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // getSelectedItem returns null while the spinner has no adapter or an empty
                    // one, which is the case the else branch handles.
                    SpinnerItem spinItem=(SpinnerItem) bankSpinner.getSelectedItem();
                    if(spinItem!=null){
                        int bankId=spinItem.id;

                        listener.onBankSelected(bankId);

                        dismiss();
                    }
                    else{
                        // A fixed message is shown and the dialog stays open, so the user can wait
                        // for the list and try again.
                        UiUtils.showMessage(getContext(),"\u062f\u0631\u06af\u0627\u0647 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.");
                    }
                }
            }
        });

        // Each missing value hides its text and title. Total paid also hides the first divider,
        // credit hides the second, and payment has no divider of its own.
        if(totalPaid!=null){
            totalPaidText.setText(totalPaid);
        }else{
            totalPaidText.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
            totalPaymentTitleText.setVisibility(View.GONE);
        }

        if(userCredit!=null){
            userCreditText.setText(userCredit);
        }else{
            userCreditText.setVisibility(View.GONE);
            currentCreditTitleText.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        }

        if(userPayment!=null){
            userPaymentText.setText(userPayment);
        }else{
            userPaymentText.setVisibility(View.GONE);
            paymentAmountTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the object returned by getParentFragment(); anything else makes attach throw.
        if (getParentFragment() instanceof BankSelectionListener) {
            listener = (BankSelectionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the dialog was built with the bare constructor; all three
        // amounts then stay null and every summary row is hidden.
        if (getArguments() != null) {
            totalPaid = getArguments().getString(ARG_PARAM1);
            userCredit = getArguments().getString(ARG_PARAM2);
            userPayment=getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bank_dialog, container, false);
        bindViews(rootView);
        requestBankModules();

        // requestFeature has to be called before the window's content is set, so it is done here
        // in onCreateView and not after the dialog is shown.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Once this is cleared, a late click on the payment button does nothing.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // This stretches the dialog window to the full width of the screen, and the content
            // decides its height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface BankSelectionListener {
        void onBankSelected(int bankId);
    }
}
