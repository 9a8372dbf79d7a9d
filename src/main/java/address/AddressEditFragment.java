/*
 * Runs a form that either creates a new address or edits an existing one, depending on whether an
 * Address arrived in the fragment arguments. onCreate reads that argument into the address field,
 * and onCreateView then inflates the layout, binds the views (prefilling them in edit mode) and
 * starts loading provinces. When provinces arrive they fill the state spinner, and its selection
 * listener loads that province's cities into the city spinner. Both spinners preselect the entry
 * whose id matches the stored address. Each request shows the shared loader in rootView, and every
 * callback checks isAdded before touching views, since responses can arrive after the fragment has
 * left its activity.
 */
package address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import adapter.BankAdapter;
import callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.product2.Address;
import model.ApiResponse;
import app.product2.City;
import app.product2.Province;
import app.product2.SpinnerItem;
import util.UiUtils;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import java.util.ArrayList;
import java.util.List;

public class AddressEditFragment extends BaseFragment {

    private Callbacks listener;

    private PersianText userNameText;
    private PersianText phoneText;
    private Spinner citySpinner;
    private Spinner stateSpinner;
    private PersianText addressText;

    private PersianButton submitButton;

    private View rootView;

    /**
     * Null in new-address mode; when set, it switches the submit button to an update, prefills the
     * text fields, and picks the default spinner positions through its stateId and cityId.
     */
    private Address address;

    /**
     * Validates first, then shows the loader and sends the typed texts with the ids of the
     * selected province and city to Address.create. A success goes to onAddressAdded; a failure
     * hides the loader and shows the message only while the fragment is still attached.
     */
    private void submitNewAddress() {
        if (!validateInput()) {
            return;
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                onAddressAdded(response);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);

        // The casts hold because both spinner adapters are built from SpinnerItem lists in
        // onStatesLoaded and onCitiesLoaded, and validateInput has already rejected a null
        // selection.
        SpinnerItem state = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem city = (SpinnerItem) citySpinner.getSelectedItem();
        if (userNameText.getText() != null && phoneText.getText() != null && addressText.getText() != null) {
            Address.create(context, userNameText.getText().toString(), phoneText.getText().toString(),
                            state.id, city.id, addressText.getText().toString(), responseCallback);
        }
    }

    /**
     * Same flow as submitNewAddress, but it sends the stored address id to Address.update. When a
     * text is null it shows a toast instead of sending the request.
     */
    private void submitEditAddress() {
        if (!validateInput()) {
            return;
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                onAddressEdited(response);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);

        SpinnerItem state = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem city = (SpinnerItem) citySpinner.getSelectedItem();
        if (phoneText.getText() != null && userNameText.getText() != null && addressText.getText() != null) {
            Address.update(context, address.id, userNameText.getText().toString(), phoneText.getText().toString(),
                            state.id, city.id, addressText.getText().toString(), responseCallback);
        } else {
            UiUtils.showToast(getContext(), getString(R.string.error_read_fileds));
        }
    }

    /**
     * Only the text fields are filled here; the spinner selections are set later, when the
     * province and city lists load and an item id matches stateId or cityId. The page title set
     * here replaces the new-address title that onCreateView set just before calling bindViews.
     */
    private void fillForm(Address address) {
        userNameText.setText(address.name);
        phoneText.setText(address.phone);
        addressText.setText(address.address);

        submitButton.setText(getString(R.string.editAddressString));
        hostActivity.setPageTitle(getString(R.string.editAddressString));
    }

    /**
     * Called from the state spinner's selection listener with the chosen province id, so each
     * province change starts a new request.
     */
    private void loadCities(int stateId) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                onCitiesLoaded(response);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        City.load(stateId, context, responseCallback);
    }

    private void loadStates() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                onStatesLoaded(response);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        Province.load(context, responseCallback);
    }

    /**
     * The address is stored under the key "address", which onCreate reads back; passing null
     * leaves the fragment in new-address mode.
     */
    public static AddressEditFragment newInstance(Address address) {
        AddressEditFragment addressEditFragment = new AddressEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("address", address);

        addressEditFragment.setArguments(args);
        return addressEditFragment;
    }

    /**
     * On success it shows a toast and pops back to the previous screen. The loader is hidden after
     * either branch.
     */
    private void onAddressAdded(ApiResponse response) {
        if (! isAdded()) {
            return;
        }

        if (response.success) {
            UiUtils.showToast(context, getString(R.string.addressAddedSuccessfulyString));
            hostActivity.onBackPressed();
        } else {
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    private void onAddressEdited(ApiResponse response) {
        if (! isAdded()) {
            return;
        }

        if (response.success) {
            UiUtils.hideLoader(rootView, R.id.component_loader_container);
            UiUtils.showToast(context, getString(R.string.addressEditedSuccessfulyString));
            hostActivity.onBackPressed();
        } else {
            UiUtils.hideLoader(rootView, R.id.component_loader_container);
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }
    }

    /**
     * Turns each City into a SpinnerItem whose id is the city id and whose value and label are
     * both the city name. defaultPosition stays 0 unless a city id equals address.cityId, and a
     * later match overrides an earlier one. For example, ids [5, 9, 12] with cityId 9 give
     * position 1.
     */
    private void onCitiesLoaded(ApiResponse response) {
        if (! isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            List<City> cityList = (List<City>) response.data;
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            int defaultPosition = 0;
            for (int index = 0; index < cityList.size(); index++) {
                SpinnerItem spinnerItem = new SpinnerItem();
                City city = cityList.get(index);

                spinnerItem.id = city.id;
                if (address != null && address.cityId == city.id) {
                    defaultPosition = index;
                }
                spinnerItem.value = city.name;
                spinnerItem.label = spinnerItem.value;

                spinnerItems.add(spinnerItem);
            }

            BankAdapter adapter = new BankAdapter(context, spinnerItems);
            citySpinner.setAdapter(adapter);
            // The selection is applied before the listener is attached.
            citySpinner.setSelection(defaultPosition);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } else {
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }
    }

    /**
     * Builds the province spinner the same way as the city list, matching address.stateId for the
     * default position. Cities are loaded only through the listener attached below, so the city
     * spinner has no adapter until a province selection is reported.
     */
    private void onStatesLoaded(ApiResponse response) {
        if (! isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            List<Province> stateList = (List<Province>) response.data;
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            int defaultPosition = 0;
            for (int index = 0; index < stateList.size(); index++) {
                SpinnerItem spinnerItem = new SpinnerItem();
                Province state = stateList.get(index);

                spinnerItem.id = state.id;
                if (address != null && address.stateId == state.id) {
                    defaultPosition = index;
                }
                spinnerItem.value = state.name;
                spinnerItem.label = spinnerItem.value;

                spinnerItems.add(spinnerItem);
            }

            BankAdapter adapter = new BankAdapter(context, spinnerItems);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(defaultPosition);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                    // Each reported province selection reloads the cities and replaces the city
                    // spinner's adapter.
                    loadCities(item.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { /* do nothing */ }
            });
        } else {
            List<String> errors = response.errors;
            if ((errors != null) && (errors.size() > 0)) {
                for (String errorMessage : response.errors) {
                }
            }
        }
    }

    /**
     * Relies on onCreate having already set address, because this decides both the prefill and
     * which submit path the button takes.
     */
    private void bindViews(View view) {
        userNameText = view.findViewById(R.id.addressUserNameExt);
        phoneText = view.findViewById(R.id.addressPhoneExt);
        citySpinner = view.findViewById(R.id.frg_product_order_address_spinner_city);
        stateSpinner = view.findViewById(R.id.frg_product_order_address_spinner_state);
        addressText = view.findViewById(R.id.frg_product_order_address_txt_address);

        submitButton = view.findViewById(R.id.frg_product_order_address_btn_submit);

        if (address != null) {
            fillForm(address);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice between editing and creating is made at click time from the address
                // field.
                if (address != null) {
                    submitEditAddress();
                } else {
                    submitNewAddress();
                }
            }
        });
    }

    /**
     * Checks phone, then name, then address, then that a province and city are chosen, and reports
     * only the first failure. A null getText counts as passing.
     */
    private boolean validateInput() {
        if (phoneText.getText() != null && phoneText.getText().toString().equals("")) {
            UiUtils.showToast(context, getString(R.string.userPhoneNumberCannotBeEmptyString));
            return false;
        }

        if (userNameText.getText() != null && userNameText.getText().toString().equals("")) {
            UiUtils.showToast(context, getString(R.string.userNameCannotBeEmptyString));
            return false;
        }

        if (addressText.getText() != null && addressText.getText().toString().equals("")) {
            UiUtils.showToast(context, getString(R.string.addressCannotBeEmptyString));
            return false;
        }

        // A spinner reports no selection before its list has loaded or when the loaded list is
        // empty.
        if (stateSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null) {
            UiUtils.showToast(context, getString(R.string.error_no_city));
            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, address stays null and the form behaves as a new-address form.
        if (getArguments() != null) {
            this.address = (Address) getArguments().getSerializable("address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because every callback looks up the loader container through rootView.
        this.rootView = inflater.inflate(R.layout.fragment_frg_address_new, container, false);

        hostActivity.setPageTitle(getString(R.string.newAddressTitleString));
        bindViews(this.rootView);
        // Starts the province-then-city loading chain, after the views exist.
        loadStates();

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener reference is cleared so the fragment holds none once detached.
        listener = null;
    }

    public interface Callbacks {}

}
