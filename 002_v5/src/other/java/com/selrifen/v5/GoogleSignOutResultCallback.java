/*
 * Receives the Status of a Google sign-out request and checks whether it succeeded, holding on to
 * the connection-callbacks object passed in at construction in a final field.
 */
package com.selrifen.v5;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class GoogleSignOutResultCallback
  implements ResultCallback<Status>
{
  final GoogleApiClient.ConnectionCallbacks outer;

  GoogleSignOutResultCallback(GoogleApiClient.ConnectionCallbacks outer) {
    this.outer = outer;
  }

  @Override
  public void onResult(@NonNull Status status)
  {
    if (status.isSuccess()) {}
  }
}
