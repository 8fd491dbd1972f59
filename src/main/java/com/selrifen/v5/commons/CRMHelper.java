package com.selrifen.v5.commons;

import android.content.Context;

/**
 * Prepares the device's identity for the customer records that tracking and check-in report.
 */
public class CRMHelper {

    /**
     * Makes sure the SDK's device id exists from configure on, so every event carries the same one.
     */
    public void init(Context context) {
        Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(context));
    }
}
