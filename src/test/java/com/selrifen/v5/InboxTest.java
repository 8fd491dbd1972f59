/*
 * Drives the account screen's inbox tab against the test server. Each test logs in through
 * openInbox, which builds the activity the SDK asked to start. It then taps rows, checkboxes or
 * the delete dialog. It checks the list, the unread badge and the requests the server recorded
 * under read/inbox/list, read/inbox/read and read/inbox/delete. The server holds three messages
 * with ids 1 to 3, and addMessages grows that number so paging can be tested. The controller in
 * account is shared by openInbox and the @After method, which closes the screen.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.stubs.server.PlatformServer;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** J9: the account screen's inbox tab lists the messages, opens one (marked read) and deletes ticked ones. */
public class InboxTest extends SdkTestBase {
    /**
     * Set by openInbox and closed by closeAccountScreen; stays null when a test never opened the
     * inbox, which the teardown checks for.
     */
    private ActivityController<BaseActivity> account;

    @Test
    public void inboxListsMessagesAndOpeningOneShowsItAndMarksItRead() throws Exception {
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // All three messages start unread, so the badge reads 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", badge(screen));

        // Opening the first row sends one read request carrying that message's id, so the badge
        // drops from 3 to 2.
        list.getChildAt(0).performClick();
        host.settle(1000);
        TextView body = screen.findViewById(R.id.com_gamota_content_inbox);
        assertTrue(body.isShown());
        assertEquals("Welcome to the game", ((TextView) screen.findViewById(R.id.com_gamota_title_inbox)).getText().toString());
        assertTrue(body.getText().toString().contains("starter gift"));
        List<PlatformServer.Request> reads = host.server.requests("read/inbox/read");
        assertEquals(1, reads.size());
        assertEquals(messageId(0), reads.get(0).params.get("id"));
        assertEquals("2", badge(screen));

        // Back returns to the list, where the opened row's unread marker is now gone.
        screen.findViewById(R.id.com_gamota_inbox_btn_back).performClick();
        host.settle(500);
        assertTrue(list.isShown());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.com_gamota_read).getVisibility());
    }

    @Test
    public void aTappedLinkInAMessageOpensTheBrowserOnce() throws Exception {
        // The first message's body becomes HTML with a single link, so the detail text holds
        // exactly one ClickableSpan.
        host.server.data().getAsJsonArray("inbox").get(0).getAsJsonObject()
                .addProperty("body", "<p>Claim it <a href=\"http://127.0.0.1/gift\">here</a>.</p>");
        Activity screen = openInbox();
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        host.settle(1000);
        TextView body = screen.findViewById(R.id.com_gamota_content_inbox);
        // Drains the intents started so far, so the next call sees only what the link tap starts.
        startedIntents();
        ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
        List<Intent> opened = startedIntents();
        assertEquals(1, opened.size());
        assertEquals("http://127.0.0.1/gift", opened.get(0).getDataString());
    }

    @Test
    public void tickedMessagesAreDeletedAfterConfirmation() throws Exception {
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Ticks rows 0 and 2; the check-all label counts ticked over total, here 2 of 3.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.getChildAt(2).findViewById(R.id.checkbox).performClick();
        assertTrue(((TextView) screen.findViewById(R.id.com_gamota_check_all)).getText().toString().endsWith("(2/3)"));

        confirmDelete(screen, DialogInterface.BUTTON_POSITIVE);
        List<PlatformServer.Request> deletes = host.server.requests("read/inbox/delete");
        assertEquals(1, deletes.size());
        // Ticked ids are joined with commas in list order, so rows 0 and 2 send "1,3" and only the
        // middle message is left.
        assertEquals(messageId(0) + "," + messageId(2), deletes.get(0).params.get("ids"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maintenance notice", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitleMessage)).getText().toString());
    }

    @Test
    public void cancelOrAnEmptySelectionDeletesNothingAndCheckAllDeletesEverything() throws Exception {
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View checkAll = screen.findViewById(R.id.checkInbox);

        // Ticking and then cancelling sends nothing. The row is then unticked, and two check-all
        // taps tick everything and clear it again, leaving 0 of 3. The following confirm therefore
        // has an empty selection and must send no request either.
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        confirmDelete(screen, DialogInterface.BUTTON_NEGATIVE);
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        checkAll.performClick();
        checkAll.performClick();
        assertTrue(((TextView) screen.findViewById(R.id.com_gamota_check_all)).getText().toString().endsWith("(0/3)"));
        confirmDelete(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.server.requests("read/inbox/delete").isEmpty());
        assertEquals(3, list.getAdapter().getItemCount());

        // One check-all tap ticks all three, so a single request carries "1,2,3", the list
        // empties, the empty view shows and the badge falls to 0.
        checkAll.performClick();
        confirmDelete(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals(messageId(0) + "," + messageId(1) + "," + messageId(2),
                host.server.requests("read/inbox/delete").get(0).params.get("ids"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.com_gamota_view_empty).getVisibility());
        assertEquals("0", badge(screen));
    }

    @Test
    public void laterPagesAreAppendedAsTheListScrolls() throws Exception {
        // Adds messages 4 to 15, so the server holds 15 and the list needs later pages to show
        // them all.
        addMessages(15);
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Two scroll-to-end passes, each followed by a settle, let the list ask for further pages.
        // The test only requires that page 2 was requested and that all 15 rows are present.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(1500);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(1500);

        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("15", badge(screen));
        assertTrue(pages().contains("2"));
        assertEquals(View.GONE, screen.findViewById(R.id.com_gamota_view_empty).getVisibility());
    }

    @Test
    public void afterADeleteEachPageIsAskedForOnce() throws Exception {
        // Sixty messages span several pages; deleting one ticked row should leave 59.
        addMessages(60);
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.scrollToPosition(8);
        host.settle(500);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // Counts the page requests made before the delete, so that only those made afterwards are
        // checked.
        int before = pages().size();
        confirmDelete(screen, DialogInterface.BUTTON_POSITIVE);
        // Six scroll-to-end passes walk the list through its remaining pages.
        for (int i = 0; i < 6; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.settle(1000);
        }
        List<String> asked = pages().subList(before, pages().size());
        // A set of the requested page numbers is as large as the list only if no page was asked
        // for twice; the failure message shows the pages.
        assertEquals(asked.toString(), new HashSet<>(asked).size(), asked.size());
        assertEquals(59, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailsToLoadHidesTheSpinnerAndSaysSo() throws Exception {
        addMessages(30);
        Activity screen = openInbox();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // With the server stopped after the first page, the next page request fails. The failure
        // must hide the progress bar and show the error toast.
        host.server.stop();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle(1500);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Đã có lỗi xảy ra, vui lòng thử lại!", ShadowToast.getTextOfLatestToast());
    }

    /** More messages on the server, up to the given number, so the list has further pages. */
    private void addMessages(int last) {
        // Numbering starts at 4 after the three existing messages, so a last value below 4 adds
        // nothing. Each added message's time rises by one with i.
        JsonArray inbox = host.server.data().getAsJsonArray("inbox");
        for (int i = 4; i <= last; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("title", "Message " + i);
            message.addProperty("body", "<p>Body " + i + "</p>");
            message.addProperty("time", String.valueOf(1700000000 + i));
            message.addProperty("is_highlight", false);
            inbox.add(message);
        }
    }

    /** Logs in and opens the account screen at its inbox tab (tab 1). */
    private Activity openInbox() throws Exception {
        host.server.data().getAsJsonObject("popups").remove("open");
        host.server.data().getAsJsonObject("popups").remove("login");
        login("player1", "secret1");
        // Under Robolectric a started activity is only recorded. The loop therefore drains the
        // started intents, keeps the last one and builds the activity from it.
        OpenScreenUtil.showUserView(game, 1, 0);
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        // setup runs the activity through create, start and resume; the settle then lets the first
        // page load.
        account = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        host.settle(1500);
        return account.get();
    }

    /** The screen is closed as Android would close it, so it hears no later test's events. */
    @After
    public void closeAccountScreen() {
        if (account != null) {
            // Pause, stop and destroy run in the order Android uses.
            account.pause().stop().destroy();
        }
    }

    /**
     * Taps delete, then presses the given button on the latest dialog shown, which is the
     * confirmation. The settle lets any delete request and list update finish.
     */
    private void confirmDelete(Activity screen, int button) {
        screen.findViewById(R.id.com_gamota_button_delete_inbox).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        host.settle(1500);
    }

    /**
     * The unread count shown on the inbox tab.
     */
    private String badge(Activity screen) {
        return ((TextView) screen.findViewById(R.id.com_gamota_noti_inbox_unread)).getText().toString();
    }

    /** The id the server gave the account's n-th message (the first account's messages count from 1). */
    private String messageId(int n) {
        // n counts from 0, so messageId(2) is "3".
        return String.valueOf(n + 1);
    }

    /**
     * Page numbers of every list request in the order received, duplicates kept, which the repeat
     * check in afterADeleteEachPageIsAskedForOnce needs.
     */
    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (PlatformServer.Request request : host.server.requests("read/inbox/list")) {
            pages.add(request.params.get("page"));
        }
        return pages;
    }
}
