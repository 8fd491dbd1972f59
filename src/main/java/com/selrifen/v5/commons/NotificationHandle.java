package com.selrifen.v5.commons;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's status-bar notifications (push messages).
 */
public class NotificationHandle {

    /**
     * Removes every notification this app has shown.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
