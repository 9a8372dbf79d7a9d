/*
 * Immutable value holding the home page counts and pages. All four values are fixed in the
 * constructor and only read through the getters.
 */
package model;

import java.util.List;

import app.product2.Page;

/**
 * What the home page shows above the categories: how many articles, news and templates the shop
 * has, and its pages for the tab strip (Page.fetchHomeData).
 */
public class HomeData {
    private final int articleCount;
    private final int newsCount;
    private final int templateCount;
    private final List<Page> pages;

    public HomeData(int articleCount, int newsCount, int templateCount, List<Page> pages) {
        this.articleCount = articleCount;
        this.newsCount = newsCount;
        this.templateCount = templateCount;
        this.pages = pages;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public int getTemplateCount() {
        return templateCount;
    }

    /**
     * Returns the same list that was passed to the constructor, not a copy, so changes made
     * through it are seen by every holder of this HomeData.
     */
    public List<Page> getPages() {
        return pages;
    }
}
