/*
 * Fragment that shows a vertical list of article pages. Once the view exists it shows a loader,
 * starts Page.fetchArticles with a callback and builds the RecyclerView. The callback hides the
 * loader and either fills the adapter or shows each error message, but only while the fragment is
 * still attached.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import adapter.ArticleAdapter;
import callback.ResponseCallback;
import app.fragment.BaseFragment;
import model.ApiResponse;
import app.product2.Page;
import util.UiUtils;

/**
 * Articles list
 */
public class ArticlesFragment extends BaseFragment {

    /**
     * Created in setupRecyclerView and filled by onArticlesResult.
     */
    private ArticleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // layout
        rootView = inflater.inflate(R.layout.fragment_frg_article_pages, container, false);
        hostActivity.setPageTitle(getString(R.string.articles));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onArticlesResult writes into adapter, which setupRecyclerView creates right after this
        // call, so the result must arrive after onViewCreated returns.
        loadArticles();

        setupRecyclerView();

    }

    /**
     * Retrieving articles from api service
     */
    private void loadArticles() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onArticlesResult(response);
            }

            @Override
            public void onError(String errorMsg) {

                // A detached fragment has no usable views or context, so failures arriving late
                // are dropped.
                if (isAdded()) {
                    UiUtils.hideLoader(rootView, R.id.component_loader_container);
                    UiUtils.showMessage(context, errorMsg);
                }
            }
        };
        // The loader stays up until onArticlesResult or onError hides it.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        Page.fetchArticles(this.activity, callback);
    }

    /**
     * On articles result from api service
     */
    private void onArticlesResult(ApiResponse response) {
        // Skips the whole result, loader included, when the fragment has been detached.
        if (!this.isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // Unchecked cast: data is taken to hold a list of Page for this request.
            List<Page> pages = (List<Page>) response.data;
            // A null list leaves whatever the adapter already holds.
            if(pages == null){
                return;
            }
            adapter.setItems(pages);
        } else if (response.errors != null && response.errors.size() > 0) {

            // Each error string becomes its own message; a failure with no errors shows nothing.
            for (String err : response.errors) {
                UiUtils.showMessage(context, err);
            }
        }
    }

    /**
     * Init recycler view to show list of articles
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Starts empty so the list can be attached before any data arrives; the item listener adds
        // no behaviour.
        adapter = new ArticleAdapter(new ArrayList<>(), getContext(), new ArticleAdapter.ItemListener() {
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

}
