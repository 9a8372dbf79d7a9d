/*
 * Fragment that shows one page's HTML in a WebView, with an optional download button. The caller
 * supplies either the Page through setPage or its id through setPageId before the view is created;
 * without a Page it fetches one by id. showPage fills the title, button and WebView, and the
 * WebView client routes tapped links to in-app screens through MainActivity or to an external
 * viewer.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.afiat.R;

import java.io.UnsupportedEncodingException;

import callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.main.MainActivity;
import model.ApiResponse;
import app.product2.AppConfig;
import app.product2.Page;
import util.JsonUtils;
import util.UiUtils;

/**
 * StaticPage item details page
 */
public class StaticPageFragment extends BaseFragment {

    private WebView webView;
    private Page page;
    /**
     * Used only when no Page was set; stays 0 unless setPageId is called.
     */
    private int pageId = 0;
    /**
     * Read from AppConfig; prefixes the download links.
     */
    private String host;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(activity).inflate(R.layout.frg_static_page, container, false);
        hostActivity.setPageTitle("");

        AppConfig config = AppConfig.load(this.getContext());
        if (config != null) {
            host = config.host;
        }

        /*
        The page is loaded from the api only when none was set.
         */
        if (this.page == null) {
            // Either path ends in showPage; a supplied Page skips the network request.
            loadPage();
        } else {
            showPage();
        }
        return rootView;
    }

    private void loadPage() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onPageResult(response);
            }

            @Override
            public void onError(String errorMsg) {
            }
        };
        Page.fetchPage(this.activity, callback, this.pageId);
    }

    private void onPageResult(ApiResponse response) {
        // Drops the result if the fragment was detached meanwhile.
        if (!this.isAdded()) {
            return;
        }
        if (response.success) {
            this.page = (Page) response.data;
            showPage();
        } else if (response.errors != null && response.errors.size() > 0) {

            for (String err : response.errors) {
            }
        }
    }

    /**
     * Calls when the page data is ready and
     * shows the page content in the webView
     */
    private void showPage() {
        if (page == null) {
            return;
        }
        // Stays visible until the WebView reports onPageFinished.
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        final Button downloadTemplateBtn = rootView.findViewById(R.id.downloadTemplateBtn);
        webView = rootView.findViewById(R.id.frg_static_page_web_view);

        hostActivity.setPageTitle(this.page.title);

        // The button appears only for a non-null, non-empty link.
        if (this.page.link != null && !this.page.link.equals(""))
            downloadTemplateBtn.setVisibility(View.VISIBLE);
        else
            downloadTemplateBtn.setVisibility(View.GONE);

        downloadTemplateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Plain concatenation with no separator, so page.link must start with its own
                // slash.
                String downloadLink = "http://" + host + page.link;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(downloadLink));
                activity.startActivity(i);
            }
        });

        // Content is loaded before the client is set, so its callbacks depend on loading still
        // being under way when setWebViewClient runs.
        UiUtils.loadHtml(page.content, webView, getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideLoader(rootView, R.id.component_loader_container);
                if (webView != null)
                    webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {

                // Exactly one "id=" is required; a URL with two splits into three parts and goes
                // straight to the external viewer.
                String[] urlArray = rawUrl.split("id=");
                if (urlArray.length == 2) {
                    if (urlArray[0].contains("static-pages")) {

                        // For static pages the part after id= is Base64 text; after decoding, all
                        // non-digits are removed before parsing the id.
                        byte[] data = Base64.decode(urlArray[1], Base64.DEFAULT);

                        try {
                            String s = new String(data, "UTF-8");
                            s = s.replaceAll("[^0-9]", "");
                            int id = JsonUtils.parseId(s);
                            ((MainActivity) activity).openStaticPageById(id);
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
                            view.getContext().startActivity(intent);
                        }
                    } else if (urlArray[0].contains("product-item-link")) {

                        ((MainActivity) activity).openProductOrder(JsonUtils.parseId(urlArray[1]));
                        return true;
                    } else if (urlArray[0].contains("banner-item-link")) {
                        ((MainActivity) activity).openProductBanner(JsonUtils.parseId(urlArray[1]));
                        return true;
                    }
                }

                // Also reached for unknown prefixes and by each URL without exactly one id=.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
                view.getContext().startActivity(intent);
                return true;
            }

        });

    }

    /**
     * Must be called before onCreateView to skip fetching.
     */
    public void setPage(Page page){
        this.page = page;
    }

    /**
     * Used by onCreateView only when no Page was set.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
