/*
 * Implements Provider so that every get call builds a new ProviderInstance, while getInstance
 * returns a factory from ProviderFactoryHolder.
 */
package provider;

import app.core.Provider;

public final class ProviderFactory implements Provider {

    public static ProviderFactory getInstance() {
        // The instance comes from ProviderFactoryHolder.create.
        return ProviderFactoryHolder.create();
    }
    
    @Override
	public final Object get() {
        return new ProviderInstance();
    }
}
