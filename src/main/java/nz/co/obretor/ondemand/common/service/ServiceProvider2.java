package nz.co.obretor.ondemand.common.service;

/**
 * Static access to the shared {@link ConsumerServiceBroker} and {@link ContentServiceBroker} instances.
 */
public final class ServiceProvider2 {
    /**
     * Holds no state; both getters are static.
     */
    public final static ServiceProvider2 INSTANCE = new ServiceProvider2();

    private ServiceProvider2() {
    }

    /**
     * Returns whatever ConsumerServiceBroker.instance holds at call time. No broker is created
     * here.
     */
    public static ConsumerServiceBroker getBroker() {
        return ConsumerServiceBroker.instance;
    }

    /**
     * The content service's broker, whose contentService answers the search screen.
     */
    public static ContentServiceBroker broker() {
        return ContentServiceBroker.Companion.getInstance();
    }

    public static ContentServiceBroker getContentServiceBroker() {
        return ContentServiceBroker.Companion.getInstance();
    }

    public static ServiceProvider2 getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the cached menu and pages, so the next requests load them again.
     */
    public void invalidate() {
        getContentServiceBroker().clearCache();
    }
}
