package stubserver;

/**
 * The stand-in back end's endpoints for credit, charging, transactions, cheques and receipts, registered by StubServer's constructor.
 */
class CreditEndpoints {
    private final StubServer server;

    CreditEndpoints(StubServer server) {
        this.server = server;
    }
}
