/*
 * Runs a registration form whose fixed fields come from the layout and whose extra fields are
 * built at runtime from a server list of FormField entries keyed by fieldId 1 to 15. onCreateView
 * loads AppConfig, wires the fixed fields in bindViews and starts the field fetch. A successful
 * reply builds the extra views once, and later partner-checkbox toggles rewrite only their hints
 * and titles. Focus listeners and server availability replies set validity flags. validateForm
 * reads those flags at submit, along with the required checks for the current mode.
 * submitRegistration packs the values into ContentValues, passes the credentials to the parent
 * RegisterListener and sends the request, and its reply restores the button.
 */
package register;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.fragment.BaseFragment;

import adapter.BankAdapter;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.product2.AddressRepository;
import app.product2.AppConfig;
import model.ApiResponse;
import app.product2.City;
import app.product2.FormField;
import app.product2.Occupation;
import app.product2.Province;
import app.product2.SpinnerItem;

import util.UiUtils;
import datepicker.DateCallback;
import datepicker.PersianDate;
import callback.ResponseCallback;

/**
 * Acts as the click listener for two views: the submit button, wired in bindViews, and the law
 * link built in buildFormFields, which is told apart by the fixed lawLinkId.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the city spinner of field 7, which carries view id 7. It is assigned only when that
     * field is painted, and loadCities swaps its adapter each time a province is picked.
     */
    private Spinner citySpinner;
    /**
     * Parent fragment that receives the registered mobile and the credentials. It is set in
     * onAttach and cleared in onDetach.
     */
    private RegisterListener listener;
    /**
     * Field definitions from the server, null until loadFormFields gets a successful reply. While
     * it is null, buildFormFields does nothing and validateForm blocks submission with a message.
     */
    private List<FormField> formFields;
    /**
     * Its checked state picks the mode: checked means each field's requiredPartner flag applies,
     * unchecked means requiredPlain. Toggling it refreshes the hints through
     * buildFormFields(false).
     */
    private CheckBox partnerCheckBox;
    private LinearLayout containerLayout;
    /**
     * Tie address and city together. A non-empty address text sets addressFilled, which makes a
     * city required in validateForm. A city with a non-zero id sets citySelected, which makes the
     * address required.
     */
    private boolean addressFilled, citySelected;
    /**
     * While a request is in flight it shows the sending text and has no click listener, so further
     * taps send nothing. onRegisterResult and the failure callback put back the register text and
     * this fragment as listener.
     */
    private PersianButton submitButton;
    /**
     * Fixed layout fields bound in bindViews. The runtime fields are not kept in fields; they are
     * looked up by their fieldId through rootView.
     */
    private PersianText nameText, emailText, usernameText, mobileText, passwordText, passwordConfirmText;
    /**
     * Hidden by bindViews when AppConfig's partnerHidden is set.
     */
    private RelativeLayout partnerContainer;
    /**
     * View ids given to the runtime law checkbox and its link. onClick matches lawLinkId, and
     * validateForm treats a found lawCheckBoxId view as the sign that acceptance is required. Both
     * differ from the field ids 1 to 15 and from the offset ids 58796 and 10007 used for fields 7
     * and 8.
     */
    private final int lawCheckBoxId = 1000, lawLinkId = 1001;
    /**
     * These flags are set by focus listeners and server replies, not computed at submit.
     * emailValid, mobileValid and nationalCodeValid start true. buildFormFields sets the email
     * flag to false when email is required.
     */
    private boolean emailValid = true, emailRequired = false, emailRequiredPartner = false, mobileRequired = false,
            usernameAvailable = false, usernameTaken = false,
            mobileValid = true, passwordValid = false, lawAccepted = false, nationalCodeValid = true;
    /**
     * Read once in onCreateView. bindViews, submitRegistration and validateForm read its
     * usernameIsMobile, so it must be non-null before bindViews runs. onClick, buildFormFields and
     * bindViews load a fresh AppConfig of their own for lawUrl, host and partnerHidden.
     */
    private AppConfig appSettings = null;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener must be the parent fragment, not the hosting activity. Any other parent
        // throws at once, and that check is what lets the cast below and later calls go unchecked.
        if (!(getParentFragment() instanceof RegisterListener)) {
            throw new RuntimeException(context.toString() + " must implement RegisterListener");
        }

        listener = (RegisterListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        appSettings = AppConfig.load(context);
        // appSettings must be loaded before bindViews, which reads usernameIsMobile from it.
        rootView = LayoutInflater.from(context).inflate(com.afiat.R.layout.frg_register, container, false);
        // bindViews must also finish before any reply reaches buildFormFields, which reads
        // partnerCheckBox, containerLayout and the fixed text fields that bindViews assigns.
        bindViews();
        // Starts the asynchronous fetch of field definitions. The view is returned before the
        // extra fields exist, and they are appended to containerLayout when the reply arrives.
        loadFormFields();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Once the parent is dropped here, late replies must check isAdded before touching it, as
        // onRegisterResult does.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // The two checks below are independent. The submit id and lawLinkId differ, so at most one
        // branch runs per click.
        int viewId = view.getId();

        if (viewId == com.afiat.R.id.frg_register_btn_submit)
            submitRegistration();

        if (viewId == lawLinkId) {
            // Loaded again rather than taken from appSettings. A null config makes the link tap do
            // nothing.
            AppConfig appConfig = AppConfig.load(context);
            if (appConfig == null)
                return;

            // A lawUrl of "0" opens the host alone.
            String path = "";
            if (!appConfig.lawUrl.equals("0"))
                path = appConfig.lawUrl;

            // ACTION_VIEW with an http URI hands the page to whichever app the system picks for
            // such links.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // No separator is inserted between host and path, so a lawUrl must carry its own
            // leading slash.
            intent.setData(Uri.parse("http://" + appConfig.host + path));
            // Started from the clicked view's context rather than through the fragment.
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Asks the server whether the email is free. emailValid becomes true only on a successful
     * reply. A rejection clears the flag and shows a message, and failures are ignored.
     */
    private void checkEmailAvailable(String email) {
        // The answer lands here asynchronously. Until it does, emailValid keeps whatever value an
        // earlier check or buildFormFields left in it.
        ResponseCallback loginResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A reply can arrive after the fragment is detached, when getString would throw,
                // so such a reply is dropped.
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    emailValid = true;
                } else {
                    emailValid = false;
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_email_used_before));
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        AddressRepository.checkEmail(email, context, loginResponseListener);
    }

    /**
     * Asks the server whether the mobile is free. mobileValid becomes true only on a successful
     * reply. A rejection clears the flag and shows a message, and failures are ignored.
     */
    private void checkMobileAvailable(String mobile) {
        // Works like the email check: until the answer arrives, mobileValid keeps its last value,
        // and validateMobile does not touch it for well-formed input.
        ResponseCallback loginResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Same detach guard as the email check, needed because the rejection branch calls
                // getString.
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    mobileValid = true;
                } else {
                    mobileValid = false;
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_mobile_used_before));
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        AddressRepository.checkMobile(mobile, context, loginResponseListener);
    }

    /**
     * Asks the server whether the username is free. Success sets usernameAvailable and clears
     * usernameTaken. A rejection sets usernameTaken and shows a message, and validateForm tests
     * usernameTaken before usernameAvailable, so a taken name blocks submit. While usernameTaken
     * is true, the text watcher in bindViews calls this again on every edit.
     */
    private void checkUsernameAvailable(String username) {
        ResponseCallback loginResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    usernameAvailable = true;
                    usernameTaken = false;
                } else {
                    usernameTaken = true;
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_username_used_before));
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        AddressRepository.checkUsername(username, context, loginResponseListener);
    }

    /**
     * Fills citySpinner with the cities of the chosen province. The province spinner
     * calls this with id 0 for its placeholder.
     */
    private void loadCities(int stateId) {
        // The placeholder empties the city list and clears citySelected, so the address is no
        // longer required because of a city.
        if (stateId == 0) {
            // An empty adapter leaves the city spinner with no selected item, so getSelectedItem
            // returns null until a real list is installed.
            BankAdapter adapter = new BankAdapter(context, new ArrayList<>());
            citySpinner.setAdapter(adapter);
            citySelected = false;
        }

        ResponseCallback loginResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Detach guard, since a city reply can outlive the fragment.
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    // response.data is cast without a check; the repository is expected to deliver
                    // a List of City on success.
                    List<City> list = (List<City>) response.data;

                    // Unlike the province and occupation lists, no id-0 placeholder is added here,
                    // so the city at position 0 is the default choice.
                    List<SpinnerItem> items = new ArrayList<>();
                    for (City city : list) {
                        SpinnerItem item = new SpinnerItem();
                        item.id = city.id;
                        // value carries the id as text and label the shown name. Validation and
                        // submission read only id.
                        item.value = String.valueOf(item.id);
                        item.label = city.name;

                        items.add(item);
                    }

                    BankAdapter adapter = new BankAdapter(context, items);
                    // citySelected follows the id of the current city, with an id of 0 counting as
                    // no city.
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            SpinnerItem item = (SpinnerItem) adapterView.getSelectedItem();
                            citySelected = item.id != 0;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Replaces any list from an earlier province. The placeholder province
                    // installs an empty adapter the same way.
                    citySpinner.setAdapter(adapter);
                } else {
                    if (response.errors.size() > 0) {
                        String errorMessage = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        // Fetches the cities of stateId asynchronously, and the reply fills citySpinner as above.
        City.load(stateId, context, loginResponseListener);
    }

    /**
     * Fetches the field definitions once per view creation. A successful reply stores them and is
     * the only caller of buildFormFields(true), so the runtime views are created just once. Other
     * outcomes leave formFields unchanged.
     */
    private void loadFormFields() {
        ResponseCallback loginResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!isAdded()) {
                    return;
                }

                if (response.success) {
                    // Unchecked cast; the reply is expected to hold a List of FormField on
                    // success.
                    formFields = (List<FormField>) response.data;
                    buildFormFields(true);
                } else {
                    if (response.errors.size() > 0) {
                        String errorMessage = response.errors.get(0);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        FormField.load(context, loginResponseListener);
    }

    /**
     * Builds or refreshes the runtime part of the form from formFields, with one if per fieldId;
     * ids outside 1 to 15 are ignored. With isPaint true, each field gets a new view appended to
     * containerLayout in list order, and the province and occupation lists are fetched. With
     * isPaint false, existing views are found by id and only their hints, titles or placeholder
     * labels are rewritten for the current mode. Fields 1 and 2 are layout fields and only get a
     * hint.
     */
    private void buildFormFields(boolean isPaint) {
        // The partner checkbox can be toggled before the field list arrives. The refresh then does
        // nothing, and the later paint uses the checkbox state at that time.
        if (formFields == null)
            return;

        // A reply can arrive after detach, and getString below would then throw.
        if (!isAdded()) {
            return;
        }

        // Read once, so every hint in this pass uses the same mode.
        boolean isPartner = partnerCheckBox.isChecked();
        // Margin 5 and padding 7, converted by UiUtils.dpToPx and truncated to int by the cast,
        // are shared by all runtime views.
        final int margin = (int) UiUtils.dpToPx(context, 5.0f);
        final int padding = (int) UiUtils.dpToPx(context, 7.0f);

        for (FormField item : formFields) {

            // Email is a layout field, so only its hint is set here. This replaces the hint that
            // bindViews adjusted for usernameIsMobile.
            if (item.fieldId == 1) {
                // Every hint follows one pattern: the label resource, then " - " and the server
                // description when it is not empty, then a space and the require text when the
                // field is required in the current mode. For example, label L with description D
                // gives "L - D", and "L - D R" when required, R being the require text.
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.email), item.description);
                } else {
                    message = getString(com.afiat.R.string.email);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += String.format(" %s", getString(com.afiat.R.string.require));

                        // A required email starts invalid, so submission waits for a server reply
                        // that sets the flag. emailRequiredPartner and emailRequired are only ever
                        // set to true. After a toggle, each still records that its own mode
                        // requires email, and validateEmail picks the one for the current mode.
                        emailValid = false;
                        emailRequiredPartner = true;
                    }

                } else {
                    if (item.requiredPlain) {
                        message += String.format(" %s", getString(com.afiat.R.string.require));

                        emailValid = false;
                        emailRequired = true;
                    }
                }

                // Overwrites the email hint, including any text bindViews appended.
                emailText.setHint(message);
            }

            if (item.fieldId == 2) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.mobile), item.description);
                } else {
                    message = getString(com.afiat.R.string.mobile);
                }

                // The mobile hint always carries the require suffix, whatever the server's flags
                // say. This matches validateMobile, which treats an empty mobile as invalid.
                message += String.format(" %s", getString(com.afiat.R.string.require));

                mobileText.setHint(message);
            }

            if (item.fieldId == 3) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.phone), item.description);
                } else {
                    message = getString(com.afiat.R.string.phone);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += String.format(" %s", getString(com.afiat.R.string.require));
                    }

                } else {
                    if (item.requiredPlain) {
                        message += String.format(" %s", getString(com.afiat.R.string.require));
                    }
                }

                // The new view takes the fieldId as its view id, which is how validateForm and
                // submitRegistration find it again later.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_PHONE);
                    field.setTextSize(12);
                    field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // containerLayout is a LinearLayout, so addView with a width and height
                    // attaches LinearLayout.LayoutParams and this cast holds. A new view has no
                    // params until it is added, which is why the margins are set afterwards.
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    // Refresh path: if the field was never painted the lookup returns null, and
                    // that field is skipped.
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 4) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.office), item.description);
                } else {
                    message = getString(com.afiat.R.string.office);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Office is plain text input and uses the same layout as the phone field, but
                // without the right gravity.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_TEXT);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 5) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.postal_code), item.description);
                } else {
                    message = getString(com.afiat.R.string.postal_code);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Postal code gets the number keyboard. This class checks only whether the field
                // is empty, not its length.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_NUMBER);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            // Gender uses a fixed three-item list. The request carries the item id, so the
            // placeholder sends 0, male 2 and female 3, while value holds "1" and "2" for the two
            // real choices.
            if (item.fieldId == 6) {
                List<SpinnerItem> items = new ArrayList<>();
                SpinnerItem emptyItem = new SpinnerItem();
                emptyItem.id = 0;
                // The placeholder's value is the gender label, but what is sent for it is its id
                // 0.
                emptyItem.value = getString(com.afiat.R.string.gender);

                String message;
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.gender), item.description);
                } else {
                    message = getString(com.afiat.R.string.gender);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // The hint goes into the placeholder's label, so the required suffix shows inside
                // the spinner.
                emptyItem.label = message;

                SpinnerItem maleItem = new SpinnerItem();
                maleItem.id = 2;
                maleItem.value = String.valueOf(1);
                maleItem.label = getString(com.afiat.R.string.male);

                SpinnerItem famaleItem = new SpinnerItem();
                famaleItem.id = 3;
                famaleItem.value = String.valueOf(2);
                famaleItem.label = getString(com.afiat.R.string.female);

                items.add(emptyItem);
                items.add(maleItem);
                items.add(famaleItem);

                // A fresh three-item adapter is built on both paths. On refresh it replaces the
                // existing spinner's adapter so the placeholder shows the new label.
                BankAdapter adapter = new BankAdapter(context, items);
                if (isPaint) {
                    Spinner field = new Spinner(context);
                    field.setId(item.fieldId);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    field.setPadding(padding, padding, padding, padding);
                    field.setAdapter(adapter);

                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    Spinner item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setAdapter(adapter);
                }
            }

            if (item.fieldId == 7) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.select_city_state), item.description);
                } else {
                    message = getString(com.afiat.R.string.select_city_state);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Field 7 is a title over two spinners. provinceSpinner lists provinces, and
                // citySpinner (view id 7) lists that province's cities. The id 7 lookups in
                // validation and submission therefore read the city.
                if (isPaint) {
                    final Spinner provinceSpinner = new Spinner(context);
                    provinceSpinner.setPadding(padding, padding, padding, padding);
                    provinceSpinner.setBackgroundResource(com.afiat.R.drawable.background_border_gray);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setWeightSum(2);

                    citySpinner = new Spinner(context);
                    citySpinner.setPadding(padding, padding, padding, padding);
                    citySpinner.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    citySpinner.setId(7);

                    // A width of 0 with weight 1 for each spinner, in a row whose weight sum is 2,
                    // gives each spinner half the width. The weights are set on the params below.
                    linearLayout.addView(citySpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(provinceSpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The row generated LinearLayout.LayoutParams when the spinners were added, so
                    // these casts hold.
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) provinceSpinner.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    layoutParam.weight = 1;

                    LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) citySpinner.getLayoutParams();
                    layoutParam2.setMargins(margin, margin, margin, margin);
                    layoutParam2.weight = 1;

                    provinceSpinner.setLayoutParams(layoutParam);
                    citySpinner.setLayoutParams(layoutParam2);

                    //make combine title and city
                    final LinearLayout container2 = new LinearLayout(context);
                    container2.setOrientation(LinearLayout.VERTICAL);

                    final TextView titleView = new PersianTextView(context);
                    titleView.setText(message);
                    titleView.setGravity(Gravity.RIGHT);
                    // The offset gives the title id 7 + 58789 = 58796, and the refresh path finds
                    // it with the same sum.
                    titleView.setId(item.fieldId + 58789);

                    container2.addView(titleView);

                    // The title's params come from container2, a vertical LinearLayout, so this
                    // gravity places it at the right edge.
                    LinearLayout.LayoutParams layoutParam4 = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                    layoutParam4.gravity = Gravity.RIGHT;
                    layoutParam4.setMargins(margin, margin, margin, margin);
                    titleView.setLayoutParams(layoutParam4);

                    container2.addView(linearLayout);

                    // container2 stacks the title above the spinner row and is the view
                    // containerLayout receives.
                    containerLayout.addView(container2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    //make items to spinner
                    ResponseCallback loginResponseListener = new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            // Detach guard, since the province reply can outlive the fragment.
                            if (!isAdded()) {
                                return;
                            }

                            if (response.success) {
                                List<Province> list = (List<Province>) response.data;

                                List<SpinnerItem> items = new ArrayList<>();
                                // Placeholder province with id 0. Selecting it makes loadCities
                                // empty the city list.
                                SpinnerItem emptyItem = new SpinnerItem();
                                emptyItem.id = 0;
                                emptyItem.value = getString(com.afiat.R.string.state);
                                emptyItem.label = getString(com.afiat.R.string.state);

                                items.add(emptyItem);
                                for (Province province : list) {
                                    SpinnerItem item = new SpinnerItem();
                                    item.id = province.id;
                                    item.value = String.valueOf(item.id);
                                    item.label = province.name;

                                    items.add(item);
                                }

                                final BankAdapter adapter = new BankAdapter(context, items);
                                provinceSpinner.setAdapter(adapter);
                                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        // The item id, not the value text, is the province id
                                        // passed on to loadCities.
                                        SpinnerItem item = adapter.getItem(position);
                                        int stateId = item.id;
                                        loadCities(stateId);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            } else {
                                if (response.errors.size() > 0) {
                                    String errorMessage = response.errors.get(0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    };

                    // Provinces are loaded only when painting; a refresh just retitles the row.
                    Province.load(context, loginResponseListener);
                } else {
                    TextView titleView = rootView.findViewById(item.fieldId + 58789);
                    if (titleView != null)
                        titleView.setText(message);
                }
            }

            if (item.fieldId == 8) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.birthday), item.description);
                } else {
                    message = getString(com.afiat.R.string.birthday);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                if (isPaint) {
                    final TextInputLayout textInputLayout = new TextInputLayout(context);
                    final PersianText textField = new PersianText(context);
                    textField.setId(item.fieldId);
                    // The text field keeps id 8 and its TextInputLayout takes 8 + 9999 = 10007, so
                    // the refresh path can reach both.
                    textInputLayout.setId(item.fieldId + 9999);
                    textField.setHint(message);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The row's weight sum is 10, split 8 for the date field and 2 for the button
                    // below.
                    linearLayout.setWeightSum(10);
                    // Disabled so the date can come only from the picker, not the keyboard.
                    textField.setEnabled(false);
                    textField.setTextSize(12);
                    textField.setPadding(padding, padding, padding, padding);

                    textInputLayout.addView(textField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final PersianButton button = new PersianButton(context);
                    button.setText(getString(com.afiat.R.string.select_date));
                    button.setTextColor(ContextCompat.getColor(context, com.afiat.R.color.white));
                    button.setBackgroundResource(com.afiat.R.drawable.file_option_background);
                    button.setTextSize(12);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker starts at year 1300. It writes the chosen date into the
                            // disabled field as year, month and day joined by slashes, the text
                            // later sent as field 8.
                            new ir.hamsaa.persiandatepicker.PersianDatePickerDialog(context)
                                    .setPositiveButtonString(getString(com.afiat.R.string.ok))
                                    .setNegativeButton(getString(com.afiat.R.string.canceled))
                                    .setTodayButton(getString(com.afiat.R.string.today))
                                    .setTodayButtonVisible(true)
                                    .setBackgroundColor(Color.WHITE)
                                    .setMinYear(1300)
                                    .setActionTextColor(Color.GRAY)
                                    .setListener(new DateCallback() {
                                        @Override
                                        public void onDateSelected(PersianDate persianCalendar) {
                                            textField.setText(String.format("%s/%s/%s", persianCalendar.getYear(), persianCalendar.getMonth(), persianCalendar.getDay()));
                                        }
                                    })
                                    .show();
                        }
                    });

                    linearLayout.addView(button, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(textInputLayout, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    containerLayout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) textInputLayout.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    layoutParam.weight = 8;

                    LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParam2.setMargins(margin, margin, margin, margin);
                    layoutParam2.weight = 2;

                    textInputLayout.setLayoutParams(layoutParam);
                    button.setLayoutParams(layoutParam2);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null) {
                        // Refresh sets the new hint on both the inner field and the surrounding
                        // TextInputLayout.
                        item2.setHint("");
                        item2.setHint(message);
                    }

                    TextInputLayout textInputLayout = rootView.findViewById(item.fieldId + 9999);
                    if (textInputLayout != null) {
                        textInputLayout.setHint("");
                        textInputLayout.setHint(message);
                    }
                }
            }

            if (item.fieldId == 9) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.occupation), item.description);
                } else {
                    message = getString(com.afiat.R.string.occupation);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Occupation spinner with view id 9.
                if (isPaint) {
                    final Spinner occupationSpinner = new Spinner(context);
                    occupationSpinner.setPadding(padding, padding, padding, padding);
                    occupationSpinner.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    occupationSpinner.setId(item.fieldId);

                    containerLayout.addView(occupationSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) occupationSpinner.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    occupationSpinner.setLayoutParams(layoutParam);

                    // Copied to a final local so the callback can use it as the placeholder label.
                    // If a refresh runs before the list arrives, the label still shows the mode at
                    // paint time.
                    final String finalMessage = message;
                    ResponseCallback loginResponseListener = new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            // Here the detach test is folded into the success test, so a reply
                            // after detach goes to the error branch.
                            if (response.success && isAdded()) {
                                List<Occupation> list = (List<Occupation>) response.data;

                                List<SpinnerItem> items = new ArrayList<>();
                                // Placeholder with id 0, which validateForm treats as no
                                // occupation when the field is required.
                                SpinnerItem emptyItem = new SpinnerItem();
                                emptyItem.id = 0;
                                emptyItem.value = getString(com.afiat.R.string.occupation);
                                emptyItem.label = finalMessage;
                                items.add(emptyItem);
                                for (Occupation occupation : list) {
                                    SpinnerItem item = new SpinnerItem();
                                    item.id = occupation.id;
                                    item.value = String.valueOf(item.id);
                                    item.label = occupation.name;

                                    items.add(item);
                                }

                                BankAdapter adapter = new BankAdapter(context, items);
                                occupationSpinner.setAdapter(adapter);
                            } else {
                                if (response.errors.size() > 0) {
                                    String errorMessage = response.errors.get(0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    };

                    Occupation.load(context, loginResponseListener);
                } else {
                    Spinner item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null) {
                        // The refresh edits the placeholder label in the adapter's own item list,
                        // then sets the adapter again so the spinner redraws it. If the list has
                        // not arrived yet the adapter is null and nothing changes.
                        BankAdapter adapter = (BankAdapter) item2.getAdapter();
                        if (adapter != null) {
                            List<SpinnerItem> items = adapter.getItems();
                            if (items.size() > 0) {
                                items.get(0).label = message;
                            }

                            item2.setAdapter(adapter);
                        }
                    }
                }
            }

            if (item.fieldId == 10) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.address), item.description);
                } else {
                    message = getString(com.afiat.R.string.address);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                if (isPaint) {
                    final PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_TEXT);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    // Keeps addressFilled in step with every edit, so clearing the address also
                    // drops the city requirement.
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            addressFilled = !editable.toString().equals("");
                        }
                    });
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 11) {
                // A new field is empty, which validateForm's required check covers; a refresh keeps
                // what the field's last focus loss found (10 digits, or empty).
                if (isPaint) nationalCodeValid = true;

                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.national_code), item.description);
                } else {
                    message = getString(com.afiat.R.string.national_code);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                if (isPaint) {
                    final PersianText nationalCodeField = new PersianText(context);
                    nationalCodeField.setId(item.fieldId);
                    nationalCodeField.setHint(message);
                    nationalCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    nationalCodeField.setTextSize(12);
                    nationalCodeField.setPadding(padding, padding, padding, padding);
                    nationalCodeField.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    nationalCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // Checked on leaving the field: exactly 10 characters, all ASCII
                            // digits. A failure shows a message and clears the flag (empty passes).
                            if (!hasFocus) {
                                String text = nationalCodeField.getText().toString();
                                // For example, "123456789" has 9 characters and gets the length
                                // message. "12345678ab" has 10 but fails the digit pattern and
                                // gets the malformed message. "1234567890" passes.
                                if (text.length() == 10) {
                                    Pattern mPattern = Pattern.compile("^[0-9]+$");
                                    Matcher matcher = mPattern.matcher(text);
                                    if (matcher.matches()) {
                                        nationalCodeValid = true;
                                    } else {
                                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_national_malformed));
                                        nationalCodeValid = false;
                                    }
                                } else {
                                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_national_code_min_is_10));
                                    nationalCodeValid = text.isEmpty();
                                }
                            }
                        }
                    });
                    containerLayout.addView(nationalCodeField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) nationalCodeField.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    nationalCodeField.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 12) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.tel_2), item.description);
                } else {
                    message = getString(com.afiat.R.string.tel_2);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Second telephone, built like the phone field with phone input and right gravity.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_PHONE);
                    field.setTextSize(12);
                    field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 13) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.tel_3), item.description);
                } else {
                    message = getString(com.afiat.R.string.tel_3);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Third telephone, built the same way as the second.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    field.setInputType(InputType.TYPE_CLASS_PHONE);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 14) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.method_acquainting), item.description);
                } else {
                    message = getString(com.afiat.R.string.method_acquainting);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Free-text field, built like the office field.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_TEXT);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }

            if (item.fieldId == 15) {
                String message = "";
                if (!item.description.equalsIgnoreCase("")) {
                    message = String.format("%s - %s", getString(com.afiat.R.string.reagent_code), item.description);
                } else {
                    message = getString(com.afiat.R.string.reagent_code);
                }

                if (isPartner) {
                    if (item.requiredPartner) {
                        message += " " + getString(com.afiat.R.string.require);
                    }

                } else {
                    if (item.requiredPlain) {
                        message += " " + getString(com.afiat.R.string.require);
                    }
                }

                // Free-text field, sent under key "15" like the other text fields.
                if (isPaint) {
                    PersianText field = new PersianText(context);
                    field.setId(item.fieldId);
                    field.setHint(message);
                    field.setInputType(InputType.TYPE_CLASS_TEXT);
                    field.setTextSize(12);
                    field.setPadding(padding, padding, padding, padding);
                    field.setBackgroundResource(com.afiat.R.drawable.background_border_gray);
                    containerLayout.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) field.getLayoutParams();
                    layoutParam.setMargins(margin, margin, margin, margin);
                    field.setLayoutParams(layoutParam);
                } else {
                    PersianText item2 = rootView.findViewById(item.fieldId);
                    if (item2 != null)
                        item2.setHint(message);
                }
            }
        }

        // The law row is built only when painting and only when a config loads with a non-null,
        // non-empty lawUrl. Without it no checkbox exists, and validateForm skips the acceptance
        // check.
        AppConfig appConfig = AppConfig.load(context);
        if (appConfig == null)
            return;

        if (appConfig.lawUrl != null) {
            if (!appConfig.lawUrl.equalsIgnoreCase("") && isPaint) {
                RelativeLayout relativeLayout = new RelativeLayout(context);
                CheckBox checkBox = new CheckBox(context);
                checkBox.setId(lawCheckBoxId);
                relativeLayout.addView(checkBox);
                // A click listener rather than a checked-change listener; lawAccepted mirrors the
                // checkbox after each tap.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked())
                            lawAccepted = true;
                        else
                            lawAccepted = false;
                    }
                });

                // RelativeLayout generated RelativeLayout.LayoutParams on addView, so these rules
                // apply: the checkbox sits at the right edge, centered vertically.
                RelativeLayout.LayoutParams layoutParam3 = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                layoutParam3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParam3.setMargins(margin, margin, margin, margin);
                checkBox.setLayoutParams(layoutParam3);

                TextView link = new PersianTextView(context);
                link.setId(lawLinkId);
                link.setText(getString(com.afiat.R.string.read_law));
                relativeLayout.addView(link);

                RelativeLayout.LayoutParams layoutParam2 = (RelativeLayout.LayoutParams) link.getLayoutParams();
                layoutParam2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // LEFT_OF places the link beside the checkbox and depends on the checkbox carrying
                // lawCheckBoxId.
                layoutParam2.addRule(RelativeLayout.LEFT_OF, lawCheckBoxId);
                layoutParam2.setMargins(margin, margin, margin, margin);
                link.setLayoutParams(layoutParam2);
                // Clicks reach the fragment's onClick, which opens the terms page built from
                // AppConfig's host and lawUrl.
                link.setOnClickListener(RegisterFragment.this);

                containerLayout.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Handles the register reply. The button text and listener are restored first so a rejected
     * request can be retried. Success passes the mobile field's text to the parent whether or not
     * it served as username, and a rejection shows the first server error.
     */
    private void onRegisterResult(ApiResponse response) {
        // The reply may land after detach; the button, resources and listener are then left alone.
        if (!isAdded()) {
            return;
        }

        submitButton.setText(getString(com.afiat.R.string.register));
        submitButton.setOnClickListener(RegisterFragment.this);

        if (response.success) {
            listener.onRegistered(mobileText.getText().toString());
        } else {
            UiUtils.showMessage(context, response.errors.get(0));
        }
    }

    /**
     * Binds the fixed layout views and attaches their listeners, and needs appSettings loaded
     * first. When the mobile is the username, the username field is hidden and the email and
     * mobile hints are extended. The server's field 1 and 2 hints later replace these hints when
     * those fields are listed.
     */
    private void bindViews() {
        //bind fields
        containerLayout = rootView.findViewById(com.afiat.R.id.frg_register_ll_container);
        partnerContainer = rootView.findViewById(com.afiat.R.id.frg_register_rl_container_partner);
        nameText = rootView.findViewById(com.afiat.R.id.frg_register_txt_name);
        emailText = rootView.findViewById(com.afiat.R.id.frg_register_txt_email);
        usernameText = rootView.findViewById(com.afiat.R.id.frg_register_txt_username);
        mobileText = rootView.findViewById(com.afiat.R.id.frg_register_txt_mobile);
        passwordText = rootView.findViewById(com.afiat.R.id.frg_register_txt_password);
        passwordConfirmText = rootView.findViewById(com.afiat.R.id.frg_register_txt_password_confirm);
        submitButton = rootView.findViewById(com.afiat.R.id.frg_register_btn_submit);
        partnerCheckBox = rootView.findViewById(com.afiat.R.id.frg_register_ch_partner);

        if (appSettings.usernameIsMobile) {
            usernameText.setVisibility(View.GONE);

            // The optional text is appended straight onto the layout hint, with no separator.
            String emailHint = emailText.getHint().toString() + getString(com.afiat.R.string.optional);
            emailText.setHint(emailHint);

            String mobileHint = mobileText.getHint().toString() + String.format(" (%s)", getString(com.afiat.R.string.your_mobile_is_your_username));
            mobileText.setHint(mobileHint);
        }

        // Only after a name has been reported taken does each edit re-ask the server. The taken
        // flag can then clear without the user leaving the field.
        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (usernameTaken)
                    checkUsernameAvailable(usernameText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Toggling the mode rewrites hints only; no views are added or removed.
        partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                buildFormFields(false);
            }
        });

        submitButton.setOnClickListener(this);

        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Checked on leaving the field, so the availability flags reflect the last text
                // that lost focus.
                if (!hasFocus)
                    validateUsername();
            }
        });

        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    validateEmail();
            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only a non-empty password is judged: 4 or more characters sets passwordValid,
                // and fewer shows a message. The flag is only ever set to true, so once set it
                // stays true. For example, "abc" shows the message and "abcd" passes.
                if (!hasFocus) {
                    String pass = passwordText.getText().toString();
                    if (!pass.equalsIgnoreCase("")) {
                        if (pass.length() >= 4) {
                            passwordValid = true;
                        } else {
                            UiUtils.showMessage(context, getString(com.afiat.R.string.error_password_min_is_4));
                        }
                    }
                }
            }
        });

        mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    validateMobile();
            }
        });

        // A null config skips only the partner hiding; every listener above is already attached.
        AppConfig appConfig = AppConfig.load(context);
        if (appConfig == null)
            return;

        // partnerHidden hides the partner container; nothing here changes the checkbox state.
        if (appConfig.partnerHidden) {
            partnerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Validates, then sends the registration. The fixed fields go under the keys name, username,
     * password, email, mobile and is_partner. Each listed runtime field goes under its fieldId as
     * a string, for example the postal code under "5". Spinner fields send the selected item's id
     * rather than its value.
     */
    private void submitRegistration() {
        if (!validateForm()) {
            return;
        }

        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        // With usernameIsMobile the mobile text is sent as both username and mobile.
        String username = appSettings.usernameIsMobile ? mobileText.getText().toString() : usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String password = passwordText.getText().toString();
        String repassword = passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        ContentValues requestPart = new ContentValues();
        requestPart.put("name", name);
        requestPart.put("username", username);
        requestPart.put("password", password);
        requestPart.put("email", email);
        requestPart.put("mobile", mobile);
        // Sent as the integer 1 or 0, not as a boolean.
        requestPart.put("is_partner", isPartner ? 1 : 0);

        for (FormField item : formFields) {

            // text fields: phone, office, postal code, address, national code, tel 2, tel 3, acquainting method, reagent code
            if (item.fieldId == 3 || item.fieldId == 4 ||
                    item.fieldId == 5 || item.fieldId == 10
                    || item.fieldId == 11 || item.fieldId == 12
                    || item.fieldId == 13 || item.fieldId == 14
                    || item.fieldId == 15) {
                // validateForm, which just passed, read each of these views by the same id.
                PersianText field = rootView.findViewById(item.fieldId);
                String fieldValue = field.getText().toString();
                requestPart.put(String.valueOf(item.fieldId), fieldValue);
            }

            if (item.fieldId == 6) {
                // If the spinner is not found or has no selection, the call throws inside the try.
                // The user then sees the failure message and nothing is sent.
                try {
                    Spinner spinner = rootView.findViewById(6);
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();
                    // Sends the item id, so the gender placeholder sends 0, male 2 and female 3.
                    requestPart.put(String.valueOf(item.fieldId), spinnerItem.id);
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_register_failed));
                    return;
                }
            }

            if (item.fieldId == 7) {
                try {
                    Spinner spinner = rootView.findViewById(7);
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();
                    // With an empty city list there is no selection, and key "7" is left out of
                    // the request.
                    if (spinnerItem != null)
                        requestPart.put(String.valueOf(item.fieldId), spinnerItem.id);
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_register_failed));
                    return;
                }
            }

            if (item.fieldId == 9) {
                try {
                    Spinner spinner = rootView.findViewById(9);
                    // The occupation placeholder sends 0; any other item sends the occupation's
                    // id.
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();
                    requestPart.put(String.valueOf(item.fieldId), spinnerItem.id);
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_register_failed));
                    return;
                }
            }

            if (item.fieldId == 8) {
                PersianText textField = rootView.findViewById(8);
                // Sends the date text exactly as the picker wrote it, or an empty string if no
                // date was chosen.
                String fieldValue = textField.getText().toString();
                requestPart.put(String.valueOf(item.fieldId), fieldValue);
            }
        }

        // onResponse delegates to onRegisterResult, which checks isAdded itself. onFailure
        // restores the button and shows the error only while the fragment is attached.
        ResponseCallback registerResponseListener = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onRegisterResult(response);
            }

            @Override
            public void onFailure(String error) {

                if (isAdded()) {
                    submitButton.setText(getString(com.afiat.R.string.register));
                    submitButton.setOnClickListener(RegisterFragment.this);
                    UiUtils.showMessage(context, error);
                }
            }
        };

        // Credentials go to the parent before the request is sent, whatever its outcome.
        listener.saveCredentials(username, password);
        AddressRepository.register(requestPart, context, registerResponseListener);
        // The button is relabelled and its listener removed after the request is issued; both
        // result paths restore them.
        submitButton.setText(getString(com.afiat.R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * A non-empty, well-formed email goes to the server check, and a malformed one shows a
     * message and clears emailValid. An empty email is valid unless it is
     * required in the current mode.
     */
    private void validateEmail() {
        String email = emailText.getText().toString();
        boolean isPartener = partnerCheckBox.isChecked();

        if (!email.equalsIgnoreCase("")) {
            // Format is checked with Android's Patterns.EMAIL_ADDRESS, and only a match goes to
            // the server.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                checkEmailAvailable(email);
            } else {
                UiUtils.showMessage(context, getString(com.afiat.R.string.error_email_malformed));
                emailValid = false;
            }
        } else {
            // Empty email is invalid only if the current mode requires it. For example, with the
            // partner box unchecked and emailRequired true, the result is false. With the box
            // checked and only emailRequired set, it is true.
            emailValid = !(!isPartener && emailRequired) && !(isPartener && emailRequiredPartner);
        }
    }

    /**
     * Judges the mobile text. Empty is invalid, exactly 11 ASCII digits go to the server check,
     * and anything else shows a message and is invalid. For example, "1234567890" has 10
     * characters and gets the length message, "1234567890a" has 11 but fails the pattern, and
     * "12345678901" is sent for checking.
     */
    private void validateMobile() {
        String mobile = mobileText.getText().toString();

        if (!mobile.equalsIgnoreCase("")) {
            if (mobile.length() == 11) {
                Pattern mPattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = mPattern.matcher(mobile);
                if (matcher.matches()) {
                    checkMobileAvailable(mobile);
                } else {
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_mobile_malformed));
                    mobileValid = false;
                }

            } else {
                UiUtils.showMessage(context, getString(com.afiat.R.string.error_mobile_min_is_11));
                mobileValid = false;
            }

        } else {
            mobileValid = false;
        }
    }

    /**
     * Accepts only ASCII letters in either case and digits, and sends a match to the server check.
     * An empty name does nothing. A non-matching one such as "user_1" only shows a message and
     * leaves the username flags as they were.
     */
    private void validateUsername() {
        String username = usernameText.getText().toString();

        if (!username.equalsIgnoreCase("")) {
            Pattern mPattern = Pattern.compile("^[a-zA-Z0-9]+$");
            Matcher matcher = mPattern.matcher(username);
            if (matcher.matches()) {
                checkUsernameAvailable(username);
            } else {
                UiUtils.showMessage(context, getString(com.afiat.R.string.error_username_english_and_number));
            }
        }
    }

    /**
     * Returns whether submission may proceed. The checks up to the law checkbox stop at the first
     * failure. After that, each empty required field shows its own message and the method keeps
     * going, so several messages can appear in one pass. The flag checks read state set earlier by
     * focus listeners and server replies.
     */
    private boolean validateForm() {
        if (formFields == null) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_register_filed));
            return false;
        }

        // Username flags matter only when the username is a separate field. With usernameIsMobile
        // the mobile checks below stand in for them.
        if (!appSettings.usernameIsMobile) {
            if (usernameTaken) {
                UiUtils.showMessage(context, getString(com.afiat.R.string.error_username_used_before));
                return false;
            } else if (!usernameAvailable) {
                UiUtils.showMessage(context, getString(com.afiat.R.string.error_username_invalid));
                return false;
            }
        }

        // For a well-formed email validateEmail does not set emailValid; the flag changes only
        // in the reply callback.
        validateEmail();
        if (!emailValid) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_email_invalid));
            return false;
        }

        // An empty or malformed mobile fails at once; for a well-formed one the flag changes in
        // the reply callback.
        validateMobile();
        // Only an empty or malformed mobile fails here at once. A well-formed one fails only if an
        // earlier server reply rejected it.
        if (!mobileValid) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_mobile_invalid));
            return false;
        }

        // Reflects the national code's last focus loss; an empty field leaves it true.
        if (!nationalCodeValid) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_national_code_invalid));
            return false;
        }

        // Set only by the password focus listener, so a password field never left since typing
        // fails here.
        if (!passwordValid) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_password_invalid));
            return false;
        }

        // The checkbox view exists only when buildFormFields drew the law row.
        if (!lawAccepted && rootView.findViewById(lawCheckBoxId) != null) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_law_checked));
            return false;
        }

        // From here on, failures accumulate in returnValue instead of returning.
        boolean returnValue = true;
        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        String username = appSettings.usernameIsMobile ? mobileText.getText().toString() : usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String password = passwordText.getText().toString();
        String repassword = passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        if (name.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_name));
            returnValue = false;
        }

        if (username.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_username));
            returnValue = false;
        }

        if (password.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_password));
            returnValue = false;
        }

        if (!repassword.equalsIgnoreCase(password)) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_password_confirm));
            returnValue = false;
        }

        // Both contact fields empty is a failure of its own.
        if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_email_or_mobile_require));
            returnValue = false;
        }

        for (FormField item : formFields) {

            if (item.fieldId == 1) {
                // Required in the current mode means requiredPlain when the partner box is
                // unchecked and requiredPartner when it is checked. For example, requiredPlain
                // true with requiredPartner false requires email only in plain mode.
                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (email.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_email));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 2) {
                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (mobile.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_mobile));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 3) {
                PersianText field = rootView.findViewById(3);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_phone));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 4) {
                PersianText field = rootView.findViewById(4);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_office));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 5) {
                PersianText field = rootView.findViewById(5);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_postal_code));
                        returnValue = false;
                    }
                }
            }

            // Gender has no try block; a painted gender spinner holds its three items, so it has a
            // selected item.
            if (item.fieldId == 6) {
                Spinner spinner = rootView.findViewById(6);
                SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (spinnerItem.id == 0) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_gender));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 7) {
                try {
                    Spinner spinner = rootView.findViewById(7);
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();

                    // The city is also required when the address has text.
                    if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner) || addressFilled) {
                        if (spinnerItem.id == 0) {
                            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_city));
                            returnValue = false;
                        }
                    }

                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_city));
                    returnValue = false;
                }
            }

            if (item.fieldId == 9) {
                try {
                    Spinner spinner = rootView.findViewById(9);
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();

                    if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                        if (spinnerItem.id == 0) {
                            UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_occupation));
                            returnValue = false;
                        }
                    }

                } catch (Exception e) {
                    // Before the occupation list arrives the spinner has no adapter and no
                    // selection, so a required occupation ends up here.
                    UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_occupation));
                    returnValue = false;
                }
            }

            if (item.fieldId == 8) {
                PersianText textField = rootView.findViewById(8);
                String fieldValue = textField.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_birthday));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 10) {
                final PersianText field = rootView.findViewById(10);
                String fieldValue = field.getText().toString();

                // The address is also required when a city with a non-zero id is selected.
                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner) || citySelected) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_address));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 11) {
                final PersianText field = rootView.findViewById(11);
                String fieldValue = field.getText().toString();

                // Only emptiness is tested here; the 10-digit rule comes from nationalCodeValid
                // above.
                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_national_code));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 12) {
                PersianText field = rootView.findViewById(12);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_tel_2));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 13) {
                PersianText field = rootView.findViewById(13);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_tel_3));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 14) {
                PersianText field = rootView.findViewById(14);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_method_acquainting));
                        returnValue = false;
                    }
                }
            }

            if (item.fieldId == 15) {
                PersianText field = rootView.findViewById(15);
                String fieldValue = field.getText().toString();

                if ((!isPartner && item.requiredPlain) || (isPartner && item.requiredPartner)) {
                    if (fieldValue.equalsIgnoreCase("")) {
                        UiUtils.showMessage(context, getString(com.afiat.R.string.error_no_reagent_code));
                        returnValue = false;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Implemented by the parent fragment, as onAttach enforces.
     */
    public interface RegisterListener {
        /**
         * Called on a successful reply with the mobile field's text.
         */
        void onRegistered(String mobile);

        /**
         * Receives the username sent with the request, which is the mobile only when
         * usernameIsMobile is set.
         */
        void saveCredentials(String username, String password);
    }
}
