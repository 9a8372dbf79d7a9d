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
