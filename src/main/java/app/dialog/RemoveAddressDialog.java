/*
 * Asks the user to confirm removing a named address and, on acceptance, tells the parent fragment
 * which address and list position to remove. The id, position and name travel in the arguments.
 * The parent fragment must implement AddressRemoveListener, which is checked when the dialog
 * attaches. Cancel simply closes the dialog, and detaching drops the listener and the button
 * handlers.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

public class RemoveAddressDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_ADDRESS_ID = "addressId";
    private static final String ARG_POSITION = "addressPosition";
    private static final String ARG_ADDRESS_NAME = "addressName";
    private AddressRemoveListener listener;
    private int addressId;
    private View cancelButton;
    private View acceptButton;
    private PersianTextView messageText;
    /**
     * Index of the address in the caller's list, passed back unchanged with the id so the caller
     * can update its list.
     */
    private int addressPosition;
    private String addressName;

    public static RemoveAddressDialog newInstance(int addressId, int addressPosition, String addressName) {
        RemoveAddressDialog fragment = new RemoveAddressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ADDRESS_ID, addressId);
        args.putInt(ARG_POSITION, addressPosition);
        args.putString(ARG_ADDRESS_NAME, addressName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the parent fragment, not the activity. This dialog must
        // therefore be shown through a fragment's child fragment manager; otherwise attaching
        // throws.
        if (!(getParentFragment() instanceof AddressRemoveListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (AddressRemoveListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            addressId = getArguments().getInt(ARG_ADDRESS_ID);
            addressPosition = getArguments().getInt(ARG_POSITION);
            addressName = getArguments().getString(ARG_ADDRESS_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remove_address_dialog, container, false);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        acceptButton = rootView.findViewById(R.id.acceptBtn);
        messageText = rootView.findViewById(R.id.deleteItemTxt);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The button handlers are cleared along with the listener, so no click can reach a
        // released listener.
        acceptButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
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
        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
		// The message places the address name between two fixed text parts.
		String message = String.format("%s %s %s", "ایا میخواهید آدرس", addressName, "از لیست آدرس ها حذف شود؟");
        messageText.setText(message);
    }


    @Override
    public void onClick(View view) {
        // The listener is notified before dismiss, while it is still attached; onDetach later sets
        // it to null.
        if (view.getId() == R.id.acceptBtn) {
            listener.onRemoveConfirmed(addressId, addressPosition);
            dismiss();
        }
        if (view.getId() == R.id.cancelBtn) {
            dismiss();
        }
    }

    /**
     * Implemented by the parent fragment, which receives the id and the list position given to
     * newInstance.
     */
    public interface AddressRemoveListener {
        void onRemoveConfirmed(int addressId, int addressPosition);
    }
}
