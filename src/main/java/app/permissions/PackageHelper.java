/*
 * Wraps a Context and its PackageManager to check permissions, look up another package's info,
 * label and icon, and test who the current Binder caller is. Most methods delegate straight to the
 * platform. isCallerInstantApp and isPackageOwnedByUid choose a code path by platform version.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import androidx.core.util.Pair;

import app.platform.AndroidVersion;

public class PackageHelper {
	protected final Context context;

	public PackageHelper(Context context) {
		this.context = context;
	}

	/**
	 * Grants if either the IPC caller or this process holds the permission; returns
	 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
	 */
	public int checkSelfPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}

	public int checkPackagePermission(String permission, String packageName) {
		return context.getPackageManager().checkPermission(permission, packageName);
	}

	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}

	/**
	 * Reads ApplicationInfo once with flags 0 and uses it for both label and icon; an unknown
	 * package throws NameNotFoundException.
	 */
	public Pair getApplicationLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
		ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
		return Pair.create(context.getPackageManager().getApplicationLabel(applicationInfo),
		context.getPackageManager().getApplicationIcon(applicationInfo));
	}

	public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}

	/**
	 * When the caller is this same uid, the answer comes from InstantAppDetector's cache. On Oreo
	 * and later, the caller uid is resolved to a package name, and a uid with no name gives false.
	 * Older versions always give false for other callers.
	 */
	public boolean isCallerInstantApp() {
		if (Binder.getCallingUid() == android.os.Process.myUid()) {
			return InstantAppDetector.isInstantApp(context);
		}
		if (AndroidVersion.isAtLeastOreo()) {
			String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
			return nameForUid != null ? context.getPackageManager().isInstantApp(nameForUid) : false;
		}
		return false;
	}

	/**
	 * On KitKat and later, AppOpsManager.checkPackage throws SecurityException when the uid does
	 * not own the package. Otherwise the uid's package list is scanned. A null name or an empty
	 * lookup gives false.
	 */
	public final boolean isPackageOwnedByUid(int uid, String packageName) {
		if (AndroidVersion.isAtLeastKitKat()) {
			try {
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (appOpsManager == null) {
					// This NullPointerException is not caught by the SecurityException handler
					// below, so it reaches the caller.
					throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
				}
				appOpsManager.checkPackage(uid, packageName);
				return true;
			}
			catch (SecurityException e) {
				return false;
			}
		}
		String[] uidPackages = context.getPackageManager().getPackagesForUid(uid);
		if (packageName == null || uidPackages == null) {
			return false;
		}
		for (int i = 0; i < uidPackages.length; i++) {
			if (packageName.equals(uidPackages[i])) {
				return true;
			}
		}
		return false;
	}
}
