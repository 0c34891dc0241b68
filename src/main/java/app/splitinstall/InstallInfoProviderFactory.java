/*
 * Provider whose get() builds a new AppIdentity on each call from the Context that the wrapped
 * provider supplies.
 */
package app.splitinstall;

import android.content.Context;

import app.core.Provider;

public final class InstallInfoProviderFactory implements Provider {
	private final Provider contextProvider;

	public InstallInfoProviderFactory(Provider contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public final Object get() {
		return new AppIdentity(((Context) contextProvider.get()));
	}
}
