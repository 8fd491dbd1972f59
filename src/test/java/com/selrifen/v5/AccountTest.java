/*
 * Robolectric tests that drive the SDK singleton through login, logout, account switching, profile
 * editing, phone lookup and shutdown against a fake platform server. Each test sets up a session
 * with helpers from SdkTestBase, then calls a public SDK method or clicks a view in a launched
 * screen. It advances time with host.settle and checks three outputs: the callback strings in
 * GameActivity.CALLBACKS, the requests recorded by host.server, and the intents the app started.
 * startedIntents() is called before each action whose launched screen is then checked. The private
 * helpers at the end read started intents, attached windows, the last login callback and the SDK's
 * private scheduler field.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.selrifen.example.GameActivity;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * J5 logout, switch account and forced logout; J6 user info; J7 phone number;
 * J19 keep-session setting and destroySDK.
 */
public class AccountTest extends SdkTestBase {
    /**
     * Toast text expected when the server rejects a stored session; it is compared exactly, so any
     * change to the SDK's wording must be made here too.
     */
    private static final String SESSION_EXPIRED = "Tài khoản này đã bị đăng xuất, vui lòng đăng nhập lại!";

    // ---- J5

    @Test
    public void logoutReportsTheUserClearsTheSessionAndShowsLoginAgain() throws Exception {
        login("player1", "secret1");
        // The token is read before logout because getUserInfo() returns null afterwards, as the
        // assertion below checks.
        String token = SelriFen.getInstance().getUserInfo().getAccessToken();
        startedIntents();
        SelriFen.getInstance().logout();
        host.settle(500);
        assertTrue(GameActivity.CALLBACKS.contains("onUserLogout player1"));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertNull(SelriFen.getInstance().getUserInfo());
        // The logout request must carry the token of the session being closed, not a blank or a
        // new one.
        assertEquals(token, last(host.server.requests("game/logout")).params.get("access_token"));
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
    }

    @Test
    public void accountScreenLogoutButtonLogsOut() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().showUserInfoView();
        Activity account = launchStarted();
        assertEquals("UserAbout", fragmentOf(account));
        // Lets the account screen finish its own loading before the logout button is clicked.
        host.settle(1000);
        account.findViewById(R.id.btnLogout).performClick();
        host.settle(500);
        assertTrue(GameActivity.CALLBACKS.contains("onUserLogout player1"));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        // Logging out from the account screen closes that screen as well as opening a fresh login
        // screen.
        assertTrue(account.isFinishing());
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
    }

    @Test
    public void expiredSessionOnACcuPingShowsTheNoticeAndLogsOut() throws Exception {
        login("player1", "secret1");
        startedIntents();
        // From here the server rejects the current access token, so the next authenticated call
        // meets an expired session.
        host.server.forgetSessions();
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r42", "Server A", "s7"); // pings sdk/ccu
        host.settle(1000);
        assertEquals(SESSION_EXPIRED, ShadowToast.getTextOfLatestToast());
        // Exactly one logout callback: the expired-session path must not report the logout twice.
        assertEquals(1, Collections.frequency(GameActivity.CALLBACKS, "onUserLogout player1"));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
    }

    @Test
    public void keptSessionTheServerNoLongerKnowsIsLoggedOutAtConfigure() throws Exception {
        login("player1", "secret1");
        host.server.forgetSessions();
        // The kept session is restored during configure and then refused by the server.
        restartGame();
        assertEquals(SESSION_EXPIRED, ShadowToast.getTextOfLatestToast());
        // The order matters: the restored login is reported first, then the forced logout, and
        // nothing else.
        assertEquals("[onUserLoginSuccess player1, onUserLogout player1]", GameActivity.CALLBACKS.toString());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
    }

    @Test
    public void switchAccountOpensTheLoginScreenWithoutLoggingOut() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().switchAccount();
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
        assertTrue(SelriFen.getInstance().isUserLoggedIn());
        // Switching accounts only opens the login screen; the old session stays live until a new
        // login replaces it.
        assertFalse(GameActivity.CALLBACKS.contains("onUserLogout player1"));
    }

    @Test
    public void loggingInAgainAfterSwitchAccountKeepsOneCcuSchedule() throws Exception {
        login("player1", "secret1");
        // Holds the scheduler from the first login so it can be compared with the one after the
        // second login.
        ExecutorService first = ccuSchedule();
        host.server.addAccount("player2", "secret2", "player2@example.com");
        startedIntents();
        SelriFen.getInstance().switchAccount();
        Activity screen = launchStarted();
        ((EditText) screen.findViewById(R.id.com_gamota_editLoginName)).setText("player2");
        ((EditText) screen.findViewById(R.id.com_gamota_editPassword)).setText("secret2");
        screen.findViewById(R.id.com_gamota_btnLogin).performClick();
        host.settle(2000);
        assertEquals("onUserLoginSuccess player2", lastLogin());
        // The old schedule is shut down and a new, running one takes its place, so CCU pings are
        // not sent by two schedules at once.
        assertTrue(first.isShutdown());
        assertFalse(ccuSchedule().isShutdown());
    }

    // ---- J6

    @Test
    public void quickLoginAccountCompletesItsInfoAndThenLogsInWithIt() throws Exception {
        startGame();
        // The play button logs in with a generated quick account, whose username is read below.
        launchStarted().findViewById(R.id.com_gamota_btnPlay).performClick();
        host.settle(2000);
        String guest = SelriFen.getInstance().getUserInfo().getUserName();
        startedIntents();

        SelriFen.getInstance().showUserInfoView();
        Activity info = launchStarted();
        assertEquals("UserInfo", fragmentOf(info));
        EditText name = info.findViewById(R.id.com_gamota_editUserName);
        // The info form opens prefilled with the generated guest name, which the test then
        // replaces.
        assertEquals(guest, name.getText().toString());
        name.setText("hero01");
        ((EditText) info.findViewById(R.id.com_gamota_editEmail)).setText("hero@example.com");
        ((EditText) info.findViewById(R.id.com_gamota_edit_password)).setText("secret99");
        info.findViewById(R.id.com_gamota_btn_update).performClick();
        host.settle(1000);
        // A successful update closes the form.
        assertTrue(info.isFinishing());
        SelriFen.getInstance().showUserInfoView();
        // Once the account's info is complete, the same call opens the account screen instead of
        // the info form.
        assertEquals("UserAbout", lastStartedIntent().getStringExtra("fragment"));
        host.settle(1000);

        SelriFen.getInstance().logout();
        host.settle(1500);
        launchStarted().findViewById(R.id.com_gamota_btnPlay).performClick();
        host.settle(2000);
        // After logout, the play button must log in with the name and password set in the form,
        // not the generated ones.
        PlatformServer.Request relogin = last(host.server.requests("game/login"));
        assertEquals("hero01", relogin.params.get("username"));
        assertEquals("secret99", relogin.params.get("password"));
        assertEquals("onUserLoginSuccess hero01", lastLogin());
    }

    @Test
    public void infoFormWithoutThePasswordFieldOffersChangePasswordAndKeepsTheSavedQuickPassword() throws Exception {
        startGame();
        launchStarted().findViewById(R.id.com_gamota_btnPlay).performClick();
        host.settle(2000);
        // a saved quick account, and a server that asks this one for no new password
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance();
        helper.setQuickLoginUsername("guestname");
        helper.setQuickLoginPassword("guestpass");
        // With this flag false the form hides its password field, as checked next.
        prefs().edit().putBoolean("shouldUpdateInfo", false).apply();
        startedIntents();
        SelriFen.getInstance().showUserInfoView();
        Activity info = launchStarted();
        assertEquals(View.GONE, info.findViewById(R.id.com_gamota_edit_password).getVisibility());

        info.findViewById(R.id.com_gamota_btn_change_pass).performClick();
        Dialog changePass = ShadowDialog.getLatestDialog();
        assertTrue(changePass.isShowing());
        ((EditText) changePass.findViewById(R.id.com_gamota_edit_old_pass)).setText("oldpass1");
        ((EditText) changePass.findViewById(R.id.com_gamota_edit_new_pass)).setText("newpass1");
        changePass.findViewById(R.id.com_gamota_btn_update).performClick();
        host.settle(1000);
        // The change-password dialog sends the old password as current_password.
        assertEquals("oldpass1", last(host.server.requests("game/update_profile")).params.get("current_password"));

        ((EditText) info.findViewById(R.id.com_gamota_editEmail)).setText("guest@example.com");
        info.findViewById(R.id.com_gamota_btn_update).performClick();
        host.settle(1000);
        assertTrue(info.isFinishing());
        // The saved quick password is stored Base64 encoded; it must still decode to the value set
        // above, because this update carried no new password.
        assertEquals("guestpass", new String(Base64.decode(helper.getQuickLoginPassword(), Base64.DEFAULT)));
    }

    @Test
    public void infoFormRefusesAnEmptyPasswordOrEmail() throws Exception {
        startGame();
        launchStarted().findViewById(R.id.com_gamota_btnPlay).performClick();
        host.settle(2000);
        startedIntents();
        SelriFen.getInstance().showUserInfoView();
        Activity info = launchStarted();
        ((EditText) info.findViewById(R.id.com_gamota_editEmail)).setText("hero@example.com");
        // This first click has an email but an empty password; the second has a password but an
        // empty email.
        info.findViewById(R.id.com_gamota_btn_update).performClick();
        ((EditText) info.findViewById(R.id.com_gamota_editEmail)).setText("");
        ((EditText) info.findViewById(R.id.com_gamota_edit_password)).setText("secret99");
        info.findViewById(R.id.com_gamota_btn_update).performClick();
        host.settle(1000);
        // Neither click may reach the server, and the form stays open.
        assertTrue(host.server.requests("game/update_profile").isEmpty());
        assertFalse(info.isFinishing());
    }

    @Test
    public void otherAccountsGetTheAccountScreenOnTheProfilePageThatSdkNewsGave() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().showUserInfoView();
        FragmentActivity account = (FragmentActivity) launchStarted();
        assertEquals("UserAbout", fragmentOf(account));
        // The account screen opens on its first tab.
        assertEquals(0, account.getIntent().getIntExtra("tabHostCurentItem", -1));
        WebView profile = account.getSupportFragmentManager().findFragmentByTag("user_info").getView().findViewById(R.id.webView);
        // The profile tab loads the page URL that the fake server supplies.
        assertEquals("http://127.0.0.1/profile", shadowOf(profile).getLastLoadedUrl());
    }

    // ---- J7

    @Test
    public void phoneNumberComesFromTheServerThenFromTheStore() throws Exception {
        login("player1", "secret1");
        bindPhoneOnServer(SelriFen.getInstance().getUserInfo().getAccessToken(), "0987654321");
        SelriFen.getInstance().getPhonenumber();
        host.settle(1000);
        SelriFen.getInstance().getPhonenumber();
        host.settle(500);
        // Two calls give two callbacks but one server request: the second number comes from the
        // local store.
        assertEquals(2, GameActivity.CALLBACKS.stream().filter("onGetPhonenumber 0987654321"::equals).count());
        assertEquals(1, host.server.requests("read/getphone").size());
    }

    @Test
    public void noPhoneNumberBoundGivesNoCallback() throws Exception {
        login("player1", "secret1");
        SelriFen.getInstance().getPhonenumber();
        host.settle(1000);
        // The server is still asked, but an empty answer produces no callback at all.
        assertEquals(1, host.server.requests("read/getphone").size());
        assertTrue(GameActivity.CALLBACKS.stream().noneMatch(c -> c.startsWith("onGetPhonenumber")));
    }

    @Test
    public void updatePhonenumberOpensTheBindPhonePage() throws Exception {
        login("player1", "secret1");
        startedIntents();
        SelriFen.getInstance().updatePhonenumber();
        Intent intent = lastStartedIntent();
        assertEquals("BrowserFragment", intent.getStringExtra("fragment"));
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertTrue(url.getPath().endsWith("/sdk/bind-phone"));
        // The token query parameter is Base64 of a JSON object carrying the access token, the
        // callback URI and a signature.
        JSONObject token = new JSONObject(new String(Base64.decode(url.getQueryParameter("token"), Base64.DEFAULT)));
        assertEquals(SelriFen.getInstance().getUserInfo().getAccessToken(), token.getString("apiKey"));
        assertEquals("fb1234567890://", token.getString("callbackURI"));
        assertTrue(token.has("sign"));
    }

    // ---- J19

    @Test
    public void keepLoginSessionOffClearsTheSessionAtConfigure() throws Exception {
        login("player1", "secret1");
        SelriFen.getInstance().setKeepLoginSession(false);
        restartGame();
        // Unlike a session the server forgot, a session that was not kept is not restored, so no
        // login callback appears before the login screen.
        assertFalse(GameActivity.CALLBACKS.contains("onUserLoginSuccess player1"));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertEquals("LoginFragment", fragmentOf(launchStarted()));
    }

    @Test
    public void destroySdkStopsTheTimersAndRemovesTheFloatingButtons() throws Exception {
        // Short CCU, 18+ and inbox durations make every periodic task fire within the time this
        // test advances.
        host.server.data().getAsJsonObject("support").addProperty("ccu_duration", 1);
        JsonObject age18 = host.server.data().getAsJsonObject("support").getAsJsonObject("age18");
        age18.addProperty("is_18plus", "on");
        age18.addProperty("duration_18plus", "1");
        GamotaPreferencesHelper.getInstance().init(RuntimeEnvironment.getApplication()).setInboxDuration(1);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        SelriFen.getInstance().setRoleWithRoleName("Knight", "r1", "Server 1", "s1");
        host.settle(1500);
        assertTrue(windowShown(R.id.com_gamota_floating));
        assertTrue(windowShown(R.id.float_view_id));
        // Confirms the CCU timer actually ran, so the silence checked after destroySDK means
        // something.
        assertFalse(host.server.requests("sdk/ccu").isEmpty());

        SelriFen.getInstance().destroySDK();
        // The floating windows are removed at once, without settling the looper.
        assertFalse(windowShown(R.id.com_gamota_floating));
        assertFalse(windowShown(R.id.float_view_id));
        // Real sleep lets background threads finish work already in flight before the baseline
        // request count is taken.
        Thread.sleep(300);
        host.settle(500);
        // Baseline: any request recorded after this point came from a timer that survived
        // destroySDK.
        int calls = host.server.requests().size();
        Thread.sleep(2500);
        // Real time covers background executors, while 11 looper minutes cover main-thread timers,
        // including one that would fire at ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        host.settle(500);
        // On failure the message lists the extra requests that were made after destroySDK.
        assertEquals(host.server.requests().subList(calls, host.server.requests().size()).toString(),
                calls, host.server.requests().size());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // No ten-minute analytics event may fire, even though more than ten looper minutes passed.
        assertTrue(analytics.getLoggedEvents().stream().noneMatch(e -> e.name.equals("ten_minutes")));
    }

    // ---- helpers


    /** Binds a phone to the account on the server, as the bind-phone page would. */
    private void bindPhoneOnServer(String accessToken, String phone) throws Exception {
        String base = host.server.getBaseUrl();
        URL url = new URL(base + (base.endsWith("/") ? "" : "/") + "game/update_profile?access_token=" + accessToken);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The profile change is sent as a form field named data whose value is URL-encoded
            // JSON, such as {"phone":"0987654321"}.
            out.write(("data=" + URLEncoder.encode("{\"phone\":\"" + phone + "\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test straight away if the server did not accept the binding.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * True if any view attached through the game's window manager contains a view with this id,
     * which is how floating buttons are found.
     */
    private boolean windowShown(int id) {
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (window.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drains every started activity still queued and returns the last one; because the queue is
     * consumed, a later call sees only newer starts.
     */
    private Intent lastStartedIntent() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        assertNotNull(last);
        return last;
    }

    /**
     * Returns the most recent login callback, or null if there is none, so tests can tell which
     * account logged in last.
     */
    private String lastLogin() {
        String found = null;
        for (String callback : GameActivity.CALLBACKS) {
            if (callback.startsWith("onUserLoginSuccess")) {
                found = callback;
            }
        }
        return found;
    }

    /**
     * Reads the SDK's private scheduler by reflection; calling it before and after a re-login
     * yields two objects whose shutdown states can be compared.
     */
    private static ExecutorService ccuSchedule() throws Exception {
        Field scheduler = SelriFen.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        return (ExecutorService) scheduler.get(SelriFen.getInstance());
    }

    /**
     * The "fragment" extra names which screen an activity shows, for example "LoginFragment" or
     * "UserAbout".
     */
    private static String fragmentOf(Activity screen) {
        assertNotNull(screen);
        return screen.getIntent().getStringExtra("fragment");
    }

    /**
     * Fails instead of throwing when the list is empty, so a missing request shows up as an
     * assertion failure.
     */
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }
}
