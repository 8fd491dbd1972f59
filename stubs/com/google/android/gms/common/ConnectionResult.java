// Stand-in for Google Play services' common.ConnectionResult: why a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
    /** Google Play services is not on the device. */
    public static final int SERVICE_MISSING = 1;
}
