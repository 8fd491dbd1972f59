package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J16: the game's tracking calls reach Firebase, AppsFlyer and the server's game-event tracking. */
public class TrackingTest extends SdkTestBase {

    /**
     * Both recorders are singletons that outlive a test, so they are emptied here; otherwise
     * events from an earlier test would be counted.
     */
    @Before
    public void clearRecorders() {
        firebase().clear();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
    }

    @Test
    public void configuredLevelIsSentEverywhereWithRole() throws Exception {
        loginWithRole();
        SelriFen.getInstance().trackLevel(10); // listed in the server's tracking_level
        SelriFen.getInstance().trackLevel(7);  // not listed
        host.settle(1000);

        // Only level 10 is in the list, so there is one level_up event. Firebase gets the level as
        // the string "10", while AppsFlyer gets the Integer 10.
        List<FirebaseAnalytics.Event> levels = firebaseEvents("level_up");
        assertEquals(1, levels.size());
        assertEquals("10", levels.get(0).params.getString("level"));
        assertEquals("r1", levels.get(0).params.getString("role_id"));
        // get(0) is the level event only because loginWithRole cleared the AppsFlyer recorder
        // after login.
        AppsFlyerLib.Event af = AppsFlyerLib.getInstance().getLoggedEvents().get(0);
        assertEquals("af_level_achieved", af.name);
        assertEquals(10, af.values.get("af_level"));

        // The server gets the event name plus a JSON text of parameters, which carries the user
        // and role details that Firebase does not.
        List<PlatformServer.Request> sent = host.server.requests("sdk/game-event-tracking");
        assertEquals(1, sent.size());
        assertEquals("level_up", sent.get(0).params.get("event"));
        // The params value is JSON text, so it is parsed, and here level reads back as the int 10.
        JSONObject params = new JSONObject(sent.get(0).params.get("params"));
        assertEquals(10, params.getInt("level"));
        assertEquals("player1", params.getString("username"));
        assertEquals("Hero", params.getString("role_name"));
        assertEquals("s1", params.getString("server_id"));
    }

    @Test
    public void everyLevelIsSentWhenNoneAreListed() throws Exception {
        // The empty tracking_level is put in place before logging in. With it, level 7, which the
        // first test filters out, reaches both Firebase and the server.
        host.server.data().add("tracking_level", new JsonArray());
        loginWithRole();
        SelriFen.getInstance().trackLevel(7);
        host.settle(1000);
        assertEquals(1, firebaseEvents("level_up").size());
        assertEquals(1, host.server.requests("sdk/game-event-tracking").size());
    }

    @Test
    public void gameEventsReachAnalyticsAndServer() throws Exception {
        loginWithRole();
        SelriFen.getInstance().trackJoinClan("Wolves");
        SelriFen.getInstance().trackHuntBoss();
        SelriFen.getInstance().trackBeginnerComplete();
        // The custom event's JSON becomes its parameters: count 3 turns into the string "3" in
        // Firebase but stays the int 3 on the server.
        SelriFen.getInstance().trackCustomEvent("open_chest", "{\"chest\":\"gold\",\"count\":3}");
        SelriFen.getInstance().trackTutorialComplete();
        SelriFen.getInstance().trackCustomEvent("broken", "not json"); // refused: nothing sent
        host.settle(1000);

        // A custom event whose parameters are not valid JSON is dropped without trace, and the
        // other events are still sent.
        assertTrue(firebaseEvents("broken").isEmpty());
        assertEquals("Wolves", firebaseEvents("join_clan").get(0).params.getString("clan_name"));
        assertEquals("r1", firebaseEvents("hunt_boss").get(0).params.getString("role_id"));
        assertEquals("s1", firebaseEvents("beginner_complete").get(0).params.getString("server_id"));
        FirebaseAnalytics.Event custom = firebaseEvents("open_chest").get(0);
        assertEquals("gold", custom.params.getString("chest"));
        assertEquals("3", custom.params.getString("count"));
        assertEquals("Hero", firebaseEvents("tutorial_complete").get(0).params.getString("character"));

        // The order of server requests is not checked. Names are collected and tested by
        // membership instead.
        List<String> sent = new ArrayList<>();
        for (PlatformServer.Request request : host.server.requests("sdk/game-event-tracking")) {
            sent.add(request.params.get("event"));
            if (request.params.get("event").equals("join_clan")) {
                assertEquals("Wolves", new JSONObject(request.params.get("params")).getString("clan_name"));
            }
            if (request.params.get("event").equals("open_chest")) {
                assertEquals(3, new JSONObject(request.params.get("params")).getInt("count"));
            }
        }
        assertEquals(4, sent.size()); // the tutorial goes to Firebase only
        // There are four requests, and all four distinct names are present, so each event was sent
        // exactly once.
        assertTrue(sent.containsAll(java.util.Arrays.asList("join_clan", "hunt_boss", "beginner_complete", "open_chest")));
    }

    @Test
    public void nothingIsTrackedBeforeLogin() throws Exception {
        // The game is started without any login.
        startGame();
        SelriFen.getInstance().trackLevel(10);
        SelriFen.getInstance().trackJoinClan("Wolves");
        SelriFen.getInstance().trackHuntBoss();
        SelriFen.getInstance().trackBeginnerComplete();
        SelriFen.getInstance().trackCustomEvent("open_chest", "{}");
        SelriFen.getInstance().trackTutorialComplete();
        host.settle(1000);
        // The event name is the assert message, so a failure says which event leaked.
        for (String name : new String[] {"level_up", "join_clan", "hunt_boss", "beginner_complete", "open_chest", "tutorial_complete"}) {
            assertTrue(name, firebaseEvents(name).isEmpty());
        }
        // The AppsFlyer list need not be empty here, since earlier events are not cleared in this
        // test; it only must not hold af_level_achieved.
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            assertTrue(!event.name.equals("af_level_achieved"));
        }
        assertTrue(host.server.requests("sdk/game-event-tracking").isEmpty());
    }

    /**
     * Logs in as player1 and sets role Hero (id r1) on server s1, which is what the role_id,
     * role_name, server_id and character checks expect.
     */
    private void loginWithRole() throws Exception {
        login("player1", "secret1");
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r1", "Server 1", "s1");
        host.settle(1000);
        // The login and role steps may log events of their own, so the recorders are cleared
        // afterwards; the size and get(0) checks depend on this.
        firebase().clear();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
    }

    private static List<FirebaseAnalytics.Event> firebase() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
    }

    private static List<FirebaseAnalytics.Event> firebaseEvents(String name) {
        List<FirebaseAnalytics.Event> found = new ArrayList<>();
        // The loop runs over a copy, so an add to the recorded list during the loop cannot raise
        // ConcurrentModificationException.
        for (FirebaseAnalytics.Event event : new ArrayList<>(firebase())) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }
}
