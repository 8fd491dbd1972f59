/*
 * Defines a service whose onBind returns null, so it can only be started, never bound.
 */
package com.selrifen.v5.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushRegister extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
