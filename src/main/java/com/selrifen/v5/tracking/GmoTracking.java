/*
 * Sends an SDK tracking event and its JSON payload through the given NetworkOperator, without
 * reporting any outcome.
 */
package com.selrifen.v5.tracking;

import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class GmoTracking {
    public static void SDKTracking(final NetworkOperator networkOperator, String event, String jsonPayload) {
        // Both callbacks are empty, so the result and any error are dropped.
        networkOperator.SDKTracking(event,jsonPayload, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

}
