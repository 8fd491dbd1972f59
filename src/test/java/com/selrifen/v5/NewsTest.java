/*
 * Logs in, calls the SDK's news, event and giftcode views, launches the screen each one asked for
 * and checks which page it shows. News and events open the UserAbout screen's information fragment
 * at pages 0 and 1, and the test reads the link loaded by that page's web view. Giftcode opens a
 * BrowserFragment screen with the link in its url extra. A second test gives the server a float
 * menu with only a gc function and expects the support tab instead. A third shows that a second
 * call made right after the first opens no screen.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TabHost;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J11: showNewsView, showEventView and showGCView show the pages whose links sdk/news gave. */
public class NewsTest extends SdkTestBase {

    @Test
    public void newsEventsAndGiftcodeEachShowTheirOwnPage() throws Exception {
        login("player1", "secret1");
        startedIntents();

        // Clearing earlier logged events means the anyMatch below can only see a news_show logged
        // by this call.
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        SelriFen.getInstance().showNewsView();
        assertEquals("http://127.0.0.1/news", infomationPageUrl(launchStarted(), 0));
        assertTrue(AppsFlyerLib.getInstance().getLoggedEvents().stream().anyMatch(e -> e.name.equals("news_show")));

        // The one second waits keep each call apart, since a second call made within a second of
        // the last opens nothing, as the last test shows.
        host.settle(1000);
        SelriFen.getInstance().showEventView();
        assertEquals("http://127.0.0.1/events", infomationPageUrl(launchStarted(), 1));

        host.settle(1000);
        SelriFen.getInstance().showGCView();
        Activity browser = launchStarted();
        // Giftcode does not use the information screen; its link goes straight to a browser
        // fragment as an intent extra.
        assertEquals("BrowserFragment", browser.getIntent().getStringExtra("fragment"));
        assertEquals("http://127.0.0.1/giftcode", browser.getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutTheServersNewsAndEventsTheSupportTabIsShown() throws Exception {
        // The float menu's function list is replaced by one holding only a gc entry, so the server
        // gives no news or events links.
        JsonArray functions = new JsonArray();
        JsonObject gc = new JsonObject();
        gc.addProperty("type", "gc");
        gc.addProperty("link", "http://127.0.0.1/giftcode");
        functions.add(gc);
        host.server.data().getAsJsonObject("float_menu").add("listFunction", functions);
        login("player1", "secret1");
        startedIntents();

        SelriFen.getInstance().showEventView();
        FragmentActivity account = (FragmentActivity) launchStarted();
        // The account screen lands on tab 4, which holds the support fragment, and no information
        // fragment is created.
        assertEquals(4, ((TabHost) account.findViewById(R.id.tabhost)).getCurrentTab());
        assertNotNull(account.getSupportFragmentManager().findFragmentByTag("support"));
        assertNull(account.getSupportFragmentManager().findFragmentByTag("infomation"));
    }

    @Test
    public void aSecondCallWithinASecondOpensNothing() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().showNewsView();
        SelriFen.getInstance().showEventView();
        // The screen that was started opens at page 0, the news page, so the first call took
        // effect. The null check below shows the event call started nothing.
        assertEquals(0, launchStarted().getIntent().getIntExtra("tabLayoutCurrentItem", -1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The page the information screen shows first, and the link its web view loaded. */
    private String infomationPageUrl(Activity screen, int expectedPage) {
        assertEquals("UserAbout", screen.getIntent().getStringExtra("fragment"));
        Fragment infomation = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("infomation");
        assertNotNull(infomation);
        ViewPager pager = infomation.getView().findViewById(R.id.com_gamota_view_pager);
        assertEquals(expectedPage, pager.getCurrentItem());
        Fragment page = infomation.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        WebView webView = page.getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
