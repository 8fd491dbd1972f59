// Stand-in for the Facebook SDK's share.widget.ShareDialog. There is no Facebook here: show()
// records the content and reports onCancel, unless a test has called setNextResult or
// setNextError first (used once). The result comes on the main thread, after show returns.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    private static final List<ShareContent> SHOWN = Collections.synchronizedList(new ArrayList<ShareContent>());
    private static Sharer.Result nextResult;
    private static FacebookException nextError;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Test-only: the next share succeeds with this result (used once). */
    public static synchronized void setNextResult(Sharer.Result result) {
        nextResult = result;
        nextError = null;
    }

    /** Test-only: the next share fails with this error (used once). */
    public static synchronized void setNextError(FacebookException error) {
        nextError = error;
        nextResult = null;
    }

    /** For tests: every content shown, in order (a live list). */
    public static List<ShareContent> getShownContents() {
        return SHOWN;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return FacebookSdk.isInitialized();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        SHOWN.add(content);
        final FacebookCallback<Sharer.Result> target = callback;
        final Sharer.Result result;
        final FacebookException error;
        synchronized (ShareDialog.class) {
            result = nextResult;
            error = nextError;
            nextResult = null;
            nextError = null;
        }
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    target.onSuccess(result);
                } else if (error != null) {
                    target.onError(error);
                } else {
                    target.onCancel();
                }
            }
        });
    }
}
