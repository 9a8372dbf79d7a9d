package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";
    /** Number of items in the user's cart (app.model.CartRepository.getCartCount). */
    public static final String cartCount = "cart/count";
    /** The user's open cart and its items (model.Cart.fetchCart). */
    public static final String cart = "cart/list";
    /** Changes one cart item's count (model.Cart.updateItem). */
    public static final String cartUpdate = "cart/update";
    /** Removes one cart item (model.Cart.removeItem). */
    public static final String cartRemove = "cart/remove";
    /** The user's submitted carts (model.Cart.fetchHistory). */
    public static final String cartHistory = "cart/history";
    /** One submitted cart (model.Cart.fetchDetails). */
    public static final String cartDetails = "cart/details";
    /** Checks a discount code (app.product2.CartApi.checkDiscount). */
    public static final String cartDiscount = "cart/discount";
    /** The shop's sending types (app.product2.SendType.fetchAll). */
    public static final String sendTypes = "cart/send-types";
    /** Turns the cart into an order (app.product2.CartApi.submitCart). */
    public static final String cartSubmit = "cart/submit";
    /** Asks for a bank payment of the unpaid cart (app.product2.CartApi.payWithBank). */
    public static final String cartPayment = "cart/payment";
    /** The shop's bank gateways (app.product2.BankModule.loadBanks). */
    public static final String bankModules = "bank/modules";
    /** The shop's bank accounts (app.product2.BankRepository.loadBanks). */
    public static final String bankAccounts = "bank/accounts";
    /** Submits the order of a cart made from an offer (app.product2.OfferRepository.submitOrder). */
    public static final String offerSubmitOrder = "offer/submit-order";
    /** The user's addresses (app.product2.AddressRepository.fetchAddresses). */
    public static final String addresses = "address/list";

    /** Upload of a product file slot's file (ProductFile.uploadSizedFile). */
    public static final String productUploadFile = "product/upload-file";
    /** Upload of a file option's file (ProductFile.uploadOptionFile). */
    public static final String productUploadOptionFile = "product/upload-option-file";
    /** The text of a text option (ProductFile.saveOptionText). */
    public static final String productOptionText = "product/option-text";
    /** The category chain of a product's breadcrumb (product.CategoryRepository). */
    public static final String productCategories = "product/categories";
    /** The server's price of an order (Order.requestPrice). */
    public static final String productPrice = "product/price";
    /** A gallery's categories (GalleryCategory.loadCategories). */
    public static final String galleryCategories = "gallery/categories";
    /** A gallery category's designs (GalleryRepository.loadItems). */
    public static final String galleryItems = "gallery/items";
    /** Adds an order of a product to the cart (Order.submit). */
    public static final String cartAdd = "cart/add";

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
