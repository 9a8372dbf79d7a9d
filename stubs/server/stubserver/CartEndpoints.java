package stubserver;

/**
 * The stand-in back end's endpoints for the cart, its history, checkout and the bank payment request, registered by StubServer's constructor.
 */
class CartEndpoints {
    private final StubServer server;

    CartEndpoints(StubServer server) {
        this.server = server;
    }
}
