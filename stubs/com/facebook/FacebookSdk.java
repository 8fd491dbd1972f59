// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk): keeps the app context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Whether sdkInitialize has run; the share dialog needs it. */
    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
