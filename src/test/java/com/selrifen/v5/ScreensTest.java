/*
 * Opens every screen key that BaseActivity handles and checks that each builds correctly. open()
 * drains earlier intents, runs an opener against the game, takes the intent it started, checks its
 * "fragment" extra and builds a BaseActivity from it. check() then requires that the container
 * holds a fragment of the expected class, that its view and the listed view ids exist, and that
 * the screen has not finished. It finishes the screen before the next one is opened. The two share
 * keys hold no fragment, so they go through open() alone and are checked through the contents
 * recorded by ShareDialog.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;
import com.selrifen.v5.ui.fragment.LoadingFragment;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.PopupFragment;
import com.selrifen.v5.ui.fragment.PopupFullScreenFragment;
import com.selrifen.v5.ui.fragment.PopupImageFragment;
import com.selrifen.v5.ui.fragment.PopupSlideFragment;
import com.selrifen.v5.ui.fragment.PopupWebviewFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;
import com.selrifen.v5.ui.fragment.UserForceUpdateFragment;
import com.selrifen.v5.ui.fragment.UserFragment;
import com.selrifen.v5.ui.fragment.UserGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.UserSupportFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Every "fragment" key BaseActivity handles opens its screen from the intent the SDK builds,
 * with its fragment added and its key views inflated (no resource missing).
 */
public class ScreensTest extends SdkTestBase {

    /**
     * Lets each test pass a lambda or method reference that receives the game activity and may
     * throw checked exceptions.
     */
    private interface Opener {
        void open(Activity game) throws Exception;
    }

    @Before
    public void clearRecorders() {
        // The share checks read the recorded contents by index 0 and 1, so the list must start
        // empty in each test.
        ShareDialog.getShownContents().clear();
    }

    @Test
    public void screensOpenedBeforeLoginHaveTheirFragmentAndViews() throws Exception {
        startGame();
        // Popup payloads from the server's data are reused as the JSON for the image and slide
        // popups, so those screens parse a real payload.
        JsonObject popups = host.server.data().getAsJsonObject("popups");
        // The full-screen popup needs an alertID and a nested fullscreen object holding the URL;
        // it is built by hand because no JsonUtil helper is used for it here.
        String fullscreen = new JSONObject().put("alertID", "fs-1")
                .put("fullscreen", new JSONObject().put("url", "http://127.0.0.1/full")).toString();

        // Each check names the intent key, the opener, the fragment class that must fill the
        // container and the views that must be inflated.
        check("LoginFragment", OpenScreenUtil::loginView, LoginFragment.class,
                R.id.com_gamota_editLoginName, R.id.com_gamota_editPassword, R.id.com_gamota_btnLogin,
                R.id.com_gamota_btn_fb, R.id.com_gamota_btn_gg, R.id.com_gamota_btnPlay);
        check("RegisterFragment", OpenScreenUtil::registerView, RegisterFragment.class,
                R.id.com_gamota_edit_username, R.id.com_gamota_editConfirmPassword, R.id.com_gamota_btn_register);
        check("Alert", g -> OpenScreenUtil.popupView(g, "Alert",
                        JsonUtil.nativeAlertJSonString("Title", "Content", null, true, true), "open"),
                PopupFragment.class, R.id.tvAlertNativeContent, R.id.dialogButtonOK, R.id.dialogButtonCancel);
        check("WebViewAlert", g -> OpenScreenUtil.popupView(g, "WebViewAlert",
                        JsonUtil.webviewAlertJSonString("Offers", "http://127.0.0.1/offers"), "payment"),
                PopupWebviewFragment.class, R.id.webView, R.id.com_gamota_btnClose);
        check("FullscreenWebViewAlert", g -> OpenScreenUtil.popupView(g, "FullscreenWebViewAlert", fullscreen, "open"),
                PopupFullScreenFragment.class, R.id.webView, R.id.com_gamota_btnClose);
        check("AlertImage", g -> OpenScreenUtil.popupView(g, "AlertImage",
                        popups.get("set_role").toString(), "set_role"),
                PopupImageFragment.class, R.id.banner, R.id.com_gamota_btnClose);
        check("PopupSlide", g -> OpenScreenUtil.popupView(g, "PopupSlide",
                        popups.get("login").toString(), "login"),
                PopupSlideFragment.class, R.id.com_gamota_pager, R.id.com_gamota_indicator, R.id.com_gamota_btnClose);
        check("BrowserFragment", g -> OpenScreenUtil.browserView(g, "http://127.0.0.1/page", "Page", true),
                BrowserFragment.class, R.id.webView, R.id.com_gamota_button_close, R.id.com_gamota_button_refresh);
        // No view ids are listed, so only the fragment's class and its root view are checked.
        check("LoadingFragment", OpenScreenUtil::loadingView, LoadingFragment.class);
        check("Entry", g -> OpenScreenUtil.showEntryView(g, 0), EntryFragment.class,
                R.id.tabhost, R.id.btnTabLanguage, R.id.btnTabSupport, R.id.tvTermOfSevice);
        // Nothing in the SDK names this key; popupView is the one opener that takes any key.
        check("SupportPayment", g -> OpenScreenUtil.popupView(g, "SupportPayment", null, null),
                UserSupportFragment.class,
                R.id.com_gamota_layout_messenger, R.id.com_gamota_layout_calling, R.id.com_gamota_layout_ticket);
    }

    @Test
    public void screensOfALoggedInUserHaveTheirFragmentAndViews() throws Exception {
        login("player1", "secret1");
        host.settle(1000);

        // These screens need a session, so this test logs in first and waits for the login's
        // follow-up work.
        check("UserInfo", g -> OpenScreenUtil.showForceUpdateUserInfo(g, true), UserForceUpdateFragment.class,
                R.id.com_gamota_editUserName, R.id.com_gamota_editEmail, R.id.com_gamota_btn_update);
        check("UserAbout", g -> OpenScreenUtil.showUserView(g, 0, 0), UserFragment.class,
                R.id.tabhost, R.id.btnTabUserInfo, R.id.btnTabInbox, R.id.btnLogout);
        check("UserPayment", g -> OpenScreenUtil.showPaymentView(g, ""), UserGooglePaymentFragment.class,
                R.id.packagesItem, R.id.com_gamota_btn_close);

        // The share keys hold no fragment: the screen hands its content to the share dialog.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 MB is enough total memory for the share dialog to be shown; ShareTest shows that
        // 512 MB gets a toast instead.
        memory.totalMem = 2048L * 1024L * 1024L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // An 8x8 PNG is written to the files dir so that the photo share has a real image file to
        // load.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screen.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Both share openers ignore the game argument and go through the SDK singleton, which
        // starts the NoFragment or ShareLinkFacebook screen.
        open("NoFragment", g -> SelriFen.getInstance().shareScreenFacebook(image.getPath()));
        // The photo share comes first, so its content sits at index 0 of the recorded list.
        assertTrue(ShareDialog.getShownContents().get(0) instanceof SharePhotoContent);
        host.settle(1100);
        open("ShareLinkFacebook", g -> SelriFen.getInstance().shareLinkFacebook("https://example.com/page"));
        // The recorded list is not cleared between the shares, so the link content is at index 1.
        assertTrue(ShareDialog.getShownContents().get(1) instanceof ShareLinkContent);
    }

    /** Opens one screen and checks its fragment fills the container, with the given views, and stays open. */
    private void check(String key, Opener opener, Class<? extends Fragment> type, int... views) throws Exception {
        Activity screen = open(key, opener);
        // The fragment is looked up in the SDK's container id, so a fragment added elsewhere would
        // fail the class check.
        Fragment fragment = ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.com_gamota_container);
        // The message includes the fragment actually found (or null), which shows which key opened
        // the wrong screen.
        assertTrue(key + ": " + fragment, type.isInstance(fragment));
        assertNotNull(key, fragment.getView());
        for (int id : views) {
            // A missing view is reported by its resource entry name rather than its int id.
            assertNotNull(key + ": " + screen.getResources().getResourceEntryName(id), screen.findViewById(id));
        }
        assertFalse(key, screen.isFinishing());
        // The screen is finished and the looper run briefly so it is gone before the next screen
        // opens.
        screen.finish();
        host.settle(200);
    }

    /** Runs the opener from the game and launches the intent it started, as Android would. */
    private Activity open(String key, Opener opener) throws Exception {
        // Drains the queue so the next started intent must be the one this opener produced.
        startedIntents();
        opener.open(game);
        // getNextStartedActivity returns the oldest intent still queued, here the first one the
        // opener started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(key, intent);
        assertEquals(key, intent.getStringExtra("fragment"));
        // setup() runs the activity through create, start and resume, which adds the fragment and
        // inflates its views.
        Activity screen = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        host.settle(500);
        return screen;
    }
}
