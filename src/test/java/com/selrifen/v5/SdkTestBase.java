package com.selrifen.v5;

import android.app.Activity;
import android.widget.EditText;

import com.selrifen.example.GameActivity;
import com.selrifen.example.Host;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.network.NetworkOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Each test starts a new game against a new platform server stand-in, with the SDK's singletons fresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostWithItsTabWidget.class)
public abstract class SdkTestBase {
    protected Host host;
    protected GameActivity game;

    @Before
    public void startHost() throws Exception {
        setStatic(SelriFen.class, "defaultInstance", null);
        setStatic(SelriFen.class, "keepLoginSession", true);
        setStatic(SelriFen.class, "autoShowLoginDialog", true);
        setStatic(SelriFen.class, "showFloatButton", false);
        setStatic(SelriFen.class, "isHideLogo", false);
        setStatic(GamotaPreferencesHelper.class, "defaultInstance", null);
        setStatic(NetworkOperator.class, "instance", null);
        GameActivity.CALLBACKS.clear();
        host = new Host().start();
    }

    @After
    public void stopHost() {
        SelriFen.getInstance().destroySDK();
        host.stop();
    }

    /** The game starts and configure's calls to the server are answered. */
    protected GameActivity startGame() {
        game = host.launchGame();
        host.settle(3000);
        return game;
    }

    protected Activity launchStarted() throws Exception {
        return host.launchStarted();
    }

    /** Starts the game and logs in on the login screen that configure shows; returns that screen. */
    protected Activity login(String username, String password) throws Exception {
        host.server.addAccount(username, password, username + "@example.com");
        startGame();
        Activity screen = launchStarted();
        ((EditText) screen.findViewById(R.id.com_gamota_editLoginName)).setText(username);
        ((EditText) screen.findViewById(R.id.com_gamota_editPassword)).setText(password);
        screen.findViewById(R.id.com_gamota_btnLogin).performClick();
        host.settle(2000);
        return screen;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
