package provider;

import app.core.ExecutorFactory;

public final class ProviderFactory implements ExecutorFactory {

    public static ProviderFactory getInstance() {
        // The instance comes from PlayersTask.create.
        return PlayersTask.create();
    }
    
    @Override
	public final Object get() {
        // Every call returns a new ProviderInstance.
        return new ProviderInstance();
    }
}
