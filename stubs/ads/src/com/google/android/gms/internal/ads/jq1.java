/*
 * Stand-in for an ads SDK internal (com.google.android.gms.internal.ads.jq1): the
 * signal a c94 provides. Part of the plain ads stand-in.
 */
package com.google.android.gms.internal.ads;

public final class jq1 {
}
