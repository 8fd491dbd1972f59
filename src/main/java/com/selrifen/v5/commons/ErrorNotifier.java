package com.selrifen.v5.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows an error to the user, as a toast or as a dialog with an OK button.
 */
public class ErrorNotifier {

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
