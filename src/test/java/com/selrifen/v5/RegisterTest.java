/*
 * Tests the register screen end to end: it can be opened from the SDK's own call or from the login
 * screen's register button, and each test fills its form through fill(). fill() sets the three
 * fields and taps Register, and error() reads back the message a field shows, so form checks can
 * be asserted without the server. The server's recorded requests, the game's callback log and the
 * screen's finishing state show what reached the platform and whether the account was logged in.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.selrifen.example.GameActivity;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** J3: the register screen checks the form, creates the account and logs it in at once. */
public class RegisterTest extends SdkTestBase {

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        startGame();
        host.settle(1100);
        SelriFen.getInstance().showRegisterView();
        Activity screen = screen("RegisterFragment");
        ((EditText) screen.findViewById(R.id.com_gamota_edit_email)).setText("new@example.com");
        fill(screen, "newplayer", "pass123", "pass123");
        // The server answers on its own threads, so the main looper is run until the last callback
        // of a login arrives rather than for a fixed time.
        settleUntil(() -> GameActivity.CALLBACKS.contains("onCloseLoginView"));

        PlatformServer.Request register = host.server.requests("game/register").get(0);
        assertEquals("newplayer", register.params.get("username"));
        assertEquals("new@example.com", register.params.get("email"));
        // A login request follows the register request with the password typed in the form, which
        // is how registering also signs the new account in.
        assertEquals("pass123", host.server.requests("game/login").get(0).params.get("password"));
        // The order is part of the contract: the login success, carrying the new username, is
        // reported before the login view is closed.
        assertEquals("[onUserLoginSuccess newplayer, onCloseLoginView]", GameActivity.CALLBACKS.toString());
        assertEquals("newplayer", SelriFen.getInstance().getUserInfo().getUserName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formIsCheckedBeforeTheServerIsAsked() throws Exception {
        startGame();
        // Tapping the login screen's register button starts a new screen, which screen() then
        // finds among the started intents.
        screen("LoginFragment").findViewById(R.id.com_gamota_button_register).performClick();
        Activity screen = screen("RegisterFragment");

        // Each call taps Register again, so every check below sees the result of a fresh submit;
        // "short" fails the username check and the error lands on the username field.
        fill(screen, "short", "pass123", "pass123");
        assertEquals(screen.getString(R.string.username_characters), error(screen, R.id.com_gamota_edit_username));
        fill(screen, "player2", "pass 123", "pass 123");
        assertEquals(screen.getString(R.string.password_contain_white_space), error(screen, R.id.com_gamota_editPassword));
        fill(screen, "player2", "pass123", "pass124");
        assertEquals(screen.getString(R.string.password_not_match), error(screen, R.id.com_gamota_editConfirmPassword));
        // None of the three bad forms produced a register request, so validation ran before any
        // network call.
        assertTrue(host.server.requests("game/register").isEmpty());
    }

    @Test
    public void takenUsernameShowsTheServerMessage() throws Exception {
        // The account exists before the game starts, so the register request for the same name is
        // refused by the server.
        host.server.addAccount("player1", "secret1", "");
        startGame();
        host.settle(1100);
        SelriFen.getInstance().showRegisterView();
        Activity screen = screen("RegisterFragment");
        fill(screen, "player1", "pass123", "pass123");
        // The refusal text comes from the server's reply and is shown as a toast, not as a field
        // error.
        settleUntil(() -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.requests("game/login").isEmpty());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        // After a refused name there is no login attempt, no session, and the screen stays open so
        // the player can try again.
        assertFalse(screen.isFinishing());
    }

    /** Types the form and taps Register. */
    private static void fill(Activity screen, String username, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.com_gamota_edit_username)).setText(username);
        ((EditText) screen.findViewById(R.id.com_gamota_editPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.com_gamota_editConfirmPassword)).setText(confirm);
        // The button is tapped only after all three fields are set, because the checks compare the
        // password with its confirmation.
        screen.findViewById(R.id.com_gamota_btn_register).performClick();
    }

    private static String error(Activity screen, int field) {
        // getError() is null when the field shows no error; it is turned into a String so it
        // compares with getString() in assertEquals.
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }
}
