// Stand-in for Google Play services' auth.GoogleAuthUtil. There is no Google account service here:
// getToken answers only for an account a test signed in through GoogleSignInApi.setNextAccount.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /** Kept by the sign-in stand-in (GoogleSignInApi.setNextAccount): the token of an account. */
    public static synchronized void putToken(String account, String token) {
        TOKENS.put(account, token);
    }

    public static synchronized String getToken(Context context, String account, String scope)
            throws IOException, GoogleAuthException {
        String token = TOKENS.get(account);
        if (token == null) {
            throw new GoogleAuthException("No token for account " + account);
        }
        return token;
    }
}
