/*
 * Lists the user's price requests and opens the dialog that chooses which form to fill in.
 * onCreateView issues two list requests, one with refresh false and one with true, and both
 * results pass through onListLoaded. Whichever arrives last therefore decides the adapter. No
 * request is made when AddressRepository.load returns null. The chosen form comes back through
 * onFormSelected, which hands its id and title to the activity to open the create screen.
 */
package askprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;

import app.dialog.SpecialListDialog;
import app.fragment.BaseFragment;
import app.product2.AddressRepository;
import model.ApiResponse;
import app.product2.AskPrice;
import app.product2.PriceRequestForm;
import adapter.AskPriceListAdapter;
import util.UiUtils;
import callback.ResponseCallback;

import java.util.List;

public class AskPriceListFragment extends BaseFragment implements View.OnClickListener, SpecialListDialog.SpecialListListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Held for SpecialListDialog through getForms and setForms. It starts null and only setForms
     * changes it.
     */
    List<PriceRequestForm> forms = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_list, container, false);
        activity.setPageTitle(getString(R.string.ask_price));
        bindViews();
        loadList(false);
        // Each call installs its own adapter when it succeeds, so the list can be redrawn twice on
        // first display.
        loadList(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The dialog reports a chosen form through onFormSelected.
        if (v.getId() == R.id.frg_ask_price_btn_submit) {
                SpecialListDialog specialListDialog = new SpecialListDialog();
                specialListDialog.show(getChildFragmentManager(), "dialog_special_list");
        }
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ask_price_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_list_recycle);
        PersianButton submitButton = rootView.findViewById(R.id.frg_ask_price_btn_submit);

        submitButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadList(true);
            }
        });
    }

    private void onListLoaded(ApiResponse response) {
        if (!isAdded()) return;
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try {
            if (!response.success) {
                return;
            }

            // response.data is cast to a raw List and passed as is. A cast failure is caught below
            // and shown as a message.
            List items = (List) response.data;
            AskPriceListAdapter adapter = new AskPriceListAdapter(context, items);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    private void loadList(boolean refresh) {
        //Check login
        if (AddressRepository.load(getContext()) == null) {
            //Not logged in yet
            UiUtils.hideLoader(rootView, R.id.component_loader_container);
            return;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onListLoaded(response);
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    refreshLayout.setRefreshing(false);
                    UiUtils.showMessage(context, errorMessage);
                }
            }
        };
        AskPrice.getList(context, callback, refresh);
    }

    @Override
    public List<PriceRequestForm> getForms() {
        return forms;
    }

    @Override
    public void setForms(List<PriceRequestForm> forms) {
        this.forms = forms;
    }

    @Override
    public void onFormSelected(int formId, String title) {
        // The id and title go to the create screen, which uses the title in the page title and
        // loads the form by its id.
        activity.openAskPriceCreate(formId, title);
    }
}
