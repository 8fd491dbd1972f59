package com.selrifen.v5;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Callback for a Google Play services call. The Status result is checked but never acted on.
 */
class SelriFen$6$1
  implements ResultCallback<Status>
{
  final SelriFen$6 outer;

  SelriFen$6$1(SelriFen$6 outer) {
    this.outer = outer;
  }

  @Override
  public void onResult(@NonNull Status status)
  {
    // Success and failure both end here with no effect.
    if (status.isSuccess()) {}
  }
}
