package stubserver;

/**
 * The stand-in back end's endpoints for price requests, support tickets and addresses, registered by StubServer's constructor.
 */
class RequestEndpoints {
    private final StubServer server;

    RequestEndpoints(StubServer server) {
        this.server = server;
    }
}
