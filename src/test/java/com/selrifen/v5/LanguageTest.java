/*
 * Opens the SDK's Entry screen at a chosen tab and checks two things: each tab button shows its
 * fragment, and the language buttons store the choice and restart the screen in that language.
 * openEntry starts the game, launches the login screen that start opened, then asks for the Entry
 * view and launches it. After each language change launchStarted is called again to pick up the
 * screen that the finished one started. Fragments are looked up by tag in the support fragment
 * manager.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.LanguageFragment;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;
import com.selrifen.v5.ui.fragment.SupportFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J18: the Entry screen's tabs, and its language tab switching the SDK's language. */
public class LanguageTest extends SdkTestBase {

    @Test
    public void choosingEnglishSwitchesTheScreensThatFollow() throws Exception {
        // Tab 4 is the language tab; Vietnamese is the starting language, as the terms button text
        // shows.
        Activity entry = openEntry(4);
        assertTrue(fragment(entry, "language") instanceof LanguageFragment);
        assertEquals("Điều khoản sử dụng", termText(entry));

        // Picking another language finishes this Entry screen, stores "en" and starts a new Entry
        // screen whose texts are English.
        entry.findViewById(R.id.com_gamota_btn_english).performClick();
        host.settle(500);
        assertTrue(entry.isFinishing());
        assertEquals("en", GamotaPreferencesHelper.getInstance().getLang());

        Activity reopened = launchStarted();
        assertEquals("Entry", reopened.getIntent().getStringExtra("fragment"));
        // The tab index travels in the viewPagerCurentItem extra; its default is 0, so reading 4
        // proves the tab was passed on.
        assertEquals(4, reopened.getIntent().getIntExtra("viewPagerCurentItem", 0));
        assertEquals("Terms of Service", termText(reopened));

        // Switching back restarts the screen once more, now in Vietnamese.
        reopened.findViewById(R.id.com_gamota_btn_vietnamese).performClick();
        host.settle(500);
        assertEquals("Điều khoản sử dụng", termText(launchStarted()));
    }

    @Test
    public void labelsAndHintsTheLayoutsSetFollowTheLanguage() throws Exception {
        // Tab 0 shows the login form, whose button label and password hint come from the layouts.
        Activity entry = openEntry(0);
        assertEquals("Ngôn ngữ", text(entry, R.id.btnTabLanguage));
        assertEquals("Đăng nhập", text(entry, R.id.com_gamota_btnLogin));
        assertEquals("Mật khẩu", ((TextView) entry.findViewById(R.id.com_gamota_editPassword)).getHint().toString());

        entry.findViewById(R.id.btnTabLanguage).performClick();
        host.settle(200);
        entry.findViewById(R.id.com_gamota_btn_english).performClick();
        host.settle(500);
        Activity reopened = launchStarted();
        assertEquals("Language", text(reopened, R.id.btnTabLanguage));
        // The user-info tab is tapped to bring the login form back before its English texts are
        // checked.
        reopened.findViewById(R.id.btnTabUserInfo).performClick();
        host.settle(200);
        assertEquals("Login", text(reopened, R.id.com_gamota_btnLogin));
        assertEquals("Password", ((TextView) reopened.findViewById(R.id.com_gamota_editPassword)).getHint().toString());
    }

    @Test
    public void choosingTheCurrentLanguageChangesNothing() throws Exception {
        Activity entry = openEntry(4);
        // Vietnamese is already active, so the screen stays open and the stored language stays
        // "vi". The loop drains every started intent to prove that none of them is an Entry
        // screen.
        entry.findViewById(R.id.com_gamota_btn_vietnamese).performClick();
        host.settle(500);
        assertFalse(entry.isFinishing());
        assertEquals("vi", GamotaPreferencesHelper.getInstance().getLang());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("Entry".equals(started.getStringExtra("fragment")));
        }
    }

    @Test
    public void tabButtonsShowTheirScreens() throws Exception {
        Activity entry = openEntry(0);
        assertTrue(visible(entry, "login") instanceof LoginFragment);
        // The payment tab button shows the register fragment and takes the login fragment off
        // screen.
        entry.findViewById(R.id.btnTabPayment).performClick();
        host.settle(200);
        assertTrue(visible(entry, "register") instanceof RegisterFragment);
        assertNull(visible(entry, "login"));
        entry.findViewById(R.id.btnTabForgotPassword).performClick();
        host.settle(200);
        assertTrue(visible(entry, "forgotpassword") instanceof BrowserFragment);
        entry.findViewById(R.id.btnTabSupport).performClick();
        host.settle(200);
        assertTrue(visible(entry, "support") instanceof SupportFragment);
        entry.findViewById(R.id.btnTabLanguage).performClick();
        host.settle(200);
        assertTrue(visible(entry, "language") instanceof LanguageFragment);
        entry.findViewById(R.id.btnTabUserInfo).performClick();
        host.settle(200);
        // Returning to the user-info tab brings login back and takes the language fragment off
        // screen.
        assertTrue(visible(entry, "login") instanceof LoginFragment);
        assertNull(visible(entry, "language"));
    }

    private Activity openEntry(int tab) throws Exception {
        startGame();
        launchStarted(); // the login screen configure opened
        // The login screen is launched and set aside first, so the next launchStarted returns the
        // Entry screen.
        OpenScreenUtil.showEntryView(game, tab);
        Activity entry = launchStarted();
        assertEquals("Entry", entry.getIntent().getStringExtra("fragment"));
        return entry;
    }

    private static Fragment fragment(Activity activity, String tag) {
        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        return manager.findFragmentByTag(tag);
    }

    private static Fragment visible(Activity activity, String tag) {
        Fragment found = fragment(activity, tag);
        // A fragment can still be found by its tag after it is removed or detached, so only an
        // added, attached fragment is returned; otherwise the result is null.
        return found != null && found.isAdded() && !found.isDetached() ? found : null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String termText(Activity activity) {
        return ((Button) activity.findViewById(R.id.tvTermOfSevice)).getText().toString();
    }

}
