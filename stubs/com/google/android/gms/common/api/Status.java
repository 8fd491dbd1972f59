// Stand-in for Google Play services' common.api.Status: the outcome of a call.
package com.google.android.gms.common.api;

public final class Status {
    /** Status codes used by the stand-ins. */
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
