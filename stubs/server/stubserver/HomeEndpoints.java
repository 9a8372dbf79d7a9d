package stubserver;

/**
 * The stand-in back end's endpoints for the home page, categories, content pages, contact and notifications, registered by StubServer's constructor.
 */
class HomeEndpoints {
    private final StubServer server;

    HomeEndpoints(StubServer server) {
        this.server = server;
    }
}
