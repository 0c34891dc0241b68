/*
 * Stand-in for an ads SDK internal (com.google.android.gms.internal.ads.c94): a
 * provider of signals, b = get. Part of the plain ads stand-in.
 */
package com.google.android.gms.internal.ads;

public interface c94 {
    Object b();
}
