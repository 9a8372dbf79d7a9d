package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";

    /** Product wizard: a product's galleries of ready designs. */
    public static final String bannerGalleries = "banner/galleries";
    /** Product wizard: upload of the design file. */
    public static final String bannerUpload = "banner/upload";
    /** Product wizard: upload and removal of a file option's file. */
    public static final String bannerOptionFileUpload = "banner/option-file/upload";
    public static final String bannerOptionFileRemove = "banner/option-file/remove";
    /** Product wizard: the price of the order. */
    public static final String bannerPrice = "banner/price";
    /** Product wizard: add the order to the cart. */
    public static final String bannerAddToCart = "banner/add-to-cart";
}
