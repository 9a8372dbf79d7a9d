package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afiat.R;

import adapter.TemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
import app.fragment.BaseFragment;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.Page;
import util.UiUtils;

/**
 * Templates list
 */
public class TemplatesFragment extends BaseFragment {

    /**
     * Built in setupRecyclerView and filled by onTemplatesResult.
     */
    private TemplateAdapter adapter;
    /**
     * Stays null when AppConfig.load returns null.
     */
    private String host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // layout
        rootView = inflater.inflate(R.layout.fragment_frg_template_pages, container, false);
        hostActivity.setPageTitle(getString(R.string.templates));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the list is built because the link listener uses host when a link is tapped.
        AppConfig config = AppConfig.load(this.getContext());
        if (config != null) {
            host = config.host;
        }

        // The adapter used by the result handler is created by setupRecyclerView just after this,
        // so the response must arrive later.
        loadTemplates();

        setupRecyclerView();

    }

    /**
     * Retrieving templates from api service
     */
    private void loadTemplates() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onTemplatesResult(response);
            }

            @Override
            public void onError(String errorMsg) {

                // Failures reported after detachment are ignored since rootView and context may no
                // longer be valid.
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        // Removed by whichever callback runs first.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        Page.fetchTemplates(this.activity, callback);
    }

    /**
     * On templates result from api service
     */
    private void onTemplatesResult(ApiResponse response) {
        // A detached fragment takes no action on the response, so the loader is not hidden.
        if (!this.isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // Unchecked cast; this request is taken to return a list of Page.
            List<Page> pages = (List<Page>) response.data;
            // Null data keeps the items already shown.
            if(pages == null){
                return;
            }
            adapter.setItems(pages);
        } else if (response.errors != null && response.errors.size() > 0) {

            // Each error gets its own message; an empty or null list shows nothing.
            for (String err : response.errors) {
                UiUtils.showMessage(context, err);
            }
        }
    }

    /**
     * Init recycler view to show list of templates
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new TemplateAdapter(new ArrayList<>(), getContext(), new TemplateAdapter.LinkListener() {
            @Override
            public void onLinkClick(String link) {
                // No slash is added, so link must begin with one.
                String downloadLink = "http://" + host + link;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(downloadLink));
                activity.startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);
        // Two columns laid out vertically, so items of different heights pack into a staggered
        // grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

}
