package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

public class RemoveAddressDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_ORDER_ID = "addressId";
    private static final String ARG_POSITION = "addressPosition";
    private static final String ARG_ADDRESS_NAME = "addressName";
    private AddressRemoveListener listener;
    private int addressId;
    private View cancelButton;
    private View acceptButton;
    private PersianTextView messageText;
    private int addressPosition;
    private String addressName;

    public static RemoveAddressDialog newInstance(int addressId, int addressPosition, String addressName) {
        RemoveAddressDialog fragment = new RemoveAddressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ORDER_ID, addressId);
        args.putInt(ARG_POSITION, addressPosition);
        args.putString(ARG_ADDRESS_NAME, addressName);
        fragment.R2(args);
        return fragment;
    }

    @Override
    public void G1(Context context) {
        super.G1(context);
        if (!(Z0() instanceof AddressRemoveListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (AddressRemoveListener) Z0();
    }

    @Override
    public void J1(Bundle savedInstance) {
        super.J1(savedInstance);
        if (L0() != null) {
            addressId = L0().getInt(ARG_ORDER_ID);
            addressPosition = L0().getInt(ARG_POSITION);
            addressName = L0().getString(ARG_ADDRESS_NAME);
        }
    }

    @Nullable
    @Override
    public View N1(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remove_address_dialog, container, false);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        acceptButton = rootView.findViewById(R.id.acceptBtn);
        messageText = (PersianTextView) rootView.findViewById(R.id.deleteItemTxt);
        if (k3() != null && k3().getWindow() != null) {
            k3().setCanceledOnTouchOutside(true);
            k3().getWindow().requestFeature(STYLE_NO_TITLE);
            k3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void R1() {
        super.R1();
        listener = null;
        acceptButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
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
        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
		String message = String.format("%s %s %s", "ایا میخواهید آدرس", addressName, "از لیست آدرس ها حذف شود؟");
        messageText.setText(message);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.acceptBtn) {
            listener.onRemoveConfirmed(addressId, addressPosition);
            i3();
        }
        if (view.getId() == R.id.cancelBtn) {
            i3();
        }
    }

    public interface AddressRemoveListener {
        void onRemoveConfirmed(int addressId, int addressPosition);
    }
}
