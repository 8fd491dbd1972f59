/*
 * Carries one login's user fields and tokens through plain getters and setters with no checks or
 * defaults; Util.createLoginResult fills every field from stored preferences, using empty strings
 * for missing keys, and takes the package name from the running context.
 */
package com.selrifen.v5.model;

/**
 * The logged-in user as the game sees it (onUserLoginSuccess, SelriFen.getUserInfo).
 * packageName is the host app's package; SelriFen only accepts a login carrying its own.
 */
public class GMOUserLoginResult {

    private String userName;
    /**
     * loginType is the value the caller passed to saveUserInfoLoginSuccess, not a field of the
     * login reply.
     */
    private String loginType;
    private String userId;
    private String email;
    /**
     * Both tokens come from the login reply's token object; verifyToken is stored as an empty
     * string when the reply lacks it.
     */
    private String accessToken;
    private String verifyToken;
    private String packageName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
