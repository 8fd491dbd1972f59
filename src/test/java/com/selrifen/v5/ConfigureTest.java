package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrifen.example.Host;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.exception.SDKException;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: configure checks the meta-data, asks check-me and sdk/open, checks in and shows the login screen. */
public class ConfigureTest extends SdkTestBase {

    @Test
    public void configureTalksToServerAndShowsLoginScreen() throws Exception {
        startGame();
        assertEquals(1, host.server.requests("sdk/check-me").size());
        assertEquals(1, host.server.requests("sdk/open").size());
        assertFalse(host.server.requests("checkin.php").isEmpty());
        Activity screen = launchStarted();
        assertTrue(screen instanceof BaseActivity);
        assertEquals("LoginFragment", screen.getIntent().getStringExtra("fragment"));
    }

    @Test
    public void missingApiKeyIsRefused() {
        Bundle meta = new Bundle();
        meta.putString("com.gmo.appsflyerKey", "k");
        meta.putString("com.facebook.sdk.ApplicationId", "1");
        Host.setMetaData(meta);
        try {
            Robolectric.buildActivity(com.selrifen.example.GameActivity.class).setup();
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
        assertTrue(screen == null || !"LoginFragment".equals(screen.getIntent().getStringExtra("fragment")));
    }

    @Test
    public void updateNoticeIsShownWhenTheServerTurnsItOn() throws Exception {
        host.server.data().getAsJsonObject("update").addProperty("status", "on");
        host.server.data().getAsJsonObject("popups").remove("open");
        startGame();
        Intent alert = null;
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            if ("Alert".equals(next.getStringExtra("fragment"))) {
                alert = next;
            }
        }
        assertEquals("check-update", alert.getStringExtra("actionType"));
        assertTrue(alert.getStringExtra("jsonStringData").contains("A new version of the game is ready."));
    }

    @Test
    public void wrongAppSignatureBlocksThePublicCalls() throws Exception {
        host.server.setKeySign("not-this-app");
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        startGame();
        assertTrue(GamotaPreferencesHelper.getInstance().getIsSignAppInvalid());
        host.settle(1500);
        SelriFen.getInstance().showLoginView();
        assertNull(launchStarted());
    }
}
