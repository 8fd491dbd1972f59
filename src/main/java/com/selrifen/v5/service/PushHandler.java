/*
 * Defines a service that cannot be bound, since onBind returns null, so it can only be started; it
 * holds a log tag and a notification handle field.
 */
package com.selrifen.v5.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selrifen.v5.commons.NotificationHandle;

public class PushHandler extends Service {

    private static final String  TAG = PushHandler.class.getSimpleName();

    private NotificationHandle notificationHandle;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
