// Stand-in for Google Play services' common.api.Api: an API a GoogleApiClient is built with (a marker here).
package com.google.android.gms.common.api;

public final class Api<O> {
}
