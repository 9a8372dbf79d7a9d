/*
 * Builds the screen for opening a new support ticket. On view creation it binds the widgets and
 * requests the department list, which fills the spinner. Submit checks that the title and content
 * are filled, then sends them with the selected department id and any picked attachment through
 * Ticket.create, and disables itself until an answer arrives. Every network callback checks
 * isAttached before touching views, because an answer can arrive after the fragment has left its
 * activity.
 */
package ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.afiat.R;

import app.fragment.BaseFragment;
import model.ApiResponse;
import model.Department;
import app.product2.SpinnerItem;
import model.Ticket;

import adapter.BankAdapter;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

/**
 * Ticket create message fragment.
 */

public class TicketCreateFragment extends BaseFragment implements View.OnClickListener {

    private PersianButton submitButton;
    private ImageView attachButton;
    private PersianText titleInput;
    private PersianText contentInput;
    private Spinner departmentSpinner;

    /**
     * Uri from the last successful gallery pick; it stays null when nothing was picked and is
     * passed to Ticket.create as it is.
     */
    private Uri attachmentUri;

    //Services & hand shaking
    private void loadDepartments() {
        // On failure the spinner gets no adapter, so its selection stays empty and submitTicket
        // sends department id 0.
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(ApiResponse response) {
                showDepartments(response);
            }

            public void onFailure(String error) {
                if (isAttached()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, error);
                }
            }
        };
        Department.fetchAll(context, callback);
    }

    /**
     * Restores the submit button's text and listener, which submitTicket removed, whatever the
     * outcome. On success it confirms and leaves through the host's back action. On failure it
     * shows only the first error, and nothing when the error list is null or empty.
     */
    private void handleSubmitResult(ApiResponse result) {
        // A late answer is dropped, because getString and view calls fail on a detached fragment.
        if (!isAttached()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submit_message));
        submitButton.setOnClickListener(this);
        if (result.success) {
            UiUtils.showMessage(context, getString(R.string.alert_ticket_submit_success));
            hostActivity.onBackPressed();
        } else if (result.errors != null && result.errors.size() > 0) {
            String errorMessage = result.errors.get(0);
            UiUtils.showMessage(context, errorMessage);
        }
    }


    /**
     * A failed response hides the spinner. A null or empty list leaves the spinner visible with no
     * rows. Any exception while casting or mapping is shown as a message instead of crashing.
     */
    private void showDepartments(ApiResponse response) {
        if (!isAttached()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        try {
            if(!response.success) {
                departmentSpinner.setVisibility(View.GONE);
                return;
            }
            // The cast is unchecked: a wrong element type fails only inside the loop below, where
            // the catch handles it.
            List<Department> departments = (List<Department>) response.data;
            if (departments == null || departments.size() == 0) {
                return;
            }
            List<SpinnerItem> items = new ArrayList<>();
            SpinnerItem  item;


            for (Department department: departments) {
                item = new SpinnerItem();
                item.id = department.id;
                // The value is the department id as text. For example, id 7 gives value "7".
                item.value = String.valueOf(item.id);
                item.label = department.title;
                items.add(item);
            }
            BankAdapter bankAdapter = new BankAdapter(context, items);
            departmentSpinner.setAdapter(bankAdapter);
        }catch (final Exception e) {
            UiUtils.showMessage(this.context, e.getMessage());
        }
    }

    /**
     * A null Intent throws on getData and is only reported to Crashlytics, so the previous Uri and
     * the button's look stay unchanged.
     */
    private void showAttachment(Intent data) {

        try {
            attachmentUri = data.getData();
            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }

    /**
     * The callback is registered before the gallery opens, so the host has a place to deliver the
     * pick. Only a successful response's Intent is used; failures leave the current attachment as
     * it is.
     */
    private void pickAttachment() {
        hostActivity.setPickCallback(
                new ResponseCallback() {
                    public void onResponse(ApiResponse response) {
                        if(!isAttached()) {
                            return;
                        }
                        if (response.success) {
                            Intent result = (Intent) response.data;
                            showAttachment(result);
                        }
                    }

                    public void onFailure(String error) {

                    }
                });

        hostActivity.openGallery();
    }


    /**
     * Every lookup goes through rootView, so this must run after inflation, as onCreateView does.
     */
    private void bindViews() {
        submitButton = rootView.findViewById(R.id.frg_ticket_create_btn_submit);
        attachButton = rootView.findViewById(R.id.frg_ticket_create_img_btn_attach);
        titleInput = rootView.findViewById(R.id.frg_ticket_create_txt_tile);
        contentInput = rootView.findViewById(R.id.frg_ticket_create_txt_content);
        departmentSpinner = rootView.findViewById(R.id.frg_ticket_spinner_departments);
        submitButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
    }

    //Action methods
    private void submitTicket() {
        // Validation runs first, so an empty field sends nothing and leaves the button active.
        if (!validateInput()) {
            return;
        }
        String title = (this.titleInput.getText() != null)? this.titleInput.getText().toString(): "";
        String content = (this.contentInput.getText()!= null)?this.contentInput.getText().toString(): "";

        // On failure the text and listener are restored, as handleSubmitResult does, before the
        // error is shown.
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(ApiResponse response) {
                handleSubmitResult(response);
            }

            public void onFailure(String error) {
                if (isAttached()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    submitButton.setText(getString(R.string.submit_message));
                    submitButton.setOnClickListener(TicketCreateFragment.this);
                    UiUtils.showMessage(context, error);
                }
            }
        };

        // A null selected item or a row that is not a SpinnerItem throws here and leaves the id at
        // 0.
        int departmentId = 0;
        try {
            departmentId = ((SpinnerItem) departmentSpinner.getSelectedItem()).id;
        }catch (Exception exp) {
        //No department selected, 0 is sent
        }

        Ticket.create(title, content, departmentId, attachmentUri, context, callback);
        // The text change and the removed listener stop a second submit until handleSubmitResult
        // restores both, as onFailure does when the request fails.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    //View modification and validation methods
    private boolean validateInput() {
        // Both checks run even after the first one fails, so an empty title and empty content show
        // two messages. Only the exact empty string fails; text such as " " passes.
        String title = (this.titleInput.getText() != null)? this.titleInput.getText().toString(): "";
        String content = (this.contentInput.getText()!= null)?this.contentInput.getText().toString(): "";
        boolean isValid = true;

        if (title.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_title));
            isValid = false;
        }

        if (content.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_content));
            isValid = false;
        }

        return isValid;
    }


    // Lifecycle methods override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_create, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_ticket));
        // Views are bound before the department request, so the spinner exists when
        // showDepartments runs.
        bindViews();
        loadDepartments();
        return rootView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frg_ticket_create_btn_submit) {
            submitTicket();
        }
        if (id == R.id.frg_ticket_create_img_btn_attach) {
            pickAttachment();
        }
    }
}
