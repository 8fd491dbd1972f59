/*
 * Sends the delivery broadcast with a title and optional url and checks what the app starts and
 * which Firebase events it logs. A link gives a view intent and two events; no link gives only the
 * first event. Separately, sdk/register-push is sent after login only when a Firebase token was
 * stored first. Logged events are cleared before each test, so eventNames sees only one test's
 * events.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J17: a delivered notification opens its link; the stored push token is registered after login. */
public class PushTest extends SdkTestBase {
    /**
     * The broadcast action the app listens to for delivered notifications.
     */
    private static final String DELIVERY = "com.gamota.sdk.notification.delivery";

    @Before
    public void clearRecorders() {
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().clear();
    }

    @Test
    public void deliveredNotificationOpensItsLink() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DELIVERY).putExtra("title", "Event").putExtra("url", "https://example.com/event"));
        // Settling lets the broadcast be delivered and handled on the main looper.
        host.settle(100);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/event"), opened.getData());
        // The events must come in this order: the normal-open event first, then the link-open
        // event.
        assertEquals(list("notification_open_normal", "notification_open_link"), eventNames());
    }

    @Test
    public void notificationWithoutLinkIsOnlyTracked() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DELIVERY).putExtra("title", "News"));
        host.settle(100);

        // Without a url nothing is started and only the normal-open event is logged.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(list("notification_open_normal"), eventNames());
    }

    @Test
    public void storedPushTokenIsRegisteredAfterLogin() throws Exception {
        // The token is stored before login, so login must register it exactly once together with
        // an access token.
        GamotaPreferencesHelper.getInstance().init(RuntimeEnvironment.getApplication()).setFirebaseToken("push-token-1");
        login("player1", "secret1");
        List<PlatformServer.Request> sent = host.server.requests("sdk/register-push");
        assertEquals(1, sent.size());
        assertEquals("push-token-1", sent.get(0).params.get("push_token"));
        assertTrue(sent.get(0).params.containsKey("access_token"));
    }

    @Test
    public void noRegistrationWithoutStoredToken() throws Exception {
        login("player1", "secret1");
        assertTrue(host.server.requests("sdk/register-push").isEmpty());
    }

    private static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    /**
     * Builds an ArrayList so that equals against eventNames compares the same elements in the same
     * order.
     */
    private static List<String> list(String... names) {
        List<String> result = new ArrayList<>();
        for (String name : names) {
            result.add(name);
        }
        return result;
    }
}
