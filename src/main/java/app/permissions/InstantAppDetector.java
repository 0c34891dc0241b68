package app.permissions;

import android.content.Context;

import app.platform.AndroidVersion;

/**
Detects whether the app is currently running as an instant app.
The result is cached for the application context it was computed for.
*/
public abstract class InstantAppDetector {
	private static Context cachedContext = null;
	private static Boolean cachedInstantResult = null;

	//returns true if the app is currently running as instant app
	public static synchronized boolean isInstantApp(Context context) {
		final Context applicationContext = context.getApplicationContext();
		// the cached result is only recalculated if the context changed
		if (cachedContext != null && cachedInstantResult != null && cachedContext == applicationContext) {
			return cachedInstantResult.booleanValue();
		}
		// Cleared first so that if the lookup throws, the next call recomputes rather than reusing
		// a result.
		cachedInstantResult = null;
		// Oreo and beyond check
		if (AndroidVersion.isAtLeastOreo()) {
			cachedInstantResult = Boolean.valueOf(context.getApplicationContext().getPackageManager().isInstantApp());
		}
		// older versions: look for the instant apps runtime class
		else {
			try {
				context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				cachedInstantResult = Boolean.valueOf(true);
			}
			catch (ClassNotFoundException e) {
				cachedInstantResult = Boolean.valueOf(false);
			}
		}
		cachedContext = applicationContext;
		return cachedInstantResult.booleanValue();
	}

}
