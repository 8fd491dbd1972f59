// Stand-in for the Facebook SDK's login.LoginManager. There is no Facebook here: a login reports
// onCancel unless a test has called setNextResult(token) first, in which case it succeeds with
// that token. The result comes on the main thread, after the calling code has returned.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String nextToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test-only: the next login succeeds with this access token (used once); null = cancelled. */
    public static synchronized void setNextResult(String accessToken) {
        nextToken = accessToken;
    }

    private static synchronized String takeNextToken() {
        String token = nextToken;
        nextToken = null;
        return token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String token = takeNextToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                if (target != null) {
                    target.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
