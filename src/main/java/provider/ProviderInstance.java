package provider;

/**
 * The object ProviderFactory provides; each get() makes a new one.
 */
public final class ProviderInstance {
}
