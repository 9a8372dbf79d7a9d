package stubserver;

/**
 * The stand-in back end's endpoints for orders, their details and sending them, registered by StubServer's constructor.
 */
class OrderEndpoints {
    private final StubServer server;

    OrderEndpoints(StubServer server) {
        this.server = server;
    }
}
