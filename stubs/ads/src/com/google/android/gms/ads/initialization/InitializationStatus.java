/*
 * Stand-in for the ads SDK's InitializationStatus.
 * Part of the plain ads stand-in: initialization always completes.
 */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
