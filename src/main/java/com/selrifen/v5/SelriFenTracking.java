/*
 * Forwards an SDK tracking event name and its parameter string to the given NetworkOperator.
 */
package com.selrifen.v5;

import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SelriFenTracking {

    public static void SDKTracking(NetworkOperator networkOperator, String eventName, String parameter) {
        // Both callback methods have empty bodies, so the caller gets no signal of the request's
        // outcome.
        networkOperator.SDKTracking(eventName, parameter, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

}
