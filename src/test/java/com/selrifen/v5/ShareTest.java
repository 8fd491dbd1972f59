/*
 * Tests the Facebook photo and link shares and the Messenger photo share. Each test clears the
 * recorders (ShareDialog contents, Messenger params, Firebase events and the FileProvider root
 * cache), logs in and drains the login popups. It then sets the device's total memory through the
 * ActivityManager shadow and calls the SDK's share method. Facebook shares open a NoFragment
 * screen that hands content to ShareDialog, whose preset result or error decides the callback to
 * the game; Messenger shares go straight to MessengerUtils with a FileProvider URI.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.facebook.FacebookException;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** J14: sharing a picture or a link on Facebook, and a picture on Messenger. */
public class ShareTest extends SdkTestBase {

    @Before
    public void clearRecorders() throws Exception {
        // FileProvider keeps the roots it found (the files dir of an earlier test's sandbox).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection is needed to reach it and clear it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Shown contents, shared params and logged events are static recorders that would
        // otherwise carry over from earlier tests.
        ShareDialog.getShownContents().clear();
        MessengerUtils.getSharedParams().clear();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().clear();
    }

    @Test
    public void sharedPhotoReachesDialogAndSuccessIsReported() throws Exception {
        loginAndCloseScreens();
        setTotalRamMb(2048);
        // The dialog will report success with this post id for the next share.
        ShareDialog.setNextResult(new Sharer.Result("post-1"));
        SelriFen.getInstance().shareScreenFacebook(imageFile().getPath());
        // The share runs in the started screen, so launching it is what makes the dialog show.
        Activity screen = launchStarted();
        assertEquals("NoFragment", screen.getIntent().getStringExtra("fragment"));
        host.settle(500);
        SharePhotoContent content = (SharePhotoContent) ShareDialog.getShownContents().get(0);
        // The photo carries a decoded bitmap, so the file path was read as an image.
        assertNotNull(content.getPhotos().get(0).getBitmap());
        // The success callback carries the logged-in username.
        assertTrue(GameActivity.CALLBACKS.contains("onShareFacebookSuccess player1"));
        // The screen finishes once the dialog reports back.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedLinkFailureIsReportedAndCancelIsNot() throws Exception {
        loginAndCloseScreens();
        setTotalRamMb(2048);
        // The next share ends with this error, which must reach the game as a failure callback.
        ShareDialog.setNextError(new FacebookException("denied"));
        SelriFen.getInstance().shareLinkFacebook("https://example.com/page");
        launchStarted();
        host.settle(500);
        ShareLinkContent content = (ShareLinkContent) ShareDialog.getShownContents().get(0);
        // The link content carries the URL given to shareLinkFacebook, parsed as a Uri.
        assertEquals(Uri.parse("https://example.com/page"), content.getContentUrl());
        assertTrue(GameActivity.CALLBACKS.contains("onShareFacebookFail player1"));

        // No result set: the stand-in reports "cancelled", which the game is not told of.
        GameActivity.CALLBACKS.clear();
        // Without a preset result the dialog reports a cancel, which must not reach the game.
        SelriFen.getInstance().shareLinkFacebook("https://example.com/other");
        Activity screen = launchStarted();
        host.settle(500);
        // The recorder was not cleared, so the second link adds a second entry.
        assertEquals(2, ShareDialog.getShownContents().size());
        assertTrue(screen.isFinishing());
        assertFalse(GameActivity.CALLBACKS.toString().contains("onShareFacebook"));
    }

    @Test
    public void lowMemoryDeviceGetsToastInsteadOfDialog() throws Exception {
        loginAndCloseScreens();
        // 512 MB is below the amount the share needs, so the screen shows a toast and never
        // reaches the dialog.
        setTotalRamMb(512);
        SelriFen.getInstance().shareScreenFacebook(imageFile().getPath());
        assertEquals("NoFragment", launchStarted().getIntent().getStringExtra("fragment"));
        assertTrue(ShareDialog.getShownContents().isEmpty());
        assertEquals("Device bạn đang thiếu RAM!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noShareBeforeLogin() throws Exception {
        startGame();
        launchStarted(); // the login screen configure opened
        setTotalRamMb(2048);
        // All three share calls are made before login.
        SelriFen.getInstance().shareScreenFacebook(imageFile().getPath());
        SelriFen.getInstance().shareLinkFacebook("https://example.com/page");
        SelriFen.getInstance().shareScreenMessenger(imageFile().getPath());
        // launchStarted returns null here: after the login screen was taken, none of the share
        // calls started a screen.
        assertNull(launchStarted());
        assertTrue(MessengerUtils.getSharedParams().isEmpty());
    }

    @Test
    public void messengerGetsImageThroughFileProvider() throws Exception {
        loginAndCloseScreens();
        File image = imageFile();
        // The Messenger share starts no screen; it hands parameters to MessengerUtils at once.
        SelriFen.getInstance().shareScreenMessenger(image.getPath());
        ShareToMessengerParams params = MessengerUtils.getSharedParams().get(0);
        // The file is exposed as a content URI under the package's provider authority, with a path
        // ending in the file's name.
        assertEquals("content", params.getUri().getScheme());
        assertEquals("com.selrifen.v5.provider", params.getUri().getAuthority());
        assertTrue(params.getUri().getPath().endsWith(image.getName()));
        assertEquals("image/*", params.getMimeType());
        // The share is logged to Firebase as send_messenger.
        assertEquals("send_messenger", lastFirebaseEvent().name);
    }

    @Test
    public void messengerPickReturnsImageToMessenger() throws Exception {
        loginAndCloseScreens();
        game.setIntent(new Intent(Intent.ACTION_PICK)); // Messenger asked the game for media
        SelriFen.getInstance().shareScreenMessenger(imageFile().getPath());
        Uri shared = MessengerUtils.getSharedParams().get(0).getUri();
        // When the game was opened by a pick request, the shared URI is returned as the activity
        // result with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertEquals(shared, shadowOf(game).getResultIntent().getData());
        // The game finishes so that control goes back to the app that asked for media.
        assertTrue(game.isFinishing());
    }

    /** Logs in, then forgets the screens started so far (login popups), so the next one is the share screen. */
    private void loginAndCloseScreens() throws Exception {
        login("player1", "secret1");
        host.settle(1000);
        // Drains the popups started by login, so launchStarted next returns the share screen.
        startedIntents();
    }

    private FirebaseAnalytics.Event lastFirebaseEvent() {
        java.util.List<FirebaseAnalytics.Event> events =
                FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        // The newest logged event is last in the list.
        return events.get(events.size() - 1);
    }

    private File imageFile() throws Exception {
        // Each call rewrites the same file in the files dir, so tests always share a fresh 8x8
        // PNG.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screen.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void setTotalRamMb(long mb) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes; 2048 gives 2147483648, set as the device's total memory.
        info.totalMem = mb * 1024L * 1024L;
        shadowOf(manager).setMemoryInfo(info);
    }
}
