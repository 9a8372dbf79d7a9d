/*
 * Asks the user to confirm removing one cart item, whose name arrives through newInstance.
 * onAttach takes the listener from getParentFragment() and onCreate reads the name. onCreateView
 * finds the buttons and the text view, and onViewCreated hooks the clicks and writes the question.
 * onDetach clears the listener and unhooks both buttons, so no click can reach a detached parent.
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

import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

/**
 * Asks whether to remove one cart item. Only the accept button reaches the listener; cancel just
 * calls dismiss().
 */
public class CartItemRemoveDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the item name and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String itemName;

    private CartItemRemoveListener listener;

    private View cancelButton;
    private View acceptButton;
    private PersianTextView deleteItemText;

    public CartItemRemoveDialog() {
    }

    /**
     * A null name is not rejected here; String.format later prints it as the word "null" inside
     * the question.
     */
    public static CartItemRemoveDialog newInstance(String param1) {
        CartItemRemoveDialog fragment = new CartItemRemoveDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any parent that does not implement CartItemRemoveListener, including an Activity-level
        // host with no parent fragment, makes attach throw.
        if (getParentFragment() instanceof CartItemRemoveListener) {
            listener = (CartItemRemoveListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_cart_item_remove_dialog, container, false);

        cancelButton=rootView.findViewById(R.id.cancelBtn);
        acceptButton=rootView.findViewById(R.id.acceptBtn);
        deleteItemText=rootView.findViewById(R.id.deleteItemTxt);


        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);

            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is cleared and both click handlers are removed together, so a click after
        // detach cannot call onConfirmed on a null listener.
        listener = null;

        acceptButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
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

        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        // The name goes between two fixed text parts, joined by single spaces. For example, the
        // name "Tea" becomes the first part, a space, "Tea", a space and then the second part.
        String bindedText=String.format("%s %s %s","\u0645\u062d\u0635\u0648\u0644 "
                ,itemName,"\u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f \u062d\u0630\u0641 \u0634\u0648\u062f\u061f");
        deleteItemText.setText(bindedText);
    }


    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.acceptBtn){
            // The listener is called before dismiss(), while the dialog is still attached and the
            // listener is still set.
            listener.onConfirmed();
            dismiss();
        }

        if(view.getId()==R.id.cancelBtn){
            // dismiss the dialog and exit
            dismiss();
        }
    }

    public interface CartItemRemoveListener {
        void onConfirmed();
    }
}
