/*
 * Declares account endpoints as a Retrofit interface: phone-based sign-up and login, username,
 * social and quick login, profile access, token exchange and logout. Most methods split their
 * data: api_key (or access_token) and lang go in the URL query string, while credentials and
 * device details go in a form-encoded body. Paths mix forms: those starting with "/" resolve from
 * the host root, and the others (game/login and the like) resolve relative to the base URL's path,
 * so the two groups differ if that base has a path segment. Each call yields a raw ResponseBody
 * that the caller parses.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppotaLoginService {

    /**
     * The first argument is sent as the api_key query parameter, not as a token field. The hash
     * field is passed through exactly as the caller supplies it.
     */
    @FormUrlEncoded
    @POST("/game/check_phone")
    Call<ResponseBody> checkPhone(@Query("api_key") String token,
                                  @Query("lang") String lang,
                                  @Field("device_id") String deviceId,
                                  @Field("phone") String phone,
                                  @Field("hash") String hash);

    /**
     * The password travels in the form body, while api_key and lang stay in the URL.
     */
    @FormUrlEncoded
    @POST("/game/login_phone")
    Call<ResponseBody> loginPhone(@Query("api_key") String token,
                                  @Query("lang") String lang,
                                  @Field("device_id") String deviceId,
                                  @Field("phone") String phone,
                                  @Field("password") String pass,
                                  @Field("hash") String hash);

    /**
     * Sends the otp string as a form field together with the same phone and device_id.
     */
    @FormUrlEncoded
    @POST("/game/verify_phone")
    Call<ResponseBody> verifyPhone(@Query("api_key") String token,
                                   @Query("lang") String lang,
                                   @Field("device_id") String deviceId,
                                   @Field("phone") String phone,
                                   @Field("otp") String otp,
                                   @Field("hash") String hash);

    /**
     * The parameter fullName is sent under the lowercase key fullname. Keys, not Java names, are
     * what the server sees.
     */
    @FormUrlEncoded
    @POST("/game/register_phone")
    Call<ResponseBody> registerPhone(@Query("api_key") String token,
                                     @Query("lang") String lang,
                                     @Field("device_id") String deviceId,
                                     @Field("phone") String phone,
                                     @Field("password") String pass,
                                     @Field("email") String email,
                                     @Field("fullname") String fullName,
                                     @Field("hash") String hash);

    /**
     * A GET with only query parameters, on the absolute /game/phone_countries path.
     */
    @GET("/game/phone_countries")
    Call<ResponseBody> phoneCountries(@Query("api_key") String token,
                                      @Query("lang") String lang);

    /**
     * API
     */
    @FormUrlEncoded
    @POST("game/login")
    Call<ResponseBody> login(@Query("api_key") String token,
                             @Query("lang") String lang,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("device_id") String deviceId,
                             @Field("device_os") String deviceOs,
                             @Field("device_os_version") String deviceOsVersion,
                             @Field("client_version") String clientVersion,
                             @Field("pid") String pid);

    /**
     * Unlike login, this form has an email field and no client_version. api_key and lang are query
     * parameters, and everything else goes in the body.
     */
    @FormUrlEncoded
    @POST("game/register")
    Call<ResponseBody> register(@Query("api_key") String token,
                                @Query("lang") String lang,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("email") String email,
                                @Field("device_id") String deviceId,
                                @Field("device_os") String deviceOs,
                                @Field("device_os_version") String deviceOsVersion,
                                @Field("pid") String pid);

    /**
     * Uses the same device fields as login, but the Facebook access token replaces username and
     * password.
     */
    @FormUrlEncoded
    @POST("game/login_facebook")
    Call<ResponseBody> loginFacebook(@Query("api_key") String token,
                                     @Query("lang") String lang,
                                     @Field("facebook_access_token") String fbToken,
                                     @Field("device_id") String deviceId,
                                     @Field("device_os") String deviceOs,
                                     @Field("device_os_version") String deviceOsVersion,
                                     @Field("client_version") String clientVersion,
                                     @Field("pid") String pid);

    /**
     * Same shape as loginFacebook, with the aw_token field as the credential.
     */
    @FormUrlEncoded
    @POST("game/login_aw")
    Call<ResponseBody> loginAW(@Query("api_key") String token,
                               @Query("lang") String lang,
                               @Field("aw_token") String awToken,
                               @Field("device_id") String deviceId,
                               @Field("device_os") String deviceOs,
                               @Field("device_os_version") String deviceOsVersion,
                               @Field("client_version") String clientVersion,
                               @Field("pid") String pid);

    /**
     * Same shape again, sending google_access_token as the credential.
     */
    @FormUrlEncoded
    @POST("game/login_google")
    Call<ResponseBody> loginGoogle(@Query("api_key") String token,
                                   @Query("lang") String lang,
                                   @Field("google_access_token") String gToken,
                                   @Field("device_id") String deviceId,
                                   @Field("device_os") String deviceOs,
                                   @Field("device_os_version") String deviceOsVersion,
                                   @Field("client_version") String clientVersion,
                                   @Field("pid") String pid);

    /**
     * Sends no user credential at all, only device details plus carrier, pid and sdk_version.
     */
    @FormUrlEncoded
    @POST("game/quickLogin")
    Call<ResponseBody> quickLogin(@Query("api_key") String token,
                                  @Query("lang") String lang,
                                  @Field("device_id") String deviceId,
                                  @Field("device_os") String deviceOs,
                                  @Field("device_os_version") String deviceOsVersion,
                                  @Field("client_version") String clientVersion,
                                  @Field("carrier") String carrier,
                                  @Field("pid") String pid,
                                  @Field("sdk_version") String sdkVersion);


    @POST("game/get_user_info")
    Call<ResponseBody> getUserInfo(@Query("access_token") String accessToken, @Query("lang") String lang);

    /**
     * The whole change set goes in the single data string, formatted by the caller.
     * current_password is sent beside it in the same form body.
     */
    @FormUrlEncoded
    @POST("game/update_profile")
    Call<ResponseBody> updateUserInfo(@Query("access_token") String accessToken,
                                      @Query("lang") String lang,
                                      @Field("device_id") String deviceId,
                                      @Field("data") String data,
                                      @Field("current_password") String currentPassword);

    /**
     * The only method here with no api_key or lang. It posts client_id, grant_type and
     * request_token as form fields to the root /oauth/access_token path.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    Call<ResponseBody> getAccessToken(@Field("client_id") String clientId,
                                          @Field("grant_type") String grantType,
                                          @Field("request_token") String requestToken);

    /**
     * Uses the absolute /api/v1/users/info path, separate from game/get_user_info above.
     */
    @GET("/api/v1/users/info")
    Call<ResponseBody> getInfoUser(@Query("access_token") String accessToken);
    /**
     * Like getUserInfo, a body-less POST carrying only the access token in the query string.
     */
    @POST("game/logout")
    Call<ResponseBody> logout(@Query("access_token") String accessToken);

}
