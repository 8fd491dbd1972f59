package com.selrifen.v5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.example.GameActivity;
import com.selrifen.example.Host;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        // A new application each test: screens of earlier tests must not hear its broadcasts.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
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

    /** The game is closed and started again: fresh singletons, the same preferences and server. */
    protected void restartGame() throws Exception {
        SelriFen.getInstance().destroySDK();
        setStatic(SelriFen.class, "defaultInstance", null);
        setStatic(GamotaPreferencesHelper.class, "defaultInstance", null);
        setStatic(NetworkOperator.class, "instance", null);
        startedIntents();
        GameActivity.CALLBACKS.clear();
        startGame();
    }

    /** Every activity the SDK asked for since the last look, oldest first. */
    protected List<Intent> startedIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(next);
        }
        return intents;
    }

    /** The last activity the SDK asked for with this "fragment" extra (others are dropped); null if none. */
    protected Intent startedIntent(String fragment) {
        Intent found = null;
        for (Intent next : startedIntents()) {
            if (fragment.equals(next.getStringExtra("fragment"))) {
                found = next;
            }
        }
        return found;
    }

    /** Starts the last screen the SDK asked for with this "fragment" extra (others are dropped); null if none. */
    protected Activity screen(String fragment) {
        Intent found = startedIntent(fragment);
        if (found == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(BaseActivity.class, found).setup().get();
        host.settle(500);
        return activity;
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    protected void settleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.settle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The SDK's encrypted preferences, as its screens open them. */
    protected static EncryptedPreferences prefs() {
        return new EncryptedPreferences.Builder(RuntimeEnvironment.getApplication())
                .withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
