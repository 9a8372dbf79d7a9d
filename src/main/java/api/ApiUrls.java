package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";

    /** Home: the shop's sliders (Slide.fetchAll). */
    public static final String SLIDERS = "home/sliders";
    /** Home: counts of articles, news and templates, and the pages shown as tabs (Page.fetchHomeData). */
    public static final String HOME_DATA = "home/data";
    /** Content pages of one type: 2 articles, 3 news, 4 templates (Page.fetchArticles/News/Templates). */
    public static final String PAGES = "page/list";
    /** One content page by page_id (Page.fetchPage). */
    public static final String PAGE = "page/detail";
    /** The items of a dynamic list page by page_id (DynamicPage.fetchItems). */
    public static final String PAGE_ITEMS = "page/items";
    /** Root categories with their subcategories and products (Category.fetchAll). */
    public static final String CATEGORIES = "category/all";
    /** Child categories and products of category_id, 0 for the root (Category.fetchChildren). */
    public static final String CATEGORY_CHILDREN = "category/children";
    /** The categories from the root down to category_id (Category.getCategoryPath). */
    public static final String CATEGORY_PATH = "category/path";
    /** Every category that has products, with its products and their prices (Category.fetchPriceList). */
    public static final String PRICE_LIST = "category/prices";
    /** The user's notifications (OfferRepository.fetchAll). */
    public static final String NOTIFICATIONS = "notification/list";
    /** Deletes all of the user's notifications (OfferRepository.deleteAll). */
    public static final String NOTIFICATIONS_DELETE = "notification/delete-all";
    /** The number of the user's notifications, for the toolbar badge (OfferRepository.getNotificationCount). */
    public static final String NOTIFICATION_COUNT = "notification/count";
}
