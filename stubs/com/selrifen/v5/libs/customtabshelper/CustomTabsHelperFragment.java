/*
 * Stand-in for a custom tabs helper library: open(...) shows a URI in a custom tab, or hands it to
 * a fallback when the device has no app that can show it.
 */
package com.selrifen.v5.libs.customtabshelper;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabsHelperFragment {

    /** Opens a URI some other way when no app can show it in a custom tab. */
    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                            CustomTabsFallback fallback) {
        customTabsIntent.intent.setData(uri);
        if (customTabsIntent.intent.resolveActivity(activity.getPackageManager()) != null) {
            customTabsIntent.launchUrl(activity, uri);
        } else {
            fallback.openUri(activity, uri);
        }
    }
}
