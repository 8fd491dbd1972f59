/*
 * Tests the SDK's support entry points. The first two log in, drain the started intents, call the
 * SDK and then read the intents or the opened screen: the support page, and the account screen's
 * support tab with its messenger, hotline and ticket rows. The others need only a started game,
 * for the fanpage and group links and the rating view. The URLs and Firebase event names each
 * action sends are checked. nextStarted() requires that the action started an intent, and
 * eventNames() lists the events logged since the recorder was cleared.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J12: the support page, the account screen's support tab, fanpage, group and rating. */
public class SupportTest extends SdkTestBase {

    @Before
    public void clearRecorders() {
        // Events logged in earlier tests would otherwise satisfy the containsAll checks.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().clear();
    }

    @Test
    public void supportViewShowsTheSupportPageForThisGameAndPlayer() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().showSupportView();
        Activity browser = launchStarted();
        assertEquals("BrowserFragment", browser.getIntent().getStringExtra("fragment"));
        // The page address travels in the intent's "url" extra and is parsed so that its path and
        // query can be checked separately.
        Uri url = Uri.parse(browser.getIntent().getStringExtra("url"));
        assertEquals("/support", url.getPath());
        assertEquals("player1", url.getQueryParameter("username"));
        // The game id sent to the support page must match the one in the server's data.
        assertEquals(host.server.data().get("game_id").getAsString(), url.getQueryParameter("game_id"));
        WebView webView = browser.findViewById(R.id.webView);
        // The web view loads exactly the URL that the intent carried.
        assertEquals(url.toString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void accountScreenSupportTabOpensMessengerHotlineAndTicket() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().showUserInfoView();
        Activity account = launchStarted();
        // The support tab's rows exist only after the tab is shown, so the looper is run before
        // they are clicked.
        account.findViewById(R.id.btnTabSupport).performClick();
        host.settle(200);

        account.findViewById(R.id.com_gamota_layout_messenger).performClick();
        Intent messenger = nextStarted();
        assertEquals(Intent.ACTION_VIEW, messenger.getAction());
        // The messenger row opens its link with ACTION_VIEW.
        assertEquals("http://127.0.0.1/messenger", messenger.getDataString());

        account.findViewById(R.id.com_gamota_layout_calling).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The hotline row dials the number rather than calling it, so no call permission is
        // involved.
        assertEquals("tel:0123456789", dial.getDataString());

        account.findViewById(R.id.com_gamota_layout_ticket).performClick();
        Intent ticket = nextStarted();
        // The ticket row opens the in-SDK browser with the player's username in the URL.
        assertEquals("BrowserFragment", ticket.getStringExtra("fragment"));
        assertEquals("player1", Uri.parse(ticket.getStringExtra("url")).getQueryParameter("username"));
        assertTrue(eventNames().containsAll(java.util.Arrays.asList("support_chat", "support_hotline", "support_ticket")));
    }

    @Test
    public void fanpageAndGroupOpenTheirLinksInTheBrowser() throws Exception {
        // Fanpage and group need no login, only a configured game.
        startGame();
        startedIntents();
        SelriFen.getInstance().openFanpage();
        assertEquals("http://127.0.0.1/fanpage", nextStarted().getDataString());
        SelriFen.getInstance().openGroup();
        Intent group = nextStarted();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals("http://127.0.0.1/group", group.getDataString());
        assertTrue(eventNames().containsAll(java.util.Arrays.asList("open_fanpage", "open_group")));
    }

    @Test
    public void ratingReportsSuccessAndOpensTheRatingLink() throws Exception {
        startGame();
        startedIntents();
        SelriFen.getInstance().showRatingView();
        // The success callback is reported as soon as showRatingView is called, before the rating
        // link is checked.
        assertTrue(GameActivity.CALLBACKS.contains("onRatingSuccess"));
        Intent rating = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals("http://127.0.0.1/rating", rating.getDataString());
    }

    private Intent nextStarted() {
        // Takes the oldest queued intent and fails the test at once if the action started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Collects only the event names, so the tests can check them with containsAll regardless
        // of order or of other events.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }
}
