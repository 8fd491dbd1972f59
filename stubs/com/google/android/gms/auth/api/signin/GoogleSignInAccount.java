// Stand-in for Google Play services' auth.api.signin.GoogleSignInAccount: a signed-in account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
