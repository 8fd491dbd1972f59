/*
 * Declares the HTTP endpoints the SDK calls as a Retrofit interface. Each method builds a Call
 * whose reply comes back as a raw ResponseBody, so callers do their own JSON parsing. GET methods
 * send their arguments as query parameters, and every POST is form-encoded through @Field
 * parameters. Most endpoints take only a token, while the receipt-confirmation and check-in calls
 * send many named fields; for those, the order of the parameters decides which value goes under
 * which name. Paths resolve against the Retrofit base URL, and the one path with a leading slash
 * resolves differently.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GamotaApiService {
    /**
     * The token travels in the URL query string, as in sdk/open?token=abc, and Retrofit leaves out
     * a query parameter whose value is null.
     */
    @GET("sdk/open")
    Call<ResponseBody> trackOpen(@Query("token") String token);

    @GET("sdk/login")
    Call<ResponseBody> trackLogin(@Query("token") String token);

    @GET("sdk/news")
    Call<ResponseBody> trackConfig(@Query("token") String token);

    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(@Field("token") String token);

    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(@Field("token") String token);


    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(@Field("token") String token);

    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(@Field("token") String token);


    /**
     * All thirteen parameters are Strings, so callers must pass them in exactly this order.
     * Swapping two arguments still compiles but sends each value under the other's name.
     */
    @FormUrlEncoded
    @POST("sdk/google-receipt-confirm")
    Call<ResponseBody> confirmPayment(@Field("sdk_version") String sdk_version,
                                      @Field("api_key") String api_key,
                                      @Field("receipt") String receipt,
                                      @Field("signature") String signature,
                                      @Field("state") String state,
                                      @Field("target") String target,
                                      @Field("role_id") String role_id,
                                      @Field("role_name") String role_name,
                                      @Field("server_id") String server_id,
                                      @Field("server_name") String server_name,
                                      @Field("ref_platform") String ref_platform,
                                      @Field("sdk_userid") String sdk_userid,
                                      @Field("sdk_username") String sdk_username);


    /**
     * This method sends the same thirteen snake_case fields, in the same order, as confirmPayment;
     * only the path is different.
     */
    @FormUrlEncoded
    @POST("sdk/huawei-receipt-confirm")
    Call<ResponseBody> HMSConfirmPayment(@Field("sdk_version") String sdk_version,
                                      @Field("api_key") String api_key,
                                      @Field("receipt") String receipt,
                                      @Field("signature") String signature,
                                      @Field("state") String state,
                                      @Field("target") String target,
                                      @Field("role_id") String role_id,
                                      @Field("role_name") String role_name,
                                      @Field("server_id") String server_id,
                                      @Field("server_name") String server_name,
                                      @Field("ref_platform") String ref_platform,
                                      @Field("sdk_userid") String sdk_userid,
                                      @Field("sdk_username") String sdk_username);


    /**
     * Field names here are camelCase and the order is different from confirmPayment: signature
     * comes after sdk_username and is followed by an extra sign field. Arguments laid out for
     * confirmPayment cannot be reused here unchanged.
     */
    @FormUrlEncoded
    @POST("sdk/log-receipt-confirm")
    Call<ResponseBody> logReceiptConfirm(@Field("sdkVersion") String sdk_version,
                                      @Field("apiKey") String api_key,
                                      @Field("receipt") String receipt,
                                      @Field("state") String state,
                                      @Field("target") String target,
                                      @Field("roleID") String role_id,
                                      @Field("roleName") String role_name,
                                      @Field("serverID") String server_id,
                                      @Field("serverName") String server_name,
                                      @Field("refPlatform") String ref_platform,
                                      @Field("sdkUserID") String sdk_userid,
                                      @Field("sdkUsername") String sdk_username,
                                      @Field("signature") String signature,
                                      @Field("sign") String sign);

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segments of the base URL, unlike the relative sdk/ paths. The request posts twenty-two
     * device and user fields.
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(
            @Field("api_key") String api_key,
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
            @Field("pid") String pid
    );


    /**
     * Unlike the receipt-confirmation calls, the payment configuration is fetched with a GET that
     * carries only the token.
     */
    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(@Query("token") String token);


    /**
     * Get phone number.
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(@Query("apikey") String apiKey, @Query("signature") String signature);


    @FormUrlEncoded
    @POST("write/save-event-tracking")
    Call<ResponseBody> saveEventTracking(@Field("token") String token);

    @GET("sdk/popup")
    Call<ResponseBody> popup(@Query("token") String token);


    @GET("sdk/check-me")
    Call<ResponseBody> ckme(@Query("token") String token);
}
