package stubserver;

/**
 * The stand-in back end's endpoints for the product order form: product, files, gallery and adding to the cart, registered by StubServer's constructor.
 */
class ProductEndpoints {
    private final StubServer server;

    ProductEndpoints(StubServer server) {
        this.server = server;
    }
}
