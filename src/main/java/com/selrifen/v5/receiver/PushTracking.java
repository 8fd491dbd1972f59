/*
 * Logs a Firebase notification-open event with the intent's title for broadcasts carrying the
 * delivery action. When a non-empty URL extra is also present, it logs a link-open event and opens
 * the URL with ACTION_VIEW. Broadcasts with any other action are ignored.
 */
package com.selrifen.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrifen.v5.tracking.FirebaseTracking;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PushTracking extends BroadcastReceiver {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if ("com.gamota.sdk.notification.delivery".equals(intent.getAction())) {
            String title = intent.getStringExtra("title");
            FirebaseTracking.trackNotificationOpen(mFirebaseAnalytics, title);
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                FirebaseTracking.trackNotificationOpenLink(mFirebaseAnalytics, title, url);
                Intent transitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The activity is started from a receiver's context rather than an Activity, which
                // requires launching it in a new task.
                transitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(transitIntent);
            }
        }
    }
}
