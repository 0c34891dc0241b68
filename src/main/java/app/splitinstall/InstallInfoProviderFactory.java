package app.splitinstall;

import android.content.Context;

import app.core.ExecutorFactory;

public final class InstallInfoProviderFactory implements ExecutorFactory {
	private final ExecutorFactory contextProvider;

	public InstallInfoProviderFactory(ExecutorFactory contextProvider) {
		this.contextProvider = contextProvider;
	}

	/**
	 * Each call builds a new AppIdentity; the provider must supply a Context or the cast throws.
	 */
	@Override
	public final Object get() {
		return new AppIdentity(((Context) contextProvider.get()));
	}
}
