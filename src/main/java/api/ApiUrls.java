package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";

    // Addresses (app.product2.Address, AddressRepository) and the province and city lists.
    public static final String addressList = "address/list";
    public static final String addressCreate = "address/create";
    public static final String addressUpdate = "address/update";
    public static final String addressDelete = "address/delete";
    public static final String provinceList = "province/list";
    public static final String cityList = "city/list";
}
