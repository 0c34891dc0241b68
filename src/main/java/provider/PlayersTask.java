package provider;

/**
 * Holds the one ProviderFactory, made when this class loads.
 */
final class PlayersTask {
    private static final ProviderFactory INSTANCE = new ProviderFactory();

    private PlayersTask() {
    }

    static ProviderFactory create() {
        return INSTANCE;
    }
}
