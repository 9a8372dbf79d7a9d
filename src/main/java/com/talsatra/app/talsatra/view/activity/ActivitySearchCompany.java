/*
 * Lets the user find a company by name, province and city, then pick one. onCreate binds views,
 * starts loading provinces and runs an unfiltered search. Picking a province loads that province's
 * cities into a second spinner, and the search button sends the name together with the ids
 * selected in both spinners. Results fill a list, and a tapped item is passed to AppConfig.select;
 * a successful selection opens ActivityMain and closes this screen. The labels of the chosen
 * province and city are kept in fields only to build the filter summary shown above the results.
 */
package com.talsatra.app.talsatra.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainActivity;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.City;
import app.product2.Province;
import app.product2.SpinnerItem;

import adapter.BankAdapter;
import adapter.CompanyAdapter;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import callback.ResponseCallback;

public class ActivitySearchCompany extends MainActivity {
    private Spinner citySpinner;
    private Spinner stateSpinner;
    private PersianText searchNameInput;
    private LinearLayout searchButtonLayout;
    private RecyclerView resultsRecycler;
    private FloatingActionButton filterButton;
    private ImageView closeButton;
    private PersianTextView filterSummaryText;
    private ProgressBar loadingProgress;
    private CompanyAdapter resultsAdapter;
    /**
     * Label, not id, of the chosen province; null while the placeholder is selected. Searches read
     * ids straight from the spinners, so this field and selectedCity only feed the filter summary.
     */
    private String selectedState;
    /**
     * Label of the chosen city; null for the placeholder, and also cleared when the province
     * placeholder is picked.
     */
    private String selectedCity;

    /**
     * Errors are ignored, so the city spinner keeps whatever it showed before. This runs for every
     * province selection, including the placeholder's id 0.
     */
    private void loadCities(int provinceId) {
        ResponseCallback cityCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showCities(response);
            }

            @Override
            public void onError(String message) {
                // No action on error
            }
        };
        City.load(provinceId, context, cityCallback);
    }

    private void selectCompany(AppConfig company) {
        ResponseCallback selectCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showSelectResult(response);
            }

            @Override
            public void onError(String message) {
                UiUtils.hideLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
                UiUtils.showMessage(context, message);
            }
        };
        // The loader shown here is hidden either in onError or at the top of showSelectResult, so
        // both outcomes clear it.
        UiUtils.showLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        AppConfig.select(company.id, context, selectCallback);
    }

    private void loadStates() {
        ResponseCallback statesCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showStates(response);
            }

            @Override
            public void onError(String message) {
                // No action on error
            }
        };
        // Errors are ignored here too. With no province list installed, performSearch falls back
        // to ids of 0.
        Province.load(context, statesCallback);
    }

    /**
     * Hides the loader shown by selectCompany. On success it opens a new ActivityMain and closes
     * this screen.
     */
    private void showSelectResult(ApiResponse response) {
        UiUtils.hideLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        if (response.success) {
            startActivity(new Intent(context, ActivityMain.class));
            finish();
        } else {
            List<String> errorList = response.errors;
            // Each error is shown as its own message; a failure that carries no errors shows
            // nothing.
            if (errorList != null && errorList.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    private void showCities(ApiResponse response) {
        if (response.success) {
            List<City> cityList = (List) response.data;
            List<SpinnerItem> spinnerItems = new ArrayList<>();

            // The placeholder takes id 0, which both the selection listener and performSearch read
            // as no city filter.
            SpinnerItem defaultItem = new SpinnerItem();
            defaultItem.id = 0;
            defaultItem.label = getString(R.string.select_city);
            spinnerItems.add(defaultItem);

            for (City city : cityList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = city.id;
                spinnerItem.label = city.name;
                spinnerItems.add(spinnerItem);
            }

            BankAdapter bankAdapter = new BankAdapter(context, spinnerItems);
            citySpinner.setAdapter(bankAdapter);
            citySpinner.setVisibility(View.VISIBLE);

            // The listener is attached again with each new adapter. It only records the label,
            // because the id is read from the spinner at search time.
            citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    SpinnerItem selectedItem = (SpinnerItem) parent.getItemAtPosition(position);
                    if (selectedItem.id != 0) {
                        selectedCity = selectedItem.label;
                    } else {
                        selectedCity = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // No action needed
                }
            });
        }
    }

    private void showStates(ApiResponse response) {
        UiUtils.hideLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        if (response.success) {
            List<Province> provinceList = (List) response.data;
            List<SpinnerItem> spinnerItems = new ArrayList<>();

            SpinnerItem defaultItem = new SpinnerItem();
            defaultItem.id = 0;
            defaultItem.label = getString(R.string.select_state);
            spinnerItems.add(defaultItem);

            for (Province province : provinceList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = province.id;
                spinnerItem.label = province.name;
                spinnerItems.add(spinnerItem);
            }

            BankAdapter bankAdapter = new BankAdapter(context, spinnerItems);
            stateSpinner.setAdapter(bankAdapter);

            stateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    SpinnerItem selectedItem = (SpinnerItem) parent.getItemAtPosition(position);
                    // A real province stores its label. The placeholder clears both labels, hides
                    // the city spinner and moves it back to its placeholder, so the next search
                    // does not send a stale city id.
                    if (selectedItem.id != 0) {
                        selectedState = selectedItem.label;
                    } else {
                        selectedState = null;
                        selectedCity = null;
                        citySpinner.setVisibility(View.GONE);
                        if (citySpinner != null) {
                            citySpinner.setSelection(0);
                        }
                    }
                    // Runs in both branches, so picking the placeholder also requests cities with
                    // id 0.
                    loadCities(selectedItem.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // No action needed
                }
            });
        }
    }

    private void showSearchResults(ApiResponse response) {
        UiUtils.hideLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        loadingProgress.setVisibility(View.GONE);
        // The list is emptied first so that a failed response leaves no stale results.
        List companyList = new ArrayList<>();
        resultsAdapter.setItems(companyList);

        // The summary follows the labels at the time the response arrives. State A alone gives A,
        // state A with city B gives A - B, and with neither the text is cleared and hidden. A city
        // without a state leaves the previous text in place.
        if (selectedState != null) {
            filterSummaryText.setVisibility(View.VISIBLE);
            filterSummaryText.setText(selectedState);
        }

        if (selectedCity != null && selectedState != null) {
            filterSummaryText.setVisibility(View.VISIBLE);
            filterSummaryText.setText(MessageFormat.format("{0} - {1}", selectedState, selectedCity));
        } else if (selectedCity == null && selectedState == null) {
            filterSummaryText.setText("");
            filterSummaryText.setVisibility(View.GONE);
        }

        if (response.success) {
            List companies = (List) response.data;
            // The layout manager is set again on every successful response.
            resultsRecycler.setLayoutManager(new LinearLayoutManager(context));
            resultsAdapter.setItems(companies);
        } else {
            List<String> errorList = response.errors;
            if (errorList != null && errorList.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    private void performSearch(boolean isManualSearch) {
        String name = searchNameInput.getText().toString();
        int cityId;
        int stateId = 0;

        // The spinners have no items until their lists are loaded
        try {
            // The state id is read first so that it survives when only the city spinner is still
            // empty. With province 5 chosen and no city list yet, the city read throws on the null
            // item, and the search goes out with state 5 and city 0. If the state spinner is empty
            // too, both ids stay 0.
            stateId = ((SpinnerItem) stateSpinner.getSelectedItem()).id;
            cityId = ((SpinnerItem) citySpinner.getSelectedItem()).id;
        } catch (Exception e) {
            cityId = 0;
        }

        // Only a button press is checked, so the automatic search from onCreate goes out with an
        // empty name and both ids at 0. This check returns before the loader is shown, so nothing
        // needs hiding.
        if (isManualSearch && cityId == 0 && stateId == 0 && name.equalsIgnoreCase("")) {
            UiUtils.showMessage(context, getString(R.string.error_no_name_city_state));
            return;
        }

        // Collapses the filter panel before the request goes out.
        filterButton.setExpanded(false);
        ResponseCallback searchCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                showSearchResults(response);
            }

            @Override
            public void onError(String message) {
                UiUtils.hideLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);
                loadingProgress.setVisibility(View.GONE);
                UiUtils.showMessage(context, message);
            }
        };
        // Both the inline progress bar and the shared loader are shown, and showSearchResults and
        // onError each hide both.
        loadingProgress.setVisibility(View.VISIBLE);
        UiUtils.showLoader(findViewById(R.id.component_loader_container), R.id.component_loader_container);

        AppConfig.search(name, cityId, stateId, context, searchCallback);
    }

    /**
     * Must run before loadStates and performSearch, which use these fields. The search button,
     * filter button and close icon all report to onClick.
     */
    private void bindViews() {
        citySpinner = findViewById(R.id.activity_search_company_spinner_city);
        stateSpinner = findViewById(R.id.activity_search_company_spinner_state);
        searchNameInput = findViewById(R.id.activity_search_company_txt_name);
        searchButtonLayout = findViewById(R.id.activity_search_ll_btn_search);
        resultsRecycler = findViewById(R.id.activity_search_company_recycle);
        filterButton = findViewById(R.id.floatingBtn);
        closeButton = findViewById(R.id.closeDialog);
        filterSummaryText = findViewById(R.id.searchFilterTxt);
        loadingProgress = findViewById(R.id.progressBar);
        searchButtonLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Starts empty. Results arrive through showSearchResults, and a tapped item is passed to
        // selectCompany.
        resultsAdapter = new CompanyAdapter(context, new ArrayList<>()) {
            @Override
            public void onItemClick(AppConfig company) {
                selectCompany(company);
            }
        };
        resultsRecycler.setAdapter(resultsAdapter);
    }

    @Override
    public void onBackPressed() {
        // An expanded filter panel is collapsed first; the screen is left only when back is
        // pressed with the panel collapsed.
        if (filterButton.isExpanded()) {
            filterButton.setExpanded(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        // Views must be bound before the province load and the initial search use them. That
        // search passes false so it skips the empty-criteria check.
        bindViews();
        loadStates();
        performSearch(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    @Override
    public void onClick(android.view.View view) {
        super.onClick(view);
        // The three ids are checked independently: the search layout runs a checked search, the
        // filter button expands the panel and the close icon collapses it.
        int id = view.getId();

        if (id == R.id.activity_search_ll_btn_search) {
            performSearch(true);
        }

        if (id == R.id.floatingBtn) {
            filterButton.setExpanded(true);
        }

        if (id == R.id.closeDialog) {
            filterButton.setExpanded(false);
        }
    }
}
