package com.selrifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.selrifen.v5.stubs.server.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;

/**
 * What Android and the game's manifest do for the example under Robolectric: the meta-data a
 * game's manifest holds (pointing the SDK at the platform server stand-in on 127.0.0.1), and
 * the start of each activity the SDK asks for.
 */
public class Host {
    public final PlatformServer server = new PlatformServer();

    public Host start() throws IOException {
        String url = server.start();
        Bundle meta = new Bundle();
        meta.putString("com.gmo.apiKey", "example-api-key");
        meta.putString("com.gmo.appsflyerKey", "example-appsflyer-key");
        meta.putString("com.facebook.sdk.ApplicationId", "1234567890");
        meta.putString("com.gmo.apiUrl", url);
        setMetaData(meta);
        return this;
    }

    public static void setMetaData(Bundle meta) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = meta;
        // An installed app always carries its signing certificate.
        info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    public void stop() {
        server.stop();
    }

    public GameActivity launchGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Runs the main looper for the given time, letting the server's replies come in, then until
     * no reply has come for a while.
     */
    public void settle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 50) {
            looper.idleFor(Duration.ofMillis(50));
            pause(10);
        }
        for (int quiet = 0; quiet < 4; ) {
            pause(25);
            if (looper.isIdle()) {
                quiet++;
            } else {
                looper.idle();
                quiet = 0;
            }
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity the SDK asked for last, as Android would; null when it asked none. */
    public Activity launchStarted() throws ClassNotFoundException {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(500);
        return activity;
    }
}
