/*
 * Tests the floating SDK button and the 18+ badge as real windows added to the game's
 * WindowManager, found through Robolectric's shadow of it. Most tests turn the button on, log in
 * and let time pass with host.settle. They then find a window by a view id inside it, send a
 * made-up down/up tap and read the next started activity. Before start, the server data is edited
 * to switch the inbox entry, the floating button or the 18+ badge on or off. The badge's timed
 * show and hide is waited for in real time, running the main looper between polls.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.widget.FloatingButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J13: the floating SDK button (badge, message bubble, tap, visibility) and the 18+ badge. */
public class FloatingButtonTest extends SdkTestBase {

    @Test
    public void buttonShowsUnreadBadgeAndMessageAndOpensTheInboxWhenTapped() throws Exception {
        // Visibility is asked for before login, and the button appears only once login has
        // settled.
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        host.settle(1000);
        // window returns the root of the whole added window, not the view with that id.
        View button = window(R.id.com_gamota_floating);
        assertNotNull(button);
        TextView badge = button.findViewById(R.id.com_gamota_noti_inbox_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // Another 5500 ms, 6500 in all, brings up the message bubble as a separate window.
        host.settle(5500);
        View bubble = window(R.id.viewMain);
        assertNotNull(bubble);
        assertEquals("You have a new gift!",
                ((TextView) bubble.findViewById(R.id.com_gamota_txt_content_float_18_plus)).getText().toString());

        startedIntents();
        // The tap goes to the root's first child rather than the root itself.
        tap(((ViewGroup) button).getChildAt(0));
        Intent account = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("UserAbout", account.getStringExtra("fragment"));
        // Tab 1 is the position CommonsTest expects for "ib", with the inbox switched on.
        assertEquals(1, account.getIntExtra("tabHostCurentItem", -1));
    }

    @Test
    public void withoutTheInboxSwitchTheTapOpensTheStartupMenu() throws Exception {
        JsonArray functions = host.server.data().getAsJsonObject("float_menu").getAsJsonArray("listFunction");
        // Once this entry is removed, the badge stays hidden and a tap falls back to position 4,
        // the same default that unknown codes get in CommonsTest.
        functions.remove(functions.size() - 1); // the "ib" entry
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        host.settle(1000);
        View button = window(R.id.com_gamota_floating);
        assertEquals(View.GONE, button.findViewById(R.id.com_gamota_noti_inbox_unread).getVisibility());
        startedIntents();
        tap(((ViewGroup) button).getChildAt(0));
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("tabHostCurentItem", -1));
    }

    @Test
    public void tappingTheMessageOpensItsPartOfTheAccountScreen() throws Exception {
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        // 6500 ms in one step already covers the bubble's delay, so the bubble is up before the
        // tap.
        host.settle(6500);
        startedIntents();
        tap(window(R.id.viewMain));
        Intent inbox = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("UserAbout", inbox.getStringExtra("fragment"));
        assertEquals(1, inbox.getIntExtra("tabHostCurentItem", -1));
        // Tapping the bubble also removes its window.
        assertNull(window(R.id.viewMain));
    }

    @Test
    public void laterCallsHideAndShowTheButton() throws Exception {
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        host.settle(1000);
        View button = window(R.id.com_gamota_floating);
        // Later calls change the visibility of the same view instead of adding or removing a
        // window.
        SelriFen.getInstance().setSDKButtonVisibility(false);
        assertEquals(View.GONE, button.getVisibility());
        SelriFen.getInstance().setSDKButtonVisibility(true);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aButtonBuiltHiddenCanBeShownAndRemovedWhole() throws Exception {
        startGame();
        // The button is built directly, hidden at first, so the test does not depend on login or
        // on SelriFen's visibility call.
        FloatingButton floating = new FloatingButton(game, true, true);
        View button = window(R.id.com_gamota_floating);
        assertEquals(View.GONE, button.getVisibility());
        floating.setVisibility(true);
        assertEquals(View.VISIBLE, button.getVisibility());
        floating.removeAllViews();
        assertNull(window(R.id.com_gamota_floating));
        // removeAllViews alone takes the window away, and cleanResources runs after it, on a
        // button with no window left.
        floating.cleanResources();
    }

    @Test
    public void aDestroyedButtonHearsNoMoreUnreadCounts() throws Exception {
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        host.settle(1000);
        View badge = window(R.id.com_gamota_floating).findViewById(R.id.com_gamota_noti_inbox_unread);
        SelriFen.getInstance().destroySDK();
        // An unread count of 0 would hide the badge on a live button, so a badge that stays
        // visible shows the destroyed button no longer receives the event.
        EventBus.getDefault().post(0, "DisplayInboxUnread");
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void noButtonWhenTheServerTurnsItOff() throws Exception {
        // The server's floating_status false wins over the client's request to show the button.
        host.server.data().getAsJsonObject("float_menu").addProperty("floating_status", false);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        login("player1", "secret1");
        host.settle(1000);
        assertNull(window(R.id.com_gamota_floating));
    }

    @Test
    public void ageBadgeFromTheServerShowsItsMessageOnTap() throws Exception {
        // Duration "0" keeps the message from showing on its own, so only taps show it and hide
        // it.
        age18("on", "0");
        startGame();
        View icon = window(R.id.float_view_id);
        assertNotNull(icon);
        tap(icon);
        View message = window(R.id.com_gamota_txt_content_float_18_plus);
        assertEquals("This game is for players aged 18 and over.",
                ((TextView) message.findViewById(R.id.com_gamota_txt_content_float_18_plus)).getText().toString());
        tap(icon);
        assertNull(window(R.id.com_gamota_txt_content_float_18_plus));
    }

    @Test
    public void ageBadgeShowsAndHidesItsMessageInTurn() throws Exception {
        // With duration "1", the message shows and then hides by itself on the badge's timer.
        age18("on", "1");
        startGame();
        assertNotNull(window(R.id.float_view_id));
        waitForWindow(R.id.com_gamota_txt_content_float_18_plus, true);
        waitForWindow(R.id.com_gamota_txt_content_float_18_plus, false);
    }

    @Test
    public void anEmptyAgeBadgeDurationStillShowsTheBadge() throws Exception {
        // An empty duration must not stop the badge from showing.
        age18("on", "");
        startGame();
        assertNotNull(window(R.id.float_view_id));
    }

    @Test
    public void noAgeBadgeWhenTheServerLeavesItOff() throws Exception {
        // The default server data leaves the badge off.
        startGame();
        assertNull(window(R.id.float_view_id));
    }

    /**
     * Both fields are written as strings, including the duration, which is how the tests above
     * send "0", "1" and "".
     */
    private void age18(String status, String seconds) {
        JsonObject age18 = host.server.data().getAsJsonObject("support").getAsJsonObject("age18");
        age18.addProperty("is_18plus", status);
        age18.addProperty("duration_18plus", seconds);
    }

    /** The window of the game holding a view with this id, or null. */
    private View window(int id) {
        // This checks every view the shadow window manager holds and returns the first window that
        // contains the id.
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    /** Waits (in real time, the badge's timer runs on its own thread) until the window comes or goes. */
    private View waitForWindow(int id, boolean shown) throws InterruptedException {
        // Up to 100 tries, 50 ms apart, give about 5 seconds. Each try first runs pending
        // main-looper tasks, so that work posted by the timer thread reaches the window manager.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View window = window(id);
            if ((window != null) == shown) {
                return window;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window " + (shown ? "never shown" : "never hidden"));
    }

    private void tap(View view) {
        // Down and up land at the same point (10, 10), 50 ms apart, which counts as a tap and not
        // a drag. Idling the looper afterwards runs the click handlers the tap posted.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
