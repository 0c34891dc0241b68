/*
 * Stand-in for an ads SDK internal (com.google.android.gms.internal.ads.p31): the
 * settings an ad request is built with. Part of the plain ads stand-in.
 */
package com.google.android.gms.internal.ads;

public final class p31 {
}
