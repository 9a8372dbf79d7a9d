package stubserver;

/**
 * The stand-in back end's endpoints for the product wizard's steps, registered by StubServer's constructor.
 */
class WizardEndpoints {
    private final StubServer server;

    WizardEndpoints(StubServer server) {
        this.server = server;
    }
}
