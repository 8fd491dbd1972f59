/*
 * Describes SDK HTTP endpoints as a Retrofit interface; Retrofit turns each method into a Call
 * that the caller must execute or enqueue. Each method returns a raw ResponseBody, so parsing the
 * reply is left to the caller. GET methods put their arguments in the query string.
 * @FormUrlEncoded POST methods send theirs as an application/x-www-form-urlencoded body. Paths
 * without a leading slash are resolved against the base URL's path, while a path starting with "/"
 * replaces it and starts at the host root.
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
 * Most methods here send a single token string, so whatever the caller packs into it is the whole
 * request payload.
 */
public interface GamotaApiService {
    /**
     * API Statistic
     */
    @GET("sdk/open")
    Call<ResponseBody> trackOpen(@Query("token") String token);

    /**
     * Same shape as trackOpen; only the path differs.
     */
    @GET("sdk/login")
    Call<ResponseBody> trackLogin(@Query("token") String token);

    /**
     * Despite the method name, this reads from the sdk/news path.
     */
    @GET("sdk/news")
    Call<ResponseBody> trackConfig(@Query("token") String token);

    /**
     * API Others
     */
    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(@Field("token") String token);

    /**
     * Form POSTs like this one carry the token in the body rather than the URL, so it does not
     * appear in request-line logs.
     */
    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(@Field("token") String token);

    /**
     * Same single-token form body as logCCU, sent to sdk/register-push.
     */
    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(@Field("token") String token);

    /**
     * Same single-token form body, sent to sdk/set-role.
     */
    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(@Field("token") String token);

    /**
     * API Payment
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
                                         @Field("sdkUserID") String sdkUserID,
                                         @Field("sdkUsername") String sdkUsername,
                                         @Field("signature") String signature,
                                         @Field("sign") String sign);

    /**
     * The leading slash makes this resolve to /checkin.php at the host root, ignoring any path in
     * the base URL. All twenty-two values are strings, so flags such as is_tablet must already be
     * formatted by the caller.
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(@Field("api_key") String apiKey,
                                     @Field("os_version") String os_version,
                                     @Field("lang") String lang,
                                     @Field("id") String id,
                                     @Field("sdk_version") String sdk_version,
                                     @Field("model") String model,
                                     @Field("sdk_build") String sdk_build,
                                     @Field("client") String client,
                                     @Field("bc") String bc,
                                     @Field("token") String token,
                                     @Field("user_groups") String user_groups,
                                     @Field("ad_id") String ad_id,
                                     @Field("attr") String attr,
                                     @Field("user_id") String user_id,
                                     @Field("mccmnc") String mccmnc,
                                     @Field("name") String name,
                                     @Field("resolution") String resolution,
                                     @Field("is_tablet") String is_tablet,
                                     @Field("network") String network,
                                     @Field("status") String status,
                                     @Field("version") String version,
                                     @Field("pid") String pid);

    /**
     * A GET with the token as a query parameter, so the token becomes part of the URL.
     */
    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(@Query("token") String token);

    /**
     * The key name is apikey, without the underscore used elsewhere. Both values go in the query
     * string.
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(@Query("apikey") String apikey, @Query("signature") String signature);

    /**
     * GET to sdk/check-me with the token in the query string.
     */
    @GET("sdk/check-me")
    Call<ResponseBody> ckme(@Query("token") String token);

    /**
     * Unlike the sdk/ paths, this one is under write/, relative to the base URL.
     */
    @FormUrlEncoded
    @POST("write/save-event-tracking")
    Call<ResponseBody> saveEventTracking(@Field("token") String token);

    /**
     * Same single-token GET shape as trackOpen, on the sdk/popup path.
     */
    @GET("sdk/popup")
    Call<ResponseBody> popup(@Query("token") String token);
}
