/*
 * Sets popups in the stub server's data and triggers them by starting or restarting the game,
 * logging in, setting a role or opening payment. Each test then launches the popup screen that was
 * asked for. popupIntent finds the started intent by its fragment name and checks its actionType;
 * launch builds the BaseActivity and settles. Show limits are tested by restarting and checking
 * whether Alert is asked for again. Stored times in GamotaPreferencesHelper are moved into the
 * past to stand in for time passing.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * J10: the server's popups on open, login, set_role and payment: native, webview, fullscreen, image
 * and slide windows, "do not show today", the count and duration limits, and their links.
 */
public class PopupTest extends SdkTestBase {

    @Test
    public void openPopupIsShownAtConfigureAndItsOkOpensTheLink() throws Exception {
        startGame();
        Activity popup = launch(popupIntent("Alert", "open"));
        assertEquals("Welcome", ((Button) popup.findViewById(R.id.com_gamota_btnClose)).getText().toString());
        assertEquals("The new season starts today.", ((TextView) popup.findViewById(R.id.tvAlertNativeContent)).getText().toString());

        // OK opens the popup's link with ACTION_VIEW and finishes the popup.
        popup.findViewById(R.id.dialogButtonOK).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/season", browser.getDataString());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void cancelClosesAndNotTodayKeepsThePopupAwayForADay() throws Exception {
        startGame();
        Activity popup = launch(popupIntent("Alert", "open"));
        // Cancel finishes the popup and starts nothing.
        popup.findViewById(R.id.dialogButtonCancel).performClick();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        restartGame();
        popup = launch(popupIntent("Alert", "open"));
        // Ticking the not-today box also finishes the popup, and the next restart asks for no
        // Alert.
        popup.findViewById(R.id.com_gamota_checkbox_show_today).performClick();
        assertTrue(popup.isFinishing());
        restartGame();
        assertNull(startedIntent("Alert"));

        // A day later it shows again.
        GamotaPreferencesHelper.getInstance().setTimeNotShowToday("open-1", Util.getTimeStamp() - 86401);
        // The not-today time is set 86401 s in the past, one second beyond the 86400 s of a day,
        // so this restart must ask for Alert again.
        restartGame();
        assertNotNull(startedIntent("Alert"));
    }

    @Test
    public void aPopupIsShownAtMostNumberTimesWithinItsDuration() throws Exception {
        // Duration and number are given as strings. With number 2, the first two starts show the
        // popup and the third does not.
        JsonObject open = host.server.data().getAsJsonObject("popups").getAsJsonObject("open");
        open.addProperty("duration", "600");
        open.addProperty("number", "2");
        startGame();
        assertNotNull(startedIntent("Alert"));
        restartGame();
        assertNotNull(startedIntent("Alert"));
        restartGame();
        assertNull(startedIntent("Alert"));

        // Once the duration is over, the count starts again.
        GamotaPreferencesHelper.getInstance().setRemainTimeAlert("open-1", Util.getTimeStamp() - 1L);
        // Setting the stored time to one second before now ends the duration, so this start shows
        // the popup again.
        restartGame();
        assertNotNull(startedIntent("Alert"));
    }

    @Test
    public void webviewPopupOnPaymentLoadsItsPage() throws Exception {
        login("player1", "secret1");
        host.settle(1500);
        SelriFen.getInstance().showPaymentView();
        host.settle(1500);
        Activity popup = launch(popupIntent("WebViewAlert", "payment"));
        assertEquals("Offers", ((Button) popup.findViewById(R.id.btnBack)).getText().toString());
        assertEquals("http://127.0.0.1/offers", shadowOf((WebView) popup.findViewById(R.id.webView)).getLastLoadedUrl());
        popup.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void fullscreenPopupTakesItsSizeAndLoadsItsPage() throws Exception {
        JsonObject open = host.server.data().getAsJsonObject("popups").getAsJsonObject("open");
        // Replacing native with fullscreen makes the open popup a FullscreenWebViewAlert. Its
        // popupSize of 300 by 200 becomes the window's width and height.
        open.remove("native");
        open.add("fullscreen", JsonParser.parseString("{\"url\": \"http://127.0.0.1/full\"}"));
        open.add("popupSize", JsonParser.parseString("{\"width\": 300, \"height\": 200}"));
        open.addProperty("clickNumberLimit", 0);
        startGame();
        Activity popup = launch(popupIntent("FullscreenWebViewAlert", "open"));
        WindowManager.LayoutParams window = popup.getWindow().getAttributes();
        assertEquals(300, window.width);
        assertEquals(200, window.height);
        assertEquals("http://127.0.0.1/full", shadowOf((WebView) popup.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void imagePopupAfterSetRoleOpensItsModuleAndStopsAtItsClickLimit() throws Exception {
        // A click limit of 1 on the set_role popup, tested by the second setRole below.
        host.server.data().getAsJsonObject("popups").getAsJsonObject("set_role").addProperty("clickNumberLimit", 1);
        login("player1", "secret1");
        host.settle(1500);
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r1", "Server 1", "s1");
        host.settle(500);
        // Nothing is asked for 500 ms after setRole, but the popup is asked for once another 1500
        // ms have settled.
        assertNull(startedIntent("AlertImage"));
        host.settle(1500);
        Activity popup = launch(popupIntent("AlertImage", "set_role"));

        // The banner opens UserAbout at tab host item 2 and tab layout item 1, and finishes the
        // popup.
        popup.findViewById(R.id.banner).performClick();
        Intent module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("UserAbout", module.getStringExtra("fragment"));
        assertEquals(2, module.getIntExtra("tabHostCurentItem", -1));
        assertEquals(1, module.getIntExtra("tabLayoutCurrentItem", -1));
        assertTrue(popup.isFinishing());

        // After one click has used the limit of 1, the same role again asks for no image popup.
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r1", "Server 1", "s1");
        host.settle(2500);
        assertNull(startedIntent("AlertImage"));
    }

    @Test
    public void slidePopupAtLoginOpensALinkOrTheInbox() throws Exception {
        login("player1", "secret1");
        host.settle(1500);
        Intent slide = popupIntent("PopupSlide", "login");
        Activity popup = launch(slide);
        ViewPager pager = popup.findViewById(R.id.com_gamota_pager);
        // Each slide page's view is tagged viewParent plus its index; page 0 opens a link with
        // ACTION_VIEW.
        pager.findViewWithTag("viewParent0").performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/event1", browser.getDataString());

        popup = launch(slide);
        pager = popup.findViewById(R.id.com_gamota_pager);
        // After moving to page 1, the wait lets that page's view exist before it is looked up by
        // tag.
        pager.setCurrentItem(1);
        host.settle(500);
        pager.findViewWithTag("viewParent1").performClick();
        // Page 1 opens UserAbout at tab host item 1 instead of a link.
        Intent module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("UserAbout", module.getStringExtra("fragment"));
        assertEquals(1, module.getIntExtra("tabHostCurentItem", -1));
        assertTrue(popup.isFinishing());
    }

    /** The popup screen of that fragment the SDK asked for, checked against the action type. */
    private Intent popupIntent(String fragment, String actionType) {
        Intent intent = startedIntent(fragment);
        assertNotNull(fragment + " was not asked for", intent);
        assertEquals(actionType, intent.getStringExtra("actionType"));
        return intent;
    }

    /**
     * Builds and runs BaseActivity from the intent, then settles 500 ms so that loading started by
     * the screen can finish.
     */
    private Activity launch(Intent intent) {
        Activity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        host.settle(500);
        return activity;
    }
}
