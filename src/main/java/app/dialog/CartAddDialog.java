package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.afiat.R;

/**
 * Confirmation dialog whose listener must be the object returned by getParentFragment(); attach throws otherwise.
 */
public class CartAddDialog extends DialogFragment implements View.OnClickListener {

    private CartAddListener listener;

    private View acceptButton;
    private View cancelButton;

    public CartAddDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof CartAddListener) {
            listener = (CartAddListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_cart_add_dialog, container, false);

        cancelButton=rootView.findViewById(R.id.cancelBtn);
        acceptButton=rootView.findViewById(R.id.acceptBtn);

        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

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

        // The buttons are found in onCreateView, hooked here, and unhooked in onDetach.
        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Accept only dismisses: the dismissal notifies the listener. Cancel calls dismiss() first and
        // notifies the listener afterwards.
        if(view.getId()==R.id.acceptBtn){
            dismiss();
        }

        if(view.getId()==R.id.cancelBtn){
            // dismiss the dialog and exit
            // (the listener is let go first, so the dismissal does not report onAccepted as well)
            CartAddListener cancelled = listener;
            listener = null;
            dismiss();
            cancelled.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal while a listener is still set also reports onAccepted, once the dismissal is
        // done (the listener may leave the page that holds this dialog). onDetach clears the
        // listener, which stops this call from then on.
        if(listener!=null){
            new Handler().post(listener::onAccepted);
        }


        super.onDismiss(dialog);
    }

    public interface CartAddListener {
        void onCancelled();
        void onAccepted();
    }
}
