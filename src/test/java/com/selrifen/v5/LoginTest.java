/*
 * Covers the login screen's ways in (account and password, guest play, a saved guest account,
 * Facebook, Google) and out (close button, back), plus the session a login starts. Each test
 * starts the game, takes the login screen it opened and acts on it. It then waits with settleUntil
 * until the game's recorded CALLBACKS or the server's recorded requests show the outcome. Facebook
 * and Google sign-in are told beforehand which result their next attempt returns.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.selrifen.example.GameActivity;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.model.GMOUserLoginResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J2: the login screen's ways in and out; J4: the session a login starts and keeps. */
public class LoginTest extends SdkTestBase {

    @Before
    public void clearServiceStandIns() {
        // With no result set, a Facebook tap ends in the error toast, which the first tap of the
        // Facebook test relies on.
        LoginManager.setNextResult(null);
    }

    // ---- J2 login screen

    @Test
    public void accountAndPasswordLogsIn() throws Exception {
        host.server.addAccount("player1", "secret1", "");
        startGame();
        Activity screen = screen("LoginFragment");
        logInOnScreen(screen, "player1", "secret1");
        // A good login finishes the screen and sends the typed password. It leaves a logged-in
        // user with type login_appota and a non-empty access token.
        assertTrue(screen.isFinishing());
        assertEquals("secret1", host.server.requests("game/login").get(0).params.get("password"));
        assertTrue(SelriFen.getInstance().isUserLoggedIn());
        GMOUserLoginResult user = SelriFen.getInstance().getUserInfo();
        assertEquals("player1", user.getUserName());
        assertEquals("login_appota", user.getLoginType());
        assertFalse(user.getAccessToken().isEmpty());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        host.server.addAccount("player1", "secret1", "");
        startGame();
        Activity screen = screen("LoginFragment");
        View btnLogin = screen.findViewById(R.id.com_gamota_btnLogin);

        // An empty name is refused first, then an empty password, each with its own toast and with
        // no login request sent.
        btnLogin.performClick();
        assertEquals(screen.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.com_gamota_editLoginName)).setText("player1");
        btnLogin.performClick();
        assertEquals(screen.getString(R.string.password_please_input), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.requests("game/login").isEmpty());

        ((EditText) screen.findViewById(R.id.com_gamota_editPassword)).setText("wrong");
        // The wrong password does reach the server. The refusal text becomes the toast, the screen
        // stays open and the game hears nothing.
        btnLogin.performClick();
        settleUntil(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertTrue(GameActivity.CALLBACKS.isEmpty());
    }

    @Test
    public void playNowLogsInAsGuestAndAgainAsTheSameGuest() throws Exception {
        startGame();
        screen("LoginFragment").findViewById(R.id.com_gamota_btnPlay).performClick();
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        GMOUserLoginResult guest = SelriFen.getInstance().getUserInfo();
        assertEquals("login_quick", guest.getLoginType());
        assertTrue(GameActivity.CALLBACKS.contains("onUserLoginSuccess " + guest.getUserName()));

        // After switching account, Play now again sends a second quickLogin, and the server
        // returns the same guest user id.
        SelriFen.getInstance().switchAccount();
        screen("LoginFragment").findViewById(R.id.com_gamota_btnPlay).performClick();
        settleUntil(() -> GameActivity.CALLBACKS.size() == 4);
        assertEquals(2, host.server.requests("game/quickLogin").size());
        assertEquals(guest.getUserId(), SelriFen.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void playNowUsesTheSavedQuickAccount() throws Exception {
        host.server.addAccount("guestname", "guestpass", "");
        startGame();
        // what the info update form stores once a guest has chosen a name and password
        GamotaPreferencesHelper.getInstance().setQuickLoginUsername("guestname");
        GamotaPreferencesHelper.getInstance().setQuickLoginPassword("guestpass");
        // With a saved name and password, Play now logs in through game/login with them and never
        // calls quickLogin.
        screen("LoginFragment").findViewById(R.id.com_gamota_btnPlay).performClick();
        settleUntil(() -> GameActivity.CALLBACKS.contains("onUserLoginSuccess guestname"));
        assertTrue(host.server.requests("game/quickLogin").isEmpty());
        assertEquals("guestpass", host.server.requests("game/login").get(0).params.get("password"));
    }

    @Test
    public void refusedSavedQuickAccountIsDroppedForANewGuest() throws Exception {
        startGame();
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance();
        helper.setQuickLoginUsername("gone");
        helper.setQuickLoginPassword("oldpass");
        screen("LoginFragment").findViewById(R.id.com_gamota_btnPlay).performClick();
        // The saved account is unknown to the server, so a dialog appears. Its positive button
        // clears the saved name and starts a fresh guest login, making one quickLogin in all.
        settleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        assertEquals("", helper.getQuickLoginUsername());
        assertEquals(1, host.server.requests("game/quickLogin").size());
        assertEquals("login_quick", SelriFen.getInstance().getUserInfo().getLoginType());
    }

    @Test
    public void facebookLoginSendsTheTokenAndCancelIsReported() throws Exception {
        startGame();
        Activity screen = screen("LoginFragment");
        // No Facebook result is set yet, so this tap shows the error toast and sends nothing. Once
        // a token is set, the second tap sends it as facebook_access_token.
        screen.findViewById(R.id.com_gamota_btn_fb).performClick();
        host.settle(200);
        assertEquals("Có lỗi xảy ra, vui lòng thử lại", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.requests("game/login_facebook").isEmpty());

        LoginManager.setNextResult("fb-token-1");
        screen.findViewById(R.id.com_gamota_btn_fb).performClick();
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        assertEquals("fb-token-1", host.server.requests("game/login_facebook").get(0).params.get("facebook_access_token"));
        GMOUserLoginResult user = SelriFen.getInstance().getUserInfo();
        assertEquals("login_facebook", user.getLoginType());
        assertTrue(GameActivity.CALLBACKS.contains("onUserLoginSuccess " + user.getUserName()));
    }

    @Test
    public void googleLoginSendsTheToken() throws Exception {
        startGame();
        Activity screen = screen("LoginFragment");
        // The next Google sign-in returns this account and token. The tap starts the sign-in
        // activity for a result, and the test hands back RESULT_OK to complete it.
        GoogleSignInApi.setNextAccount("player@example.com", "gg-token-1");
        screen.findViewById(R.id.com_gamota_btn_gg).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        assertEquals("gg-token-1", host.server.requests("game/login_google").get(0).params.get("google_access_token"));
        GMOUserLoginResult user = SelriFen.getInstance().getUserInfo();
        assertEquals("login_google", user.getLoginType());
        assertTrue(GameActivity.CALLBACKS.contains("onUserLoginSuccess " + user.getUserName()));
    }

    @Test
    public void closeButtonAndBackCloseTheScreen() throws Exception {
        startGame();
        Activity screen = screen("LoginFragment");
        // Closing reports only onCloseLoginView and logs no one in.
        screen.findViewById(R.id.com_gamota_btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[onCloseLoginView]", GameActivity.CALLBACKS.toString());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());

        host.settle(1100);
        SelriFen.getInstance().showLoginView();
        // Back closes the reopened screen the same way and adds a second onCloseLoginView.
        screen = screen("LoginFragment");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("[onCloseLoginView, onCloseLoginView]", GameActivity.CALLBACKS.toString());
    }

    @Test
    public void forgotPasswordAndPrivacyOpenTheirPages() throws Exception {
        startGame();
        Activity screen = screen("LoginFragment");
        screen.findViewById(R.id.com_gamota_forgot_password).performClick();
        // Forgot password opens the browser fragment on the server's forgot-password page.
        Intent forgot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("BrowserFragment", forgot.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1/forgot-password", forgot.getStringExtra("url"));

        TextView privacy = screen.findViewById(R.id.com_gamota_privacy);
        // The first clickable span in the privacy text opens the terms page in the browser
        // fragment.
        ClickableSpan[] spans = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        spans[0].onClick(privacy);
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("BrowserFragment", terms.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1/terms.html", terms.getStringExtra("url"));
    }

    // ---- J4 the session after a login

    @Test
    public void loginStartsTheSession() throws Exception {
        host.server.addAccount("player1", "secret1", "");
        startGame();
        // Watching starts before the login, so the welcome bar is caught when it is added.
        List<String> bars = watchBars();
        logInOnScreen(screen("LoginFragment"), "player1", "secret1");
        List<String> calls = GameActivity.CALLBACKS;
        // The game hears of the login before it hears that the login screen closed.
        assertTrue(calls.indexOf("onCloseLoginView") > calls.indexOf("onUserLoginSuccess player1"));
        // The wait ends once a ccu request arrives. By then sdk/login and sdk/news have each been
        // sent once, and the news reply has filled in the float-button links and news status in
        // preferences.
        settleUntil(() -> !host.server.requests("sdk/ccu").isEmpty());
        assertEquals(1, host.server.requests("sdk/login").size());
        assertEquals(1, host.server.requests("sdk/news").size());
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance();
        assertEquals("http://127.0.0.1/news", helper.getFloatButtonNewsLink());
        assertEquals("http://127.0.0.1/events", helper.getFloatButtonEventLink());
        assertEquals("http://127.0.0.1/giftcode", helper.getFloatButtonGCLink());
        assertEquals("http://127.0.0.1/invite-code", helper.getFloatButtonICLink());
        assertTrue(helper.getFloatButtonNewsStatus());
        // Exactly one bar was added: the welcome for player1.
        assertEquals("[Welcome player1]", bars.toString());
    }

    @Test
    public void noWelcomeBarWhenHidden() throws Exception {
        // Hiding the welcome view before the login means no bar is added at all.
        SelriFen.getInstance().setHideWelcomeView(true);
        host.server.addAccount("player1", "secret1", "");
        startGame();
        List<String> bars = watchBars();
        logInOnScreen(screen("LoginFragment"), "player1", "secret1");
        assertTrue(bars.isEmpty());
    }

    @Test
    public void showLoginViewWhenLoggedInReportsTheUser() throws Exception {
        login("player1", "secret1");
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        // Callbacks from the login are cleared, so only what showLoginView reports is checked: the
        // user at once, and no login screen.
        GameActivity.CALLBACKS.clear();
        host.settle(1100);
        SelriFen.getInstance().showLoginView();
        assertEquals("[onUserLoginSuccess player1]", GameActivity.CALLBACKS.toString());
        assertNull(screen("LoginFragment"));
    }

    @Test
    public void keptSessionIsReportedAtTheNextStart() throws Exception {
        login("player1", "secret1");
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        // After a restart the kept session is sent again as a second sdk/login and reported to the
        // game with no login screen.
        restartGame();
        settleUntil(() -> host.server.requests("sdk/login").size() == 2);
        assertTrue(GameActivity.CALLBACKS.contains("onUserLoginSuccess player1"));
        assertTrue(SelriFen.getInstance().isUserLoggedIn());
        assertNull(screen("LoginFragment"));
    }

    @Test
    public void sessionIsDroppedAtTheNextStartWhenNotKept() throws Exception {
        login("player1", "secret1");
        settleUntil(() -> SelriFen.getInstance().isUserLoggedIn());
        // With sessions not kept, the restart reports nothing to the game and shows the login
        // screen instead.
        SelriFen.getInstance().setKeepLoginSession(false);
        restartGame();
        assertTrue(GameActivity.CALLBACKS.isEmpty());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        Activity screen = screen("LoginFragment");
        // the last account typed in is offered again
        assertEquals("player1", ((EditText) screen.findViewById(R.id.com_gamota_editLoginName)).getText().toString());
    }

    /** Types the account on the login screen and taps Login; returns once the game has heard of it. */
    private void logInOnScreen(Activity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.com_gamota_editLoginName)).setText(username);
        ((EditText) screen.findViewById(R.id.com_gamota_editPassword)).setText(password);
        screen.findViewById(R.id.com_gamota_btnLogin).performClick();
        settleUntil(() -> GameActivity.CALLBACKS.contains("onUserLoginSuccess " + username));
    }

    /** The texts of the bars put over the game's content from now on (they slide away again). */
    private List<String> watchBars() {
        // Filled by the listener as views are added; the caller reads it after the login.
        final List<String> texts = new ArrayList<>();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Each ViewGroup added to the game's content has the texts of its direct TextView children
        // recorded. Removals are ignored, so a text stays listed after its bar leaves.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) {
                    ViewGroup bar = (ViewGroup) child;
                    for (int i = 0; i < bar.getChildCount(); i++) {
                        if (bar.getChildAt(i) instanceof TextView) {
                            texts.add(((TextView) bar.getChildAt(i)).getText().toString());
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }
}
