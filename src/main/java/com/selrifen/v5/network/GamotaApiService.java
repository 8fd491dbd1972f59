/*
 * Declares each server call as a Retrofit method: the annotation gives the HTTP verb and path, and
 * each parameter becomes a query or form key named exactly as written. GET calls carry their
 * values in the query string. FormUrlEncoded POST calls carry them in the request body.
 * NetworkOperator builds the signed token or the signed field set for each call, then enqueues it
 * with a CancelableCallback, so the parsing logic stays with the callers.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints. Every call returns the raw ResponseBody, which the caller must parse and
 * close.
 */
public interface GamotaApiService {

    /**
     * Paths without a leading slash resolve under the base URL's path. Paths starting with "/"
     * resolve from the host root and drop that path.
     */
    @GET("sdk/open")
    Call<ResponseBody> trackOpen(@Query("token") String token);

    /**
     * Same single-token shape as trackOpen; NetworkOperator puts ads_id in the token.
     */
    @GET("sdk/login")
    Call<ResponseBody> trackLogin(@Query("token") String token);

    /**
     * Requests sdk/news even though the method is named trackConfig; its token holds only ads_id
     * and the common values.
     */
    @GET("sdk/news")
    Call<ResponseBody> trackConfig(@Query("token") String token);

    /**
     * A form POST, so the token travels in the body rather than the query string; NetworkOperator
     * sends only the common values.
     */
    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(@Field("token") String token);

    /**
     * The token carries online_time, the seconds count passed to NetworkOperator.logCCU.
     */
    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(@Field("token") String token);

    /**
     * The token carries push_token beside ads_id.
     */
    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(@Field("token") String token);

    /**
     * Role fields reach the server only inside the token, and NetworkOperator adds them only once
     * roleId is stored in the encrypted preferences.
     */
    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(@Field("token") String token);

    /**
     * The form keys here are snake_case, while logReceiptConfirm uses camelCase for the same
     * values. The server reads the keys exactly as written.
     */
    @FormUrlEncoded
    @POST("sdk/google-receipt-confirm")
    Call<ResponseBody> confirmPayment(@Field("sdk_version") String sdkVersion,
                                      @Field("api_key") String apiKey,
                                      @Field("receipt") String receipt,
                                      @Field("signature") String signature,
                                      @Field("state") String state,
                                      @Field("target") String target,
                                      @Field("role_id") String roleId,
                                      @Field("role_name") String roleName,
                                      @Field("server_id") String serverId,
                                      @Field("server_name") String serverName,
                                      @Field("ref_platform") String refPlatform,
                                      @Field("sdk_userid") String sdkUserId,
                                      @Field("sdk_username") String sdkUsername);
    /**
     * Sends both "signature" and "sign" as separate fields.
     */
    @FormUrlEncoded
    @POST("sdk/log-receipt-confirm")
    Call<ResponseBody> logReceiptConfirm(@Field("sdkVersion") String sdkVersion,
                                         @Field("apiKey") String apiKey,
                                         @Field("receipt") String receipt,
                                         @Field("state") String state,
                                         @Field("target") String target,
                                         @Field("roleID") String roleID,
                                         @Field("roleName") String roleName,
                                         @Field("serverID") String serverID,
                                         @Field("serverName") String serverName,
                                         @Field("refPlatform") String refPlatform,
                                         @Field("refSource") String refSource,
                                         @Field("sdkUserID") String sdkUserID,
                                         @Field("sdkUsername") String sdkUsername,
                                         @Field("signature") String signature,
                                         @Field("sign") String sign);
    /**
     * The leading "/" makes this post to the host root, not under the base URL path.
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(@Field("api_key") String apiKey,
                                     @Field("os_version") String osVersion,
                                     @Field("lang") String lang,
                                     @Field("id") String id,
                                     @Field("sdk_version") String sdkVersion,
                                     @Field("model") String model,
                                     @Field("sdk_build") String sdkBuild,
                                     @Field("client") String isClient,
                                     @Field("bc") String bc,
                                     @Field("token") String token,
                                     @Field("user_groups") String userGroups,
                                     @Field("ad_id") String adId,
                                     @Field("attr") String attr,
                                     @Field("user_id") String userId,
                                     @Field("mccmnc") String mccmnc,
                                     @Field("name") String name,
                                     @Field("resolution") String resolution,
                                     @Field("is_tablet") String isTablet,
                                     @Field("network") String network,
                                     @Field("status") String status,
                                     @Field("version") String version,
                                     @Field("pid") String pid);

    /**
     * A GET whose token holds only the common values.
     */
    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(@Query("token") String token);

    /**
     * Unlike the token calls, the caller supplies both apikey and signature; note the lowercase
     * key "apikey", which differs from the inbox calls' "apiKey".
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(@Query("apikey") String apiKey,
                                      @Query("signature") String signature);

    /**
     * The leading "/" sends this to the host root; source and message go as plain fields with no
     * sign or api key.
     */
    @FormUrlEncoded
    @POST("/chatbot/telegram")
    Call<ResponseBody> IAPBotNotice(@Field("source") String source,
                                    @Field("message") String message);

    /**
     * Relative path, so it resolves under the base URL's path; the token carries event_key and
     * event_params.
     */
    @FormUrlEncoded
    @POST("write/save-event-tracking")
    Call<ResponseBody> saveEventTracking(@Field("token") String token);

    /**
     * The token carries ads_id and type, the popup kind the caller asks for.
     */
    @GET("sdk/popup")
    Call<ResponseBody> popup(@Query("token") String token);

    /**
     * The token carries only ads_id and the common values.
     */
    @GET("sdk/check-me")
    Call<ResponseBody> ckme(@Query("token") String token);

    /**
     * The leading "/" makes this resolve from the host root, unlike popup and the other relative
     * sdk/ paths.
     */
    @GET("/sdk/float-button/config")
    Call<ResponseBody> floatButtonConfig(@Query("token") String token);

    /**
     * Also rooted at "/", so it skips the base URL path; the token carries event and params.
     */
    @FormUrlEncoded
    @POST("/sdk/game-event-tracking")
    Call<ResponseBody> SDKTracking(@Field("token") String token);

    //Inbox-API

    @GET("read/inbox/list")
    Call<ResponseBody> getInboxList(@Query("apiKey") String apiKey,
                                    @Query("page") int page,
                                    @Query("time") int time,
                                    @Query("sign") String sign);

    /**
     * ids is a single string, so the caller joins several ids before sending.
     */
    @FormUrlEncoded
    @POST("/read/inbox/delete")
    Call<ResponseBody> inboxDeleteMessage(@Field("ids") String ids,
                                          @Field("apiKey") String apiKey,
                                          @Field("time") int time,
                                          @Field("sign") String sign);

    /**
     * Rooted at "/" like inboxDeleteMessage, while getInboxList uses a relative path, so with a
     * base URL that has a path the list call and this call reach different prefixes; time and sign
     * must match the values the sign was computed from.
     */
    @GET("/read/inbox/read")
    Call<ResponseBody> readInbox(@Query("id") String id,
                                 @Query("apiKey") String apiKey,
                                 @Query("time") int time,
                                 @Query("sign") String sign);
}
