/*
 * Models a content page and loads pages from the server: the home data with its counts and page
 * list, the pages of one type, or one page by id. The three typed fetches share fetchPages, which
 * sends the type and parses each list element with parse. A Page can also stand for a list tab
 * built from a title and type alone, whose id stays 0 and whose content and link stay null.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.util.List;

import api.ApiUrls;
import callback.ResponseCallback;
import model.HomeData;

/**
 * A content page of the shop: a static page, an article, a news item or a template (type 1 to 4;
 * 5 is a page listing items, opened as a DynamicPage). content is HTML; link is a template's
 * download path on the shop's host.
 */
public class Page extends BaseModel {
    public static final int TYPE_ARTICLES = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_TEMPLATES = 4;
    public static final int TYPE_LIST = 5;

    public int id;
    public String title;
    public int type;
    public String content;
    public String link;

    public Page() {
    }

    /** A tab that opens a list of pages of this type rather than one page. */
    public Page(String title, int type) {
        this.title = title;
        this.type = type;
    }

    static Page parse(JSONObject json) {
        // Goes through the title-and-type constructor and then fills the rest. Missing keys give 0
        // or empty strings, never null.
        Page page = new Page(json.optString("title"), json.optInt("type"));
        page.id = json.optInt("id");
        page.content = json.optString("content");
        page.link = json.optString("link");
        return page;
    }

    /** data is the HomeData of the shop. */
    public static void fetchHomeData(Context context, ResponseCallback callback) {
        post(context, ApiUrls.HOME_DATA, null, result -> {
            JSONObject json = (JSONObject) result;
            // The three counts use getInt, so a reply missing any of them or the pages array
            // throws inside the parser. Each page element itself is read with opt getters.
            return new HomeData(json.getInt("article_count"), json.getInt("news_count"), json.getInt("template_count"),
                    (List<Page>) list(Page::parse).parse(json.getJSONArray("pages")));
        }, callback);
    }

    public static void fetchArticles(Context context, ResponseCallback callback) {
        fetchPages(TYPE_ARTICLES, context, callback);
    }

    public static void fetchNews(Context context, ResponseCallback callback) {
        fetchPages(TYPE_NEWS, context, callback);
    }

    public static void fetchTemplates(Context context, ResponseCallback callback) {
        fetchPages(TYPE_TEMPLATES, context, callback);
    }

    /** data is a List of Page of this type. */
    private static void fetchPages(int type, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        // type is one of the TYPE_ constants: fetchArticles sends 2, fetchNews 3 and
        // fetchTemplates 4. TYPE_LIST is never sent from here.
        values.put("type", type);
        post(context, ApiUrls.PAGES, values, list(Page::parse), callback);
    }

    /** data is the Page. */
    public static void fetchPage(Context context, ResponseCallback callback, int pageId) {
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        // The single page is parsed straight from the reply's JSONObject. Unlike the other calls,
        // fetchPage takes the page id last, after the callback.
        post(context, ApiUrls.PAGE, values, result -> parse((JSONObject) result), callback);
    }
}
