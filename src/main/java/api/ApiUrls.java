package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";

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
    /** The shop's bank gateways (app.product2.BankModule.loadBanks). */
    public static final String bankModules = "bank/modules";
    /** The shop's bank accounts (app.product2.BankRepository.loadBanks). */
    public static final String bankAccounts = "bank/accounts";
}
