/*
 * Collects the request paths of the app's API calls as string constants, grouped by feature. The
 * groups cover the cart, products, the banner wizard, orders and sendings, locations, shops,
 * users, addresses, price requests, tickets, home and content pages, categories, notifications,
 * credit and cheques. No value starts with a slash, and each is joined onto the server address.
 * These are compile-time constants, so Java copies their values into every class that reads them.
 * A changed path therefore reaches a class only when that class is compiled again. Lower camel
 * case and upper snake case names mix freely; only the string value is sent.
 */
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
    /** Removes a file option's file (ProductFile.removeOptionFile). */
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

    /** Product wizard: a product's galleries of ready designs. */
    public static final String bannerGalleries = "banner/galleries";
    /** Product wizard: upload of the design file. */
    public static final String bannerUpload = "banner/upload";
    /** Product wizard: upload and removal of a file option's file. */
    public static final String bannerOptionFileUpload = "banner/option-file/upload";
    /**
     * Differs from bannerOptionFileUpload only in the last segment, remove against upload. Both
     * are plain strings, so picking the wrong one still compiles and reaches the other endpoint.
     */
    public static final String bannerOptionFileRemove = "banner/option-file/remove";
    /** Product wizard: the price of the order. */
    public static final String bannerPrice = "banner/price";
    /** Product wizard: add the order to the cart. */
    public static final String bannerAddToCart = "banner/add-to-cart";
    /** The user's orders, all or (filter "bill") those with a bill (app.product2.Order.getOrders). */
    public static final String orderList = "order/list";
    /** One order of the user (app.product2.Order.getOrder). */
    public static final String orderDetail = "order/detail";
    /** Cancels an order (app.product2.AddressRepository.cancelOrder). */
    public static final String orderCancel = "order/cancel";
    /** Offers related to an order (app.product2.OfferRepository.loadForOrder). */
    public static final String orderOffers = "order/offers";
    /** The user's sendings in one state (app.product2.Order.getOrdersByStatus). */
    public static final String orderStates = "order/states";
    /** The orders of one sending (app.product2.OrderRepository.loadOrders). */
    public static final String sendingOrders = "order/sending-orders";
    /** The user's orders ready to send (app.product2.Order.getReadyOrders). */
    public static final String readyOrders = "order/ready";
    /** Addresses and sending types to send orders with (app.product2.OrderRepository.loadCheckout). */
    public static final String sendCheckout = "order/send-checkout";
    /** Sends the checked orders (app.product2.Order.sendOrders). */
    public static final String sendOrders = "order/send";
    /** Asks for the bank payment of a sending's cost (product2.Payment.requestBankPayment). */
    public static final String sendPayment = "order/send-payment";
    /** Provinces (Province.load). */
    public static final String provinces = "location/provinces";
    /** Cities of a province, by province_id (City.load). */
    public static final String cities = "location/cities";
    /** Shops by name, city_id and province_id (AppConfig.search). */
    public static final String searchCompany = "company/search";
    /** One shop's settings, by id (AppConfig.select). */
    public static final String selectCompany = "company/select";
    /** Login by username and password: the user with a new token (AddressRepository.login). */
    public static final String login = "user/login";
    /** Ends the token's session (AddressRepository.logout). */
    public static final String logout = "user/logout";
    /** The logged-in user's record (AddressRepository.refresh). */
    public static final String refresh = "user/refresh";
    /** A new user from the register form (AddressRepository.register). */
    public static final String register = "user/register";
    /** Whether the one of email, mobile or username sent is free (AddressRepository.checkEmail...). */
    public static final String checkUser = "user/check";
    /** Mobile activation by mobile and code (AddressRepository.activate). */
    public static final String activate = "user/activate";
    /** A recovery code for a username or mobile (AddressRepository.requestRecovery). */
    public static final String recovery = "user/recovery";
    /** A new password by user_id and recovery code (AddressRepository.resetPassword). */
    public static final String resetPassword = "user/reset-password";
    /** The logged-in user's new password (AddressRepository.changePassword). */
    public static final String changePassword = "user/change-password";
    /** The register form's fields (FormField.load). */
    public static final String registerFields = "register/fields";
    /** Occupations for the register form (Occupation.load). */
    public static final String occupations = "register/occupations";
    // Addresses (app.product2.Address, AddressRepository) and the province and city lists.
    public static final String addressCreate = "address/create";
    /**
     * Shares the address/ prefix with addressCreate and addresses; only the last segment tells
     * list, create, update and delete apart.
     */
    public static final String addressUpdate = "address/update";
    /**
     * Like its neighbours, a plain string, so a wrong pick among the address constants still
     * compiles.
     */
    public static final String addressDelete = "address/delete";
    // Price requests (app.product2.AskPrice, PriceRequestForm, OfferRepository.getRelated).
    public static final String askPriceForms = "askprice/forms";
    /**
     * askPriceForm and askPriceForms differ by one letter in both name and path, so a slip between
     * them still compiles.
     */
    public static final String askPriceForm = "askprice/form";
    /**
     * One of eight paths under the askprice/ prefix that differ only in their last segment.
     */
    public static final String askPriceCreate = "askprice/create";
    /**
     * askPriceList and askPriceDetail follow the same list and detail pair as the ticket group
     * below.
     */
    public static final String askPriceList = "askprice/list";
    public static final String askPriceDetail = "askprice/detail";
    /**
     * Its last segment, reply, also ends ticketReply; only the prefix keeps the two requests
     * apart.
     */
    public static final String askPriceReply = "askprice/reply";
    /**
     * Takes its last segment, accept, from the action it names; no other group here has an accept
     * path.
     */
    public static final String askPriceAccept = "askprice/accept";
    /**
     * askPriceOffers and orderOffers both end in offers under different prefixes, so their names
     * are the only guide to which is which.
     */
    public static final String askPriceOffers = "askprice/offers";
    // Support tickets (model.Ticket, model.Department, OfferRepository.markTicketRead).
    public static final String ticketDepartments = "ticket/departments";
    /**
     * One of six paths under the ticket/ prefix that differ only in their last segment.
     */
    public static final String ticketCreate = "ticket/create";
    public static final String ticketList = "ticket/list";
    /**
     * ticketList and ticketDetail mirror askPriceList and askPriceDetail, each under its own
     * prefix.
     */
    public static final String ticketDetail = "ticket/detail";
    /**
     * Ends in reply like askPriceReply; the ticket/ prefix is what keeps them apart.
     */
    public static final String ticketReply = "ticket/reply";
    /**
     * ticketRead is the only ticket path whose last segment is read; the rest name list, detail,
     * create, reply and departments.
     */
    public static final String ticketRead = "ticket/read";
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
    /** The logged-in user's credit figures (AddressRepository.fetchCredit). */
    public static final String credit = "credit/info";
    /** A payment into the account through a bank (AddressRepository.charge). */
    public static final String creditCharge = "credit/charge";
    /** The user's account transactions (TransactionModule.fetch). */
    public static final String transactions = "transaction/list";
    /** The user's cheques and receipts by state (Check.fetchChecks). */
    public static final String checks = "check/list";
    /** Sends a cheque or a receipt with its image (Check.submit). */
    public static final String checkSubmit = "check/submit";
}
