/*
 * Holds a Context together with its package name, read once at construction.
 */
package app.splitinstall;

import android.content.Context;

import app.core.Logger;

public final class AppIdentity {
	private static final Logger logger = new Logger("SplitInstallInfoProvider");
	private final Context context;
	private final String packageName;

	AppIdentity(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
	}
}
