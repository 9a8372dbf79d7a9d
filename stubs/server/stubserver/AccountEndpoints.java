package stubserver;

/**
 * The stand-in back end's endpoints for the shop search and selection, login, registration and the account, registered by StubServer's constructor.
 */
class AccountEndpoints {
    private final StubServer server;

    AccountEndpoints(StubServer server) {
        this.server = server;
    }
}
