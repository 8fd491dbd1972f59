// Stand-in for the Facebook Messenger SDK's messenger.MessengerUtils. There is no Messenger app
// here: the params shared are recorded for tests. finishShareToMessenger hands the media back to
// the activity's caller, as when Messenger asked the app to pick one.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessengerUtils {
    private static final List<ShareToMessengerParams> SHARED =
            Collections.synchronizedList(new ArrayList<ShareToMessengerParams>());

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        SHARED.add(params);
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        SHARED.add(params);
        Intent result = new Intent();
        result.setDataAndType(params.getUri(), params.getMimeType());
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /** For tests: the params of every share, in order (a live list). */
    public static List<ShareToMessengerParams> getSharedParams() {
        return SHARED;
    }
}
