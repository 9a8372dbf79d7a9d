package api;

/**
 * Server endpoints, each relative to the server address in R.string.server_url.
 */
public class ApiUrls {
    /**
     * Product detail, posted to by app.product2.Product.fetchProduct.
     */
    public static final String url = "product/detail";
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
}
