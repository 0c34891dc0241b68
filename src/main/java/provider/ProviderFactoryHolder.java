/*
 * Keeps one shared ProviderFactory, returned by every create call.
 */
package provider;

/**
 * Holds the one ProviderFactory, made when this class loads.
 */
final class ProviderFactoryHolder {
    /**
     * Built during class initialisation, which the JVM runs once and thread-safely, so every
     * caller sees the same instance.
     */
    private static final ProviderFactory INSTANCE = new ProviderFactory();

    private ProviderFactoryHolder() {
    }

    static ProviderFactory create() {
        return INSTANCE;
    }
}
