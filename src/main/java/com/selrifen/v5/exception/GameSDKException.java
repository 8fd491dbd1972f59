/*
 * Checks that the app's manifest declares the meta-data keys the SDK needs, and fails fast when
 * one is absent. Each static method looks up the calling app's own ApplicationInfo with
 * GET_META_DATA, reads one string from its meta-data bundle, and throws an SDKException named
 * after that key's type if the string is missing. Success is simply returning without an
 * exception. The methods share no state, so they can be called in any order.
 */
package com.selrifen.v5.exception;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class GameSDKException {

    public static void gamotaAPIKeyException(Activity context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // A manifest with no meta-data at all yields a null bundle, which is treated the same
            // as a missing key instead of causing a NullPointerException.
            String GMO_API_KEY = aBundle == null ? null : aBundle.getString("com.gmo.apiKey");
            if (GMO_API_KEY == null) {
                throw new SDKException(
                        SDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and then reported as the same exception type as a
            // missing key, so each check has a single failure kind.
            Log.i("SelriFen", e.getMessage());
            throw new SDKException(
                    SDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString());
        }
    }

    public static void appsflyerKeyException(Activity context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            String GMO_APPSFLYER_KEY = aBundle == null ? null : aBundle.getString("com.gmo.appsflyerKey");
            if (GMO_APPSFLYER_KEY == null) {
                throw new SDKException(
                        SDKException.EXCEPTION_TYPE.AppsflyerKeyException.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("SelriFen", e.getMessage());
            throw new SDKException(
                    SDKException.EXCEPTION_TYPE.AppsflyerKeyException.toString());
        }
    }

    public static void gamotaFacebookAppIDException(Activity context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            String GMO_FB_APP_ID = aBundle == null ? null : aBundle.getString("com.facebook.sdk.ApplicationId");
            if (GMO_FB_APP_ID == null) {
                throw new SDKException(
                        SDKException.EXCEPTION_TYPE.GamotaFacebookAppIDException.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("SelriFen", e.getMessage());
            throw new SDKException(
                    SDKException.EXCEPTION_TYPE.GamotaFacebookAppIDException.toString());
        }
    }
}
