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
    // Price requests (app.product2.AskPrice, PriceRequestForm, OfferRepository.getRelated).
    public static final String askPriceForms = "askprice/forms";
    public static final String askPriceForm = "askprice/form";
    public static final String askPriceCreate = "askprice/create";
    public static final String askPriceList = "askprice/list";
    public static final String askPriceDetail = "askprice/detail";
    public static final String askPriceReply = "askprice/reply";
    public static final String askPriceAccept = "askprice/accept";
    public static final String askPriceOffers = "askprice/offers";
    // Support tickets (model.Ticket, model.Department, OfferRepository.markTicketRead).
    public static final String ticketDepartments = "ticket/departments";
    public static final String ticketCreate = "ticket/create";
    public static final String ticketList = "ticket/list";
    public static final String ticketDetail = "ticket/detail";
    public static final String ticketReply = "ticket/reply";
    public static final String ticketRead = "ticket/read";
}
