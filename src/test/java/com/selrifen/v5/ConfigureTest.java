/*
 * Runs the SDK's configure step through a test game activity against the host's server, whose
 * requests can be counted and whose response data can be edited before start. The tests check
 * which requests were made, which SDK screen was asked for and what the preferences stored from
 * the open response. They also cover the three meta-data key checks, a forced update notice, a
 * stopped server, a wrong app signature and a second configure after destroySDK.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrifen.example.GameActivity;
import com.selrifen.example.Host;
import com.selrifen.v5.exception.GameSDKException;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.exception.SDKException;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: configure checks the meta-data, asks check-me and sdk/open, checks in and shows the login screen. */
public class ConfigureTest extends SdkTestBase {

    @Test
    public void configureTalksToServerAndShowsLoginScreen() throws Exception {
        // One start sends exactly one check-me and one sdk/open, and at least one checkin.php.
        startGame();
        assertEquals(1, host.server.requests("sdk/check-me").size());
        assertEquals(1, host.server.requests("sdk/open").size());
        assertFalse(host.server.requests("checkin.php").isEmpty());
        // The screen the SDK asked for is a BaseActivity, and its "fragment" extra names the login
        // page it shows.
        Activity screen = launchStarted();
        assertTrue(screen instanceof BaseActivity);
        assertEquals("LoginFragment", screen.getIntent().getStringExtra("fragment"));
    }

    @Test
    public void configureAfterDestroySdkStartsAgain() throws Exception {
        startGame();
        SelriFen.getInstance().destroySDK();
        // The result is unused, so this call is made only for its effect on the started-intent
        // queue before the second run.
        startedIntents();
        startGame();
        // Request counts add up across both runs, so 2 proves that sdk/open was asked for again
        // after destroySDK.
        assertEquals(2, host.server.requests("sdk/open").size());
    }

    @Test
    public void eachMissingKeyIsRefusedAndAllThreeAreAccepted() {
        // Each row pairs a meta-data key with the exception message expected when only that key is
        // absent.
        String[][] keys = {
                {"com.gmo.apiKey", SDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString()},
                {"com.gmo.appsflyerKey", SDKException.EXCEPTION_TYPE.AppsflyerKeyException.toString()},
                {"com.facebook.sdk.ApplicationId", SDKException.EXCEPTION_TYPE.GamotaFacebookAppIDException.toString()}};
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        for (String[] missing : keys) {
            Bundle meta = new Bundle();
            for (String[] key : keys) {
                // This compares row references, so exactly the row under test is left out of the
                // bundle.
                if (key != missing) {
                    meta.putString(key[0], "value");
                }
            }
            Host.setMetaData(meta);
            // The checks run in a fixed order, and the two keys that are present pass. The first
            // throw must therefore carry the message for the missing key, and reaching fail means
            // nothing was refused.
            try {
                GameSDKException.gamotaAPIKeyException(activity);
                GameSDKException.appsflyerKeyException(activity);
                GameSDKException.gamotaFacebookAppIDException(activity);
                fail("accepted a host without " + missing[0]);
            } catch (SDKException e) {
                assertEquals(missing[1], e.getMessage());
            }
        }
        // With all three keys present, none of the three checks may throw.
        Bundle all = new Bundle();
        for (String[] key : keys) {
            all.putString(key[0], "value");
        }
        Host.setMetaData(all);
        GameSDKException.gamotaAPIKeyException(activity);
        GameSDKException.appsflyerKeyException(activity);
        GameSDKException.gamotaFacebookAppIDException(activity);
    }

    @Test
    public void configureWithoutApiKeyThrows() {
        Bundle meta = new Bundle();
        meta.putString("com.gmo.appsflyerKey", "k");
        meta.putString("com.facebook.sdk.ApplicationId", "1");
        Host.setMetaData(meta);
        try {
            // Setting up the game activity is enough to reach configure, and the exception escapes
            // setup.
            Robolectric.buildActivity(GameActivity.class).setup();
            fail("configure accepted a host without com.gmo.apiKey");
        } catch (SDKException e) {
            assertEquals(SDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString(), e.getMessage());
        }
    }

    @Test
    public void noLoginScreenWhenAutoShowIsOff() throws Exception {
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        startGame();
        Activity screen = launchStarted();
        // With auto-show off, configure may launch nothing or some other screen, but never the
        // login page.
        assertTrue(screen == null || !"LoginFragment".equals(screen.getIntent().getStringExtra("fragment")));
    }

    @Test
    public void openConfigurationIsStored() throws Exception {
        startGame();
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance();
        // These values must equal what the server sent in its open response. The icon is compared
        // against the server data itself, not against a copy of it.
        assertEquals("0123456789", prefs.getSupportPhone());
        assertEquals("http://127.0.0.1/forgot-password", prefs.getSupportForgotPassword());
        assertEquals("This game is for players aged 18 and over.", prefs.getFloat18PlusMessage());
        assertEquals(host.server.data().getAsJsonObject("support").getAsJsonObject("float_btn")
                .get("icon_float_button").getAsString(), prefs.getFloatSDKIcon());
    }

    @Test
    public void forcedUpdateNoticeCannotBeClosed() throws Exception {
        // The update entry is switched on and made forced in the server data before start.
        host.server.data().getAsJsonObject("update").addProperty("status", "on");
        host.server.data().getAsJsonObject("update").addProperty("forceUpdate", true);
        host.server.data().getAsJsonObject("popups").remove("open");
        startGame();
        Intent alert = startedIntent("Alert");
        assertEquals("check-update", alert.getStringExtra("actionType"));
        // The alert activity is built from the started intent, and settle lets its content load. A
        // hidden cancel button is what makes the notice impossible to close.
        Activity screen = Robolectric.buildActivity(BaseActivity.class, alert).setup().get();
        host.settle(500);
        assertTrue(((TextView) screen.findViewById(R.id.tvAlertNativeContent)).getText().toString()
                .contains("A new version of the game is ready."));
        assertEquals(View.GONE, screen.findViewById(R.id.dialogButtonCancel).getVisibility());
    }

    @Test
    public void noNetworkLeavesTheGameRunningWithNothingShown() throws Exception {
        // With the server stopped, configure fails quietly: it launches no screen, sends no
        // callback to the game and logs no user in.
        host.stop();
        startGame();
        assertNull(launchStarted());
        assertTrue(GameActivity.CALLBACKS.isEmpty());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
    }

    @Test
    public void wrongAppSignatureBlocksThePublicCalls() throws Exception {
        // The server signs with a key that does not match the app, and configure records this as
        // an invalid signature.
        host.server.setKeySign("not-this-app");
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        startGame();
        assertTrue(GamotaPreferencesHelper.getInstance().getIsSignAppInvalid());
        // Pending work is settled first, so the showLoginView below runs after configure has
        // finished. Launching nothing shows the public call is blocked.
        host.settle(1500);
        SelriFen.getInstance().showLoginView();
        assertNull(launchStarted());
    }
}
