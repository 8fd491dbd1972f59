package com.selrifen.v5.network;

import com.selrifen.v5.libs.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback every server call takes. Every HTTP status reaches onSuccess (callers check the
 * status themselves); a failed request reaches onFailure. A 401 means the server no longer knows
 * the session: while a login is stored, the SDK is logged out through "EventLogout", as the
 * account screen's logout does.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    private final String tag;

    public CancelableCallback() {
        this(null);
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == 401 && NetworkOperator.getInstance().isLoggedIn()) {
            EventBus.getDefault().post(true, "EventLogout");
        }
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }
}
