/*
 * A yes/no confirmation whose message and answer callback come through setters, not through
 * arguments. onCreate stores the Activity as context, and onCreateView inflates with it and wires
 * the views in setupViews. onStart sizes the window from the screen size. Because the values live
 * only in fields, setMessage must be called before the view is created and setCallback before Yes
 * is tapped.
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
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

public class ConfirmCancelDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate, then used to inflate the layout and to measure the
     * screen in onStart.
     */
    private Context context;

    private View rootView;
    private PersianTextView messageText;
    private PersianButton yesButton;
    private PersianButton noButton;

    private String message;
    private ResponseCallback callback;

    /**
     * rootView must already be inflated. A null message leaves whatever text the layout defines.
     */
    private void setupViews(){
        messageText=rootView.findViewById(R.id.dialog_cancel_conform_txt_message);
        yesButton=rootView.findViewById(R.id.dialog_cancel_conform_btn_yes);
        noButton=rootView.findViewById(R.id.dialog_cancel_conform_btn_no);

        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        if(message!=null){
            messageText.setText(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is stored here and used both for inflation and for sizing in onStart, so both depend
        // on it being set.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView= LayoutInflater.from(context)
                .inflate(R.layout.dialog_cancel_confirm, container, false);

        setupViews();


        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().setCanceledOnTouchOutside(true/*cancelable*/);

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            // The width comes from the first entry of UiUtils.getScreenSize passed through
            // UiUtils.convertSize, while the height wraps the content.
            float screenSizes[] = UiUtils.getScreenSize(context);
            int dialogWidth = (int)UiUtils.convertSize(context,screenSizes[0]);

            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();

        // No only closes the dialog; the callback is never told about it.
        if(id==R.id.dialog_cancel_conform_btn_no){
            // dismiss the dialog and exit
            dismiss();
        }

        if(id==R.id.dialog_cancel_conform_btn_yes){
            // return positive response

            if(callback!=null){
                // Yes sends a successful, otherwise empty ApiResponse as the positive answer.
                // Without a callback the button does nothing and dismiss() is not called.
                ApiResponse response=new ApiResponse();
                response.success=true;
                callback.onResponse(response);

                dismiss();
            }
        }
    }

    /**
     * setupViews reads this once while the view is created, so a later call does not change the
     * text on screen.
     */
    public void setMessage(String message){
        this.message = message;
    }

    /**
     * The callback is only read when Yes is clicked, so it can be set at any time before that.
     */
    public void setCallback(ResponseCallback callback){
        this.callback = callback;
    }
}
