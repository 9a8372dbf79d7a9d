/*
 * Builds and runs a sign-up form. The name, username, email, mobile and password boxes come from
 * the layout, and fields 3 to 15 are created at run time from a field list the server sends. Each
 * label and required mark depends on whether the partner box is checked, and toggling that box
 * rewrites the labels without creating new views. Focus-loss listeners and server availability
 * replies set shared boolean flags, which validateForm reads before it checks required fields one
 * by one. submitRegistration then gathers every value into one request keyed by name or field id
 * and sends it. Generated views are found again by their field id, so creation, validation and
 * submission all depend on that id.
 */
package app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import adapter.BankAdapter;

import callback.ResponseCallback;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.textfield.TextInputLayout;

import datepicker.DateCallback;
import datepicker.PersianDate;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.City;
import app.product2.FormField;
import app.product2.Occupation;
import app.product2.Province;
import app.product2.SpinnerItem;

import util.UiUtils;

/**
 * A single onClick serves both the submit button and the generated law link, and tells them apart
 * by view id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View ids for the generated law checkbox and link. The link's RelativeLayout rule points at
     * the checkbox id, and onClick matches the link id. Both lie outside the 3 to 15 range that
     * generated field views use, so lookups by field id never return them.
     */
    private final int lawCheckboxId = 1000;
    private final int lawLinkId = 1001;

    /**
     * Container that receives every generated field view, appended in the order of formFields
     * during the first build.
     */
    private LinearLayout formContainer;
    /**
     * Hidden in bindViews when the config sets partnerHidden, which removes the partner toggle
     * from the screen.
     */
    private RelativeLayout partnerContainer;
    /**
     * Created only while building field 7, and given view id 7. It stays null when the field list
     * has no field 7. loadCities replaces its adapter each time a province row is chosen.
     */
    private Spinner citySpinner;

    private PersianText
            nameText,
            emailText,
            usernameText,
            mobileText,
            passwordText,
            passwordConfirmText;

    /**
     * Its checked state decides which required flag counts, requiredPartner when checked and
     * requiredPlain when not. This holds both for labels and for validateForm, and the state is
     * sent as is_partner.
     */
    private CheckBox partnerCheckBox;

    /**
     * Switches between the register text with this fragment as listener and the sending text with
     * no listener around each request.
     */
    private PersianButton submitButton;

    /**
     * Flags shared by focus listeners, text watchers, server replies and validateForm. Email,
     * mobile and national code start valid, while username, password and law acceptance start
     * false and must be set true before submit passes. citySelected and addressFilled link city
     * and address: each one, when true, makes the other required.
     */
    private boolean
            emailValid = true,
            emailRequiredPlain = false,
            emailRequiredPartner = false,
            mobileRequiredPlain = false,
            usernameValid = false,
            usernameTaken = false,
            mobileValid = true,
            passwordValid = false,
            lawAccepted = false,
            nationalCodeValid = true,
            citySelected,addressFilled;


    /**
     * Null until FormField.load succeeds. While it is null, buildFormFields does nothing and
     * validateForm refuses with a toast.
     */
    private List<FormField> formFields;
    /**
     * Loaded at the start of onCreateView, before bindViews reads usernameIsMobile from it.
     * buildFormFields, submitRegistration and validateForm also read it, so that order must stay.
     */
    private AppConfig config = null;

    /**
     * Asks whether the email is free. Only a success sets emailValid true. A refusal shows a
     * toast, and an error leaves the flag as it was. The isAdded check drops replies that arrive
     * after the fragment has left its activity, before any toast or resource lookup.
     */
    private void checkEmailAvailable(String email) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded())
                    return;

                emailValid = false;
                if (response.success)
                    emailValid = true;
                else
                    UiUtils.showToast(context, localized(R.string.error_email_used_before));
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
        // The reply arrives later through the callback, so this method returns with emailValid
        // unchanged for a well-formed address.
        AddressRepository.checkEmail(email, context, callback);
    }

    /**
     * As the email check: only a success sets mobileValid true, a refusal shows a toast,
     * and an error changes nothing.
     */
    private void checkMobileAvailable(String mobile) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded())
                    return;

                mobileValid = false;
                if (response.success)
                    mobileValid = true;
                else
                    UiUtils.showToast(context, localized(R.string.error_mobile_used_before));
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
        AddressRepository.checkMobile(mobile, context, callback);
    }

    /**
     * Asks whether the username is free. A success marks it valid and not taken. A refusal marks
     * it taken and shows a toast, and from then on the username watcher in bindViews sends a new
     * query on every edit until a later success clears the taken flag. Errors change neither flag.
     */
    private void checkUsernameAvailable(String username) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    usernameValid = true;
                    usernameTaken = false;
                }else {
                    usernameTaken = true;
                    UiUtils.showToast(context, localized(R.string.error_username_used_before));
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
        AddressRepository.checkUsername(username, context, callback);
    }

    /**
     * Fills the city spinner for the chosen province. Id 0 is the province placeholder row: the
     * spinner is emptied and citySelected cleared at once, and the request below is still made for
     * it. On success each city becomes a row whose id and value are the city id, with no
     * placeholder row. A selection listener keeps citySelected equal to whether the chosen row's
     * id is non-zero.
     */
    private void loadCities(int provinceId) {
        if (provinceId == 0) {
            List<SpinnerItem> items2 = new ArrayList<>();
            BankAdapter adapter2 = new BankAdapter(context, items2);
            citySpinner.setAdapter(adapter2);
            citySelected = false;
        }
        ResponseCallback cityCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    List<City> cities = (List<City>) response.data;
                    List<SpinnerItem> items = new ArrayList<>();
                    for (City city : cities) {
                        SpinnerItem item = new SpinnerItem();
                        item.id = city.id;
                        item.value = String.valueOf(item.id);
                        item.label = city.name;
                        items.add(item);
                    }

                    BankAdapter adapter = new BankAdapter(context, items);
                    // Each successful reply installs a fresh listener and a fresh adapter, so the
                    // rows of the previous province are dropped.
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            SpinnerItem item = (SpinnerItem) adapterView.getSelectedItem();
                            // Example: choosing a city row with id 42 sets citySelected true.
                            // validateForm then requires the address field 10 even if its own
                            // flags do not.
                            citySelected = item.id != 0;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    citySpinner.setAdapter(adapter);
                } else {
                    if (response.errors.size() > 0) {
                        String error = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
        City.load(provinceId, context, cityCallback);
    }

    /**
     * Fetches the field list, stores it and builds the generated views with init true. A refusal
     * or error leaves formFields null, so the form keeps only its layout fields and validateForm
     * keeps refusing.
     */
    private void loadFormFields() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    formFields = (List<FormField>) response.data;
                    buildFormFields(true);
                } else {
                    if (response.errors.size() > 0) {
                        String error = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
        FormField.load(context, callback);
    }

    /**
     * Walks formFields in order and handles each known id, ignoring unknown ones. With init true
     * it creates the view, gives it the field id as its view id and appends it to formContainer.
     * With init false, which the partner toggle uses, it finds the existing view by that id and
     * rewrites only its label. Every label follows one rule: the field's name, then " -
     * description" when the description is non-empty, then a space and the required string when
     * the flag for the current partner mode is set.
     */
    private void buildFormFields(boolean init) {
        if (formFields == null)
            return;

        // Replies can arrive after the fragment has left its activity. The lookups of strings,
        // context and rootView below need it attached.
        if (!isAdded()) {
            return;
        }

        String label;
        // Read once so every label in this pass uses the same mode, even if the box changes during
        // the loop.
        boolean partnerChecked = partnerCheckBox.isChecked();
        // Margin and padding shared by every generated view, so all fields line up.
        int fieldMargin = (int) UiUtils.dpToPx(context, 5);
        int fieldPadding = (int) UiUtils.dpToPx(context, 7);

        for (FormField formField : formFields) {
            // Email lives in the layout, so only its hint changes here. When email is required,
            // this clears emailValid and records which mode required it, so an empty email fails
            // until validateEmail recomputes the flag. The two required-mode flags are only ever
            // set true here and never reset.
            if (formField.fieldId == 1) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.email), formField.description) :
                        localized(R.string.email);
                if (partnerChecked) {
                    if (formField.requiredPartner) {
                        label += String.format(" %s", localized(R.string.require));
                        this.emailValid = false;
                        emailRequiredPartner = true;
                    }
                } else {
                    if (formField.requiredPlain) {
                        label += String.format(" %s", localized(R.string.require));
                        this.emailValid = false;
                        emailRequiredPlain = true;
                    }
                }

                emailText.setHint(label);

            }

            // The mobile hint always gets the required marker, whatever the field's flags say.
            // This matches validateMobile, which treats an empty mobile as invalid.
            if (formField.fieldId == 2) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.mobile), formField.description) :
                        localized(R.string.mobile);
                label += String.format(" %s", localized(R.string.require));
                mobileText.setHint(label);

            }

            // Example: description "home", requiredPlain true and partner unchecked give the phone
            // string, " - home", then a space and the required string. The same labels with
            // partner checked depend on requiredPartner instead.
            if (formField.fieldId == 3) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.phone), formField.description) :
                        localized(R.string.phone);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += String.format(" %s", localized(R.string.require));
                } else {
                    if (formField.requiredPlain)
                        label += String.format(" %s", localized(R.string.require));
                }

                // Margins are set after addView because the LinearLayout.LayoutParams object is
                // only there once the container has attached the view. The cast would fail before
                // that.
                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_PHONE);
                    persianText.setTextSize(12);
                    persianText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    // On rebuild the view is found by the field id it received at creation. A
                    // missing view is skipped, so a relabel never creates anything.
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Plain text input. Its value is sent as text under key "4" and is checked only for
            // emptiness when required.
            if (formField.fieldId == 4) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.office), formField.description) :
                        localized(R.string.office);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_TEXT);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Number input type. The value is still read and sent as text under key "5", and only
            // emptiness is checked.
            if (formField.fieldId == 5) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.postal_code), formField.description) :
                        localized(R.string.postal_code);

                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            if (formField.fieldId == 6) {
                List<SpinnerItem> items = new ArrayList<>();
                SpinnerItem item = new SpinnerItem();
                // Row values are 0 for the hint row, 2 for male and 3 for female. The selected
                // value is sent as field 6.
                item.id = 0;
                item.value = localized(R.string.gender);
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.gender), formField.description) :
                        localized(R.string.gender);

                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                // The hint row carries the full label, so the required marker shows as the
                // spinner's first, unselected row.
                item.label = label;
                items.add(item);

                item = new SpinnerItem();
                item.id = 2;
                item.value = String.valueOf(1);
                item.label = localized(R.string.male);
                items.add(item);

                item = new SpinnerItem();
                item.id = 3;
                item.value = String.valueOf(2);
                item.label = localized(R.string.female);
                items.add(item);

                // A new adapter is built on every pass. The first build attaches it to a new
                // spinner, and a rebuild swaps it into the existing spinner so the hint row shows
                // the new label.
                BankAdapter adapter = new BankAdapter(context, items);

                if (init) {
                    Spinner spinner = new Spinner(context);
                    spinner.setId(formField.fieldId);
                    spinner.setBackgroundResource(R.drawable.background_border_gray);
                    spinner.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    spinner.setAdapter(adapter);
                    formContainer.addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    spinner.setLayoutParams(params);
                } else {
                    Spinner spinner = rootView.findViewById(formField.fieldId);
                    if (spinner != null)
                        spinner.setAdapter(adapter);
                }
            }

            // Builds a labelled block: a text label above a horizontal row that holds the province
            // and city spinners. The city spinner starts with an empty adapter, and the province
            // list arrives asynchronously. On rebuild only the label text changes, and the chosen
            // province and city stay.
            if (formField.fieldId == 7) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.select_city_state), formField.description) :
                        localized(R.string.select_city_state);

                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    Spinner provinceSpinner = new Spinner(context);
                    provinceSpinner.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    provinceSpinner.setBackgroundResource(R.drawable.background_border_gray);

                    LinearLayout root = new LinearLayout(context);
                    // A weight sum of 2 with weight 1 on each spinner, plus the zero width given
                    // to addView, splits the row into two equal halves.
                    root.setWeightSum(2);
                    citySpinner = new Spinner(context);
                    List<SpinnerItem> items2 = new ArrayList<>();
                    BankAdapter adapter2 = new BankAdapter(getContext(), items2);
                    citySpinner.setAdapter(adapter2);
                    citySpinner.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    citySpinner.setBackgroundResource(R.drawable.background_border_gray);
                    citySpinner.setId(7);
                    // The city spinner is added first and the province spinner after it. Field 7's
                    // view id belongs to the city spinner, which is what validation and submission
                    // read. The province spinner has no id.
                    root.addView(citySpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    root.addView(provinceSpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) provinceSpinner.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    params.weight = 1;

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) citySpinner.getLayoutParams();
                    params2.rightMargin = fieldMargin;
                    params2.topMargin = fieldMargin;
                    params2.leftMargin = fieldMargin;
                    params2.bottomMargin = fieldMargin;
                    params2.weight = 1;

                    provinceSpinner.setLayoutParams(params);
                    citySpinner.setLayoutParams(params2);

                    LinearLayout forLabelRoot = new LinearLayout(context);
                    forLabelRoot.setOrientation(LinearLayout.VERTICAL);

                    PersianTextView labelForSpinner = new PersianTextView(context);
                    labelForSpinner.setText(label);
                    labelForSpinner.setGravity(Gravity.RIGHT);
                    // the label's id is derived from the field id so it can be found again on rebuild
                    labelForSpinner.setId(formField.fieldId + 10000 + 48789);
                    forLabelRoot.addView(labelForSpinner);
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) labelForSpinner.getLayoutParams();
                    params3.gravity = Gravity.RIGHT;
                    params3.rightMargin = fieldMargin;
                    params3.topMargin = fieldMargin;
                    params3.leftMargin = fieldMargin;
                    params3.bottomMargin = fieldMargin;
                    labelForSpinner.setLayoutParams(params3);
                    forLabelRoot.addView(root);

                    formContainer.addView(forLabelRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Province rows start with a placeholder of id 0. Choosing any row calls
                    // loadCities with that row's id, so choosing the placeholder empties the city
                    // list and clears citySelected.
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (!isAdded())
                                return;

                            if (response.success) {
                                List<Province> provinces = (List<Province>) response.data;
                                List<SpinnerItem> items = new ArrayList<>();
                                SpinnerItem item = new SpinnerItem();
                                item.id = 0;
                                item.value = localized(R.string.state);
                                item.label = localized(R.string.state);
                                items.add(item);

                                for (Province province : provinces) {
                                    item = new SpinnerItem();
                                    item.id = province.id;
                                    item.value = String.valueOf(item.id);
                                    item.label = province.name;
                                    items.add(item);
                                }

                                BankAdapter adapter = new BankAdapter(context, items);
                                provinceSpinner.setAdapter(adapter);
                                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Position i indexes the adapter built just above, with
                                        // the placeholder at position 0 and provinces following in
                                        // reply order.
                                        int provinceId = adapter.getItem(i).id;
                                        loadCities(provinceId);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } else {
                                if (response.errors.size() > 0) {
                                    String error = response.errors.get(0);
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    };
                    Province.load(context, callback);
                } else {
                    PersianTextView labelForSpinner = rootView.findViewById(formField.fieldId + 10000 + 48789);
                    if (labelForSpinner != null)
                        labelForSpinner.setText(label);
                }

            }

            // The date text box is disabled, so the only way to fill it is the picker button
            // beside it. On rebuild both the text and its wrapper layout receive the new label.
            if (formField.fieldId == 8) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.birthday), formField.description) :
                        localized(R.string.birthday);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    TextInputLayout textInputLayout = new TextInputLayout(context);
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    // The wrapper gets the field id plus 9999 so the rebuild branch can find it
                    // without clashing with the text box's own id.
                    textInputLayout.setId(formField.fieldId + 9999);
                    persianText.setHint(label);
                    LinearLayout root = new LinearLayout(context);
                    root.setOrientation(LinearLayout.HORIZONTAL);
                    // Weights 8 and 2 out of a sum of 10 give the date box four fifths of the row
                    // width and the button one fifth. Both are added with zero width so the
                    // weights decide.
                    root.setWeightSum(10);

                    persianText.setEnabled(false);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);

                    textInputLayout.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    PersianButton selectButton = new PersianButton(context);
                    selectButton.setText(localized(R.string.select_date));
                    selectButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    selectButton.setBackgroundResource(R.drawable.file_option_background);
                    selectButton.setTextSize(12);
                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker offers no years before 1300. Cancel and today buttons are
                            // labelled from localized strings.
                            PersianDatePickerDialog options = new PersianDatePickerDialog(context).setPositiveButtonString(localized(R.string.ok))
                                    .setNegativeButton(localized(R.string.canceled))
                                    .setTodayButton(localized(R.string.today))
                                    .setTodayButtonVisible(true)
                                    .setBackgroundColor(Color.WHITE)
                                    .setMinYear(1300)
                                    .setActionTextColor(Color.GRAY);
                            options.setListener(new DateCallback() {
                                @Override
                                public void onDateSelected(PersianDate persianDate) {
                                    // Writes the chosen date as year, month and day joined by
                                    // slashes. For example year 1370, month 5 and day 9 give
                                    // "1370/5/9" when the parts are plain numbers. That text is
                                    // sent under key "8".
                                    persianText.setText(String.format("%s/%s/%s",
                                            persianDate.getYear(),
                                            persianDate.getMonth(),
                                            persianDate.getDay()));
                                }
                            }).show();
                        }
                    });

                    root.addView(selectButton, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    root.addView(textInputLayout, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    formContainer.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textInputLayout.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    params.weight = 8;
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) selectButton.getLayoutParams();
                    params2.rightMargin = fieldMargin;
                    params2.topMargin = fieldMargin;
                    params2.leftMargin = fieldMargin;
                    params2.bottomMargin = fieldMargin;
                    params2.weight = 2;

                    textInputLayout.setLayoutParams(params);
                    selectButton.setLayoutParams(params2);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null) {
                        persianText.setHint("");
                        persianText.setHint(label);
                    }

                    TextInputLayout textInputLayout = rootView.findViewById(formField.fieldId + 9999);
                    if (textInputLayout != null) {
                        textInputLayout.setHint("");
                        textInputLayout.setHint(label);
                    }
                }
            }

            // The occupation spinner is created empty and filled when the occupation list arrives.
            // Its first row has id 0 and carries the label, so the required marker shows there.
            if (formField.fieldId == 9) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.occupation), formField.description) :
                        localized(R.string.occupation);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    Spinner spinner = new Spinner(context);
                    spinner.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    spinner.setBackgroundResource(R.drawable.background_border_gray);
                    spinner.setId(formField.fieldId);
                    formContainer.addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    spinner.setLayoutParams(params);

                    // label is reassigned on every pass of the loop, so the anonymous callback
                    // cannot capture it. This copy keeps the value computed for this field.
                    String spinnerLabel = label;
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.success && isAdded()) {
                                List<Occupation> occupations = (List<Occupation>) response.data;
                                List<SpinnerItem> items = new ArrayList<>();
                                SpinnerItem item = new SpinnerItem();
                                item.id = 0;
                                item.value = localized(R.string.occupation);
                                item.label = spinnerLabel;
                                items.add(item);

                                for (Occupation occupation : occupations) {
                                    item = new SpinnerItem();
                                    item.id = occupation.id;
                                    item.value = String.valueOf(item.id);
                                    item.label = occupation.name;
                                    items.add(item);
                                }

                                // Built only after the list arrives. Until then the spinner has no
                                // adapter, which submitRegistration and validateForm meet as a
                                // null selected item.
                                BankAdapter adapter = new BankAdapter(context, items);
                                spinner.setAdapter(adapter);
                            } else {
                                if (response.errors.size() > 0) {
                                    String error = response.errors.get(0);
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    };
                    Occupation.load(context, callback);
                } else {
                    // On rebuild the loaded rows stay and only row 0's label is rewritten in
                    // place. Setting the same adapter again makes the spinner redraw with it.
                    // Before the list arrives there is no adapter, and nothing changes.
                    Spinner spinner = rootView.findViewById(formField.fieldId);
                    if (spinner != null) {
                        BankAdapter adapter = (BankAdapter) spinner.getAdapter();
                        if (adapter != null) {
                            List<SpinnerItem> items = adapter.getItems();
                            if (items.size() > 0)
                                items.get(0).label = label;

                            spinner.setAdapter(adapter);
                        }
                    }
                }
            }

            // Plain text address. Its watcher below feeds addressFilled, which validateForm uses
            // to require a city.
            if (formField.fieldId == 10) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.address), formField.description) :
                        localized(R.string.address);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_TEXT);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    persianText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Kept equal to whether the box holds any text after each edit.
                            // Clearing the box turns it back to false, which lifts the city
                            // requirement.
                            addressFilled = !s.toString().equals("");
                        }
                    });
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }


            if (formField.fieldId == 11) {
                // A new field is empty, which validateForm's required check covers; a relabel keeps
                // what the field's last focus loss found (10 digits, or empty).
                if (init) nationalCodeValid = true;
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.national_code), formField.description) :
                        localized(R.string.national_code);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    // Checked when focus leaves the box: exactly 10 characters, all digits.
                    // Example: "12345" shows the length toast and sets the flag false. An empty
                    // box also shows that toast but counts as valid, leaving emptiness to the
                    // required check in validateForm.
                    persianText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            if (!focused) {
                                String code = persianText.getText().toString();
                                if (code.length() == 10) {
                                    Pattern nationalCodePattern = Pattern.compile("^[0-9]+$");
                                    if (nationalCodePattern.matcher(code).matches()) {
                                        nationalCodeValid = true;
                                    } else {
                                        UiUtils.showToast(context, localized(R.string.error_national_malformed));
                                        nationalCodeValid = false;
                                    }
                                } else {
                                    UiUtils.showToast(context, localized(R.string.error_national_code_min_is_10));
                                    nationalCodeValid = code.isEmpty();
                                }
                            }
                        }
                    });
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Phone input with right, vertically centred text, like field 3. Sent as text under
            // key "12".
            if (formField.fieldId == 12) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.tel_2), formField.description) :
                        localized(R.string.tel_2);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_PHONE);
                    persianText.setTextSize(12);
                    persianText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Same shape as field 12. Sent under key "13" and checked only for emptiness when
            // required.
            if (formField.fieldId == 13) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.tel_3), formField.description) :
                        localized(R.string.tel_3);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    persianText.setInputType(InputType.TYPE_CLASS_PHONE);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Free text input. Sent under key "14" and checked only for emptiness when required.
            if (formField.fieldId == 14) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.method_acquainting), formField.description) :
                        localized(R.string.method_acquainting);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_TEXT);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }

            // Free text input. Sent under key "15" as typed, with no format check here.
            if (formField.fieldId == 15) {
                label = !formField.description.equalsIgnoreCase("") ?
                        String.format("%s - %s", localized(R.string.reagent_code), formField.description) :
                        localized(R.string.reagent_code);
                if (partnerChecked) {
                    if (formField.requiredPartner)
                        label += " " + localized(R.string.require);
                } else {
                    if (formField.requiredPlain)
                        label += " " + localized(R.string.require);
                }

                if (init) {
                    PersianText persianText = new PersianText(context);
                    persianText.setId(formField.fieldId);
                    persianText.setHint(label);
                    persianText.setInputType(InputType.TYPE_CLASS_TEXT);
                    persianText.setTextSize(12);
                    persianText.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                    persianText.setBackgroundResource(R.drawable.background_border_gray);
                    formContainer.addView(persianText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) persianText.getLayoutParams();
                    params.rightMargin = fieldMargin;
                    params.topMargin = fieldMargin;
                    params.leftMargin = fieldMargin;
                    params.bottomMargin = fieldMargin;
                    persianText.setLayoutParams(params);
                } else {
                    PersianText persianText = rootView.findViewById(formField.fieldId);
                    if (persianText != null)
                        persianText.setHint(label);
                }
            }
        }

        // The law row is added only on the first build, only when the law URL is non-empty and
        // only when law is not hidden. validateForm uses the same URL and hidden test, without the
        // first-build part, to decide whether acceptance is required.
        AppConfig configSession = config;
        String lawUrl = configSession.lawUrl;
        if (lawUrl != null && !lawUrl.equalsIgnoreCase("") && init && !configSession.lawHidden) {
            RelativeLayout lawContainer = new RelativeLayout(context);
            CheckBox lawCheckbox = new CheckBox(context);
            lawCheckbox.setId(lawCheckboxId);
            lawContainer.addView(lawCheckbox);
            lawCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the checkbox state into lawAccepted on each click. Unticking sets it
                    // back to false.
                    lawAccepted = lawCheckbox.isChecked() ? true : false;
                }
            });

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lawCheckbox.getLayoutParams();
            // The checkbox is pinned to the right edge and centred vertically. The link below is
            // anchored to it by lawCheckboxId, so the checkbox must carry that id before the
            // link's rule is used.
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.bottomMargin = fieldMargin;
            params.leftMargin = fieldMargin;
            params.topMargin = fieldMargin;
            params.rightMargin = fieldMargin;
            lawCheckbox.setLayoutParams(params);

            PersianTextView lawLink = new PersianTextView(context);
            lawLink.setId(lawLinkId);
            lawLink.setText(localized(R.string.read_law));
            lawContainer.addView(lawLink);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lawLink.getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Places the link just left of the checkbox, so both sit together on the right side of
            // the row.
            params2.addRule(RelativeLayout.LEFT_OF, lawCheckboxId);
            params2.bottomMargin = fieldMargin;
            params2.leftMargin = fieldMargin;
            params2.topMargin = fieldMargin;
            params2.rightMargin = fieldMargin;
            lawLink.setLayoutParams(params2);
            // Link clicks reach this fragment's onClick, which matches lawLinkId and opens the law
            // page.
            lawLink.setOnClickListener(this);

            formContainer.addView(lawContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Handles the register reply. The button is restored from its sending state either way. On
     * success the host opens mobile activation with the mobile as typed. On failure the first
     * server error is shown.
     */
    private void onRegisterResponse(ApiResponse response) {
        if (!isAdded())
            return;

        submitButton.setText(localized(R.string.register));
        submitButton.setOnClickListener(this);

        if (response.success) {
            String mobile = mobileText.getText().toString();
            hostActivity.openMobileActivation(mobile);
        } else
            UiUtils.showToast(context, response.errors.get(0));
    }

    /**
     * Finds the layout views and wires their listeners. It needs rootView inflated and config
     * loaded, which onCreateView does first.
     */
    private void bindViews() {
        formContainer = rootView.findViewById(R.id.frg_register_ll_container);
        partnerContainer = rootView.findViewById(R.id.frg_register_rl_container_partner);
        nameText = rootView.findViewById(R.id.frg_register_txt_name);
        emailText = rootView.findViewById(R.id.frg_register_txt_email);
        usernameText = rootView.findViewById(R.id.frg_register_txt_username);
        mobileText = rootView.findViewById(R.id.frg_register_txt_mobile);
        passwordText = rootView.findViewById(R.id.frg_register_txt_password);
        passwordConfirmText = rootView.findViewById(R.id.frg_register_txt_password_confirm);
        submitButton = rootView.findViewById(R.id.frg_register_btn_submit);
        partnerCheckBox = rootView.findViewById(R.id.frg_register_ch_partner);

        // When the mobile number doubles as the username, the username box is hidden and the hints
        // say so. submitRegistration and validateForm then take the username from the mobile box
        // and skip the username flags.
        if (config.usernameIsMobile) {
            usernameText.setVisibility(View.GONE);
            String label = emailText.getHint().toString();
            label += localized(R.string.optional);
            emailText.setHint(label);

            label = mobileText.getHint().toString();
            label += String.format(" (%s)", localized(R.string.your_mobile_is_your_username));
            mobileText.setHint(label);


        }

        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new query is sent only while the last reply said the name was taken. Typing
                // therefore re-checks each new value until one is free, and after that the edits
                // stop sending queries.
                if (usernameTaken)
                    checkUsernameAvailable(usernameText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // false keeps the generated views and rewrites their labels and required marks for
                // the new partner mode.
                buildFormFields(false);
            }
        });

        submitButton.setOnClickListener(this);

        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    return;

                // Runs on focus loss only. An empty or malformed name never sets usernameValid, so
                // submit stays blocked.
                validateUsername();
            }
        });

        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    return;

                // Rechecks the email on focus loss. A well-formed one starts an availability
                // request.
                validateEmail();

            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    return;

                // An empty password leaves the flag as it is. Four or more characters set
                // passwordValid true. Fewer show a toast. Example: "abc" has three characters and
                // shows the minimum-length toast.
                String password = passwordText.getText().toString();
                if (!password.equalsIgnoreCase("")) {
                    if (password.length() >= 4) {
                        passwordValid = true;
                    } else {
                        UiUtils.showToast(context, localized(R.string.error_password_min_is_4));
                    }
                }
            }
        });

        mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    return;

                // Rechecks the mobile on focus loss. Eleven digits start an availability request.
                validateMobile();

            }
        });

        AppConfig configSession = config;
        // Hides the partner toggle. The box then stays in whatever checked state the layout gives
        // it.
        if (configSession != null && configSession.partnerHidden)
            partnerContainer.setVisibility(View.GONE);
    }

    /**
     * Validates, then copies every value into the request. Fixed fields go under their names, and
     * generated fields go under their id as a string key, for example the postal code under "5".
     * Spinner fields send the chosen row's id. A failed spinner lookup for gender, city or
     * occupation stops the submit with a toast before anything is sent.
     */
    private void submitRegistration() {
        if (!validateForm())
            return;

        String
                name = nameText.getText().toString(),
                username = config.usernameIsMobile ?
                        mobileText.getText().toString() :
                        usernameText.getText().toString(),
                mobile = mobileText.getText().toString(),
                email = emailText.getText().toString(),
                password = passwordText.getText().toString(),
                passwordConfirm = passwordConfirmText.getText().toString();

        // Sent as 1 when the partner box is checked and 0 otherwise, under is_partner.
        int partnerValue = partnerCheckBox.isChecked() ? 1 : 0;
        ContentValues params = new ContentValues();
        params.put("name", name);
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        params.put("mobile", mobile);

        params.put("is_partner", partnerValue);

        for (FormField formField : formFields) {
            if (formField.fieldId == 3 || formField.fieldId == 4 || formField.fieldId == 5) {
                String value = ((PersianText) rootView.findViewById(formField.fieldId)).getText().toString();
                params.put(String.valueOf(formField.fieldId), value);

            }

            if (formField.fieldId == 6) {
                try {
                    Spinner genderSpinner = rootView.findViewById(6);
                    SpinnerItem selectedGender = (SpinnerItem) genderSpinner.getSelectedItem();
                    // Sends the chosen row's id, so leaving the hint row selected sends 0.
                    params.put(String.valueOf(formField.fieldId), selectedGender.id);
                } catch (Exception e) {
                    UiUtils.showToast(context, localized(R.string.error_register_failed));
                    return;
                }
            }

            if (formField.fieldId == 7) {
                try {
                    Spinner citySpinner = rootView.findViewById(7);
                    SpinnerItem selectedCity = (SpinnerItem) citySpinner.getSelectedItem();
                    // With no city rows, because no province was chosen or the list is still
                    // loading, key "7" is left out of the request.
                    if (selectedCity != null)
                        params.put(String.valueOf(formField.fieldId), selectedCity.id);

                } catch (Exception e) {
                    UiUtils.showToast(context, localized(R.string.error_register_failed));
                    return;
                }
            }

            if (formField.fieldId == 8) {
                String value = ((PersianText) rootView.findViewById(8)).getText().toString();
                params.put(String.valueOf(formField.fieldId), value);

            }

            if (formField.fieldId == 9) {
                try {
                    Spinner occupationSpinner = rootView.findViewById(9);
                    SpinnerItem selectedOccupation = (SpinnerItem) occupationSpinner.getSelectedItem();
                    // If the occupation list has not loaded, the selected item is null. Reading
                    // its id throws, and the catch stops the submit with the failure toast.
                    params.put(String.valueOf(formField.fieldId), selectedOccupation.id);
                } catch (Exception e) {
                    UiUtils.showToast(context, localized(R.string.error_register_failed));
                    return;
                }
            }

            if (formField.fieldId == 10 || formField.fieldId == 11
                    || formField.fieldId == 12 || formField.fieldId == 13
                    || formField.fieldId == 14 || formField.fieldId == 15) {
                String value = ((PersianText) rootView.findViewById(formField.fieldId)).getText().toString();
                params.put(String.valueOf(formField.fieldId), value);

            }


        }

        // Both paths bring the button back. onRegisterResponse does it for replies, and onError
        // does it here only while the fragment is still attached.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onRegisterResponse(response);
            }

            @Override
            public void onError(String errorMessage) {

                if (isAdded()) {
                    submitButton.setText(localized(R.string.register));
                    submitButton.setOnClickListener(RegisterFragment.this);
                    UiUtils.showToast(context, errorMessage);
                }
            }
        };

        // The request answers through the callback. Meanwhile the button shows the sending text
        // and loses its listener, so a second tap cannot send again until a reply restores it.
        AddressRepository.register(params, context, callback);
        submitButton.setText(localized(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void validateEmail() {
        String email = emailText.getText().toString();
        boolean partnerChecked = partnerCheckBox.isChecked();

        // A non-empty email turns emailValid true only through checkEmailAvailable's success
        // reply. A malformed one shows a toast and clears the flag.
        if (!email.equalsIgnoreCase("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                checkEmailAvailable(email);
            } else {
                UiUtils.showToast(context, localized(R.string.error_email_malformed));
                this.emailValid = false;
            }
        } else {
            // An empty email is valid unless required in the current mode. Example: partner
            // unchecked with emailRequiredPlain true gives false. Partner checked with only
            // emailRequiredPlain true gives true.
            this.emailValid = (partnerChecked || !emailRequiredPlain) &&
                    (!partnerChecked || !emailRequiredPartner);
        }
    }

    /**
     * Exactly 11 digits pass the local check and start the availability request, and only that
     * reply sets mobileValid true. Anything else clears the flag, and an empty box does so without
     * a toast. Example: "1234567" has seven characters and shows the length toast.
     */
    private void validateMobile() {
        String mobile = mobileText.getText().toString();
        if (!mobile.equalsIgnoreCase("")) {
            if (mobile.length() == 11) {
                Pattern mobilePattern = Pattern.compile("^[0-9]+$");
                if (mobilePattern.matcher(mobile).matches())
                    checkMobileAvailable(mobile);
                else {
                    UiUtils.showToast(context, localized(R.string.error_mobile_malformed));
                    mobileValid = false;
                }
            } else {
                UiUtils.showToast(context, localized(R.string.error_mobile_min_is_11));
                mobileValid = false;
            }
        } else
            mobileValid = false;

    }

    /**
     * Allows ASCII letters and digits only. "ali_1" fails on the underscore and shows a toast. An
     * empty box does nothing. usernameValid is set only by the availability reply.
     */
    private void validateUsername() {
        String username = usernameText.getText().toString();
        if (!username.equalsIgnoreCase("")) {
            Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9]+$");
            if (usernamePattern.matcher(username).matches()) {
                checkUsernameAvailable(username);
            } else {
                UiUtils.showToast(context, localized(R.string.error_username_english_and_number));
            }
        }
    }

    /**
     * Works in two phases. Gate checks first return false at the first failure with one toast:
     * field list, username, email, mobile, national code, password and law acceptance. Then every
     * remaining check runs and each failure adds its own toast, so several toasts can queue, and
     * the result is false if any of them failed.
     */
    private boolean validateForm() {
        if (formFields == null) {
            UiUtils.showToast(context, localized(R.string.error_no_register_filed));
            return false;
        }

        // Username flags matter only when the username is typed separately. Taken is checked
        // before valid so the more specific message shows.
        if (!config.usernameIsMobile) {
            if (usernameTaken) {
                UiUtils.showToast(context, localized(R.string.error_username_used_before));
                return false;
            }

            if (!usernameValid) {
                UiUtils.showToast(context, localized(R.string.error_username_invalid));
                return false;
            }
        }

        // validateEmail runs now, but for a well-formed non-empty address it only starts a new
        // request. The flag read next is the one left by earlier replies, by the empty-address
        // rule or by buildFormFields.
        validateEmail();
        if (!emailValid) {
            UiUtils.showToast(context, localized(R.string.error_email_invalid));
            return false;
        }

        // As with email, eleven digits only start a request. The flag read here comes from an
        // earlier availability reply, so an unanswered mobile blocks submit.
        validateMobile();
        if (!mobileValid) {
            UiUtils.showToast(context, localized(R.string.error_mobile_invalid));
            return false;
        }

        if (!nationalCodeValid) {
            UiUtils.showToast(context, localized(R.string.error_national_code_invalid));
            return false;
        }

        if (!passwordValid) {
            UiUtils.showToast(context, localized(R.string.error_password_invalid));
            return false;
        }

        AppConfig configSession = config;
        String lawUrl = configSession == null ? null : configSession.lawUrl;
        // When a law page exists and is not hidden, the checkbox added in buildFormFields must be
        // ticked.
        if (lawUrl != null && !lawUrl.equalsIgnoreCase("") && !configSession.lawHidden) {
            if (!lawAccepted) {
                UiUtils.showToast(context, localized(R.string.error_no_law_checked));
                return false;
            }
        }

        boolean passed = true;

        String
                name = nameText.getText().toString(),
                username = configSession.usernameIsMobile ?
                        mobileText.getText().toString() :
                        usernameText.getText().toString(),
                mobile = mobileText.getText().toString(),
                email = emailText.getText().toString(),
                password = passwordText.getText().toString(),
                passwordConfirm = passwordConfirmText.getText().toString();

        boolean partnerChecked = partnerCheckBox.isChecked();
        if (name.equalsIgnoreCase("")) {
            passed = false;
            UiUtils.showToast(context, localized(R.string.error_no_name));
        }

        if (username.equalsIgnoreCase("")) {
            passed = false;
            UiUtils.showToast(context, localized(R.string.error_no_username));
        }

        if (password.equalsIgnoreCase("")) {
            passed = false;
            UiUtils.showToast(context, localized(R.string.error_no_password));
        }

        if (!passwordConfirm.equalsIgnoreCase(password)) {
            passed = false;
            UiUtils.showToast(context, localized(R.string.error_no_password_confirm));
        }

        if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase("")) {
            passed = false;
            UiUtils.showToast(context, localized(R.string.error_no_email_or_mobile_require));
        }

        // Per-field required checks use requiredPlain when the partner box is unchecked and
        // requiredPartner when it is checked. Generated views are read back by their field id.
        for (FormField formField : formFields) {
            if (formField.fieldId == 1) {
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (email.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_email));
                    }
                }
                // Email and mobile come from layout boxes, so these continue statements skip the
                // lookups by field id below.
                continue;
            }

            if (formField.fieldId == 2) {
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (mobile.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_mobile));
                    }
                }
                continue;
            }

            if (formField.fieldId == 3) {
                String phone = ((PersianText) rootView.findViewById(3)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (phone.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_phone));
                    }
                }
            }

            if (formField.fieldId == 4) {
                String office = ((PersianText) rootView.findViewById(4)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (office.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_office));
                    }
                }
            }

            if (formField.fieldId == 5) {
                String postalCode = ((PersianText) rootView.findViewById(5)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (postalCode.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_postal_code));
                    }
                }
            }

            if (formField.fieldId == 6) {
                Spinner genderSpinner = rootView.findViewById(6);
                SpinnerItem selectedGender = (SpinnerItem) genderSpinner.getSelectedItem();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    // Id 0 is the hint row, so a required gender with nothing chosen fails.
                    if (selectedGender.id == 0) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_gender));
                    }
                }
            }

            if (formField.fieldId == 7) {
                try {
                    Spinner citySpinner = rootView.findViewById(7);
                    SpinnerItem selectedCity = (SpinnerItem) citySpinner.getSelectedItem();
                    // A typed address also makes the city required. With no city rows the selected
                    // item is null, and reading its id throws. The catch then reports a missing
                    // city.
                    if (!partnerChecked && formField.requiredPlain ||
                            partnerChecked && formField.requiredPartner || addressFilled) {
                        if (selectedCity.id == 0) {
                            passed = false;
                            UiUtils.showToast(context, localized(R.string.error_no_city));
                        }
                    }
                } catch (Exception e) {
                    passed = false;
                    UiUtils.showToast(context, localized(R.string.error_no_city));
                }
            }

            if (formField.fieldId == 8) {
                String birthDay = ((PersianText) rootView.findViewById(8)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (birthDay.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_birthday));
                    }
                }
            }


            if (formField.fieldId == 9) {
                try {
                    Spinner occupationSpinner = rootView.findViewById(9);
                    SpinnerItem selectedOccupation = (SpinnerItem) occupationSpinner.getSelectedItem();
                    if (!partnerChecked && formField.requiredPlain ||
                            partnerChecked && formField.requiredPartner) {
                        // If the occupation list has not loaded when the field is required, the
                        // null item throws here and the catch reports a missing occupation.
                        if (selectedOccupation.id == 0) {
                            passed = false;
                            UiUtils.showToast(context, localized(R.string.error_no_occupation));
                        }
                    }
                } catch (Exception e) {
                    passed = false;
                    UiUtils.showToast(context, localized(R.string.error_no_occupation));
                }
            }

            if (formField.fieldId == 10) {
                String address = ((PersianText) rootView.findViewById(10)).getText().toString();
                // A chosen city with a non-zero id makes the address required. Example: pick a
                // city, leave the address empty, with neither required flag set, and the address
                // toast appears.
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner || citySelected) {
                    if (address.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_address));
                    }
                }
            }

            if (formField.fieldId == 11) {
                String nationalCode = ((PersianText) rootView.findViewById(11)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (nationalCode.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_national_code));
                    }
                }
            }

            if (formField.fieldId == 12) {
                String tel2 = ((PersianText) rootView.findViewById(12)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (tel2.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_tel_2));
                    }
                }
            }

            if (formField.fieldId == 13) {
                String tel3 = ((PersianText) rootView.findViewById(13)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (tel3.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_tel_3));
                    }
                }
            }

            if (formField.fieldId == 14) {
                String methodOfAcquaintance = ((PersianText) rootView.findViewById(14)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (methodOfAcquaintance.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_method_acquainting));
                    }
                }
            }

            if (formField.fieldId == 15) {
                String reagentCode = ((PersianText) rootView.findViewById(15)).getText().toString();
                if (!partnerChecked && formField.requiredPlain ||
                        partnerChecked && formField.requiredPartner) {
                    if (reagentCode.equalsIgnoreCase("")) {
                        passed = false;
                        UiUtils.showToast(context, localized(R.string.error_no_reagent_code));
                    }
                }
            }
        }

        // False if any check in the second phase failed, even though all of them ran.
        return passed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        config = AppConfig.load(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_register, container, false);
        hostActivity.setPageTitle(localized(R.string.register));
        bindViews();
        loadFormFields();

        return rootView;
    }

    /**
     * The submit button and the law link both route here, and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.frg_register_btn_submit)
            submitRegistration();

        if (view.getId() == lawLinkId) {
            // Reads the config again instead of using the stored field, and does nothing if none
            // is returned.
            AppConfig configSession = AppConfig.load(context);
            if (configSession == null)
                return;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // "0" counts as no law page, the same as an empty URL, and nothing opens then.
            String urlPath = !configSession.lawUrl.equals("0") ? configSession.lawUrl : "";
            if (!urlPath.equalsIgnoreCase("")) {

                String baseUrl = configSession.host;
                byte[] data = urlPath.getBytes(StandardCharsets.UTF_8);
                // The law URL's UTF-8 bytes are Base64-encoded and placed after /p/ on the
                // configured host. The result opens through a view intent started from the clicked
                // view's context.
                String path = "/p/" + Base64.encodeToString(data, Base64.DEFAULT);

                intent.setData(Uri.parse("http://" + baseUrl + path));
                view.getContext().startActivity(intent);
            }
        }
    }
}
