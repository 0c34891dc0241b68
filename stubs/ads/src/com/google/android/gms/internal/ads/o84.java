/*
 * Stand-in for an ads SDK internal (com.google.android.gms.internal.ads.o84): a
 * provider, b = get. Part of the plain ads stand-in.
 */
package com.google.android.gms.internal.ads;

public interface o84 {
    Object b();
}
