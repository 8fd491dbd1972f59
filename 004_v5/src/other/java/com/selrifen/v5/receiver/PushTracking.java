/*
 * Handles a delivery broadcast by opening the url it carries: when the action matches and the url
 * extra is non-empty, a view intent for that url is started from the receiver's context.
 */
package com.selrifen.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class PushTracking extends BroadcastReceiver{
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent){
        this.context = context;
        if("com.gamota.sdk.notification.delivery".equals(intent.getAction())){
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");
            if(!TextUtils.isEmpty(url)){
                // The new-task flag is needed because a receiver's context is not an activity.
                Intent transitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));                transitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(transitIntent);
            }
        }
    }
}
