package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";
    /** Provinces (Province.load). */
    public static final String provinces = "location/provinces";
    /** Cities of a province, by province_id (City.load). */
    public static final String cities = "location/cities";
}
