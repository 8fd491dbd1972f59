// Stand-in for Google Play services' auth.api.signin.GoogleSignInApi. There is no Google account
// here: a sign-in reports cancelled unless a test has called setNextAccount(email, token) first
// (used once), in which case it succeeds with that account, and GoogleAuthUtil.getToken then
// answers that token for it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The action of the sign-in screen's intent; no activity answers it here. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    private static GoogleSignInAccount nextAccount;

    /** Test-only: the next sign-in succeeds with this account (used once); its token is kept for GoogleAuthUtil. */
    public static synchronized void setNextAccount(String email, String token) {
        nextAccount = new GoogleSignInAccount(email);
        GoogleAuthUtil.putToken(email, token);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account;
        synchronized (GoogleSignInApi.class) {
            account = nextAccount;
            nextAccount = null;
        }
        if (account == null) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }
}
