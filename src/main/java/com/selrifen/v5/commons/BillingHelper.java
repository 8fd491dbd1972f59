package com.selrifen.v5.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user why a purchase cannot start (e.g. in-app billing unsupported).
 */
public class BillingHelper {

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
