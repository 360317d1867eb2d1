/*
 * Exercises the Channel tab of MainActivity and MessageActivity against the seed data. This covers
 * the followed and other channel lists, search, following and unfollowing, paging messages,
 * posting with an image, editing, deleting and the channel details screen. The static helpers open
 * the tab or a channel's message screen, wait until its lists hold items, and call layout. Calling
 * layout is what makes RecyclerView rows exist, because nothing draws frames here. Rows are then
 * found and compared by the texts shownTexts gathers, one per line in view order, and the Store is
 * checked for what was saved.
 */
package com.raldevia.pavika.channels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.channel.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** J34-J39: the Channel tab, following, a channel's messages, posting, editing, details. */
public class ChannelJobsTest extends AppTest {

    @Test
    public void j34_channelTabShowsFollowedChannelsOthersAndASearchByName() {
        signIn("9876543210");
        MainActivity main = openChannelTab();

        String mine = shownTexts(main.findViewById(R.id.myChannelRecycler));
        // Each expected string is one row's texts in view order, joined by newlines. Here that is
        // the channel name, the time of the latest message, its text and a count.
        assertTrue(mine, mine.contains("LPC Announcements\n2026-11-06 12:00:00\nAnnouncement 23\n23"));
        assertTrue(mine, mine.contains("Bright Future JEE"));
        // count reads the adapter, so this checks the number of items in the list, not just the
        // rows laid out on screen.
        assertEquals(2, count(main, R.id.myChannelRecycler));
        String others = shownTexts(main.findViewById(R.id.randomChannelRecycler));
        assertTrue(others, others.contains("LPC Science Club") && others.contains("Bright Future Maths") && others.contains("LPC Sports"));
        assertEquals(3, count(main, R.id.randomChannelRecycler));

        // A lowercase query matches channel names in other letter case. The search must find three
        // channels, each showing its follower count and a Follow or Unfollow button.
        search(main, "lpc");
        String found = shownTexts(main.findViewById(R.id.searchChannelRecycler));
        assertTrue(found, found.contains("LPC Announcements\n3 followers\nUnfollow") && found.contains("LPC Science Club\n1 followers\nFollow"));
        assertEquals(3, count(main, R.id.searchChannelRecycler));
    }

    @Test
    public void j35_followAndUnfollowChangeTheTabAndTheCounts() {
        Map<String, Object> user = signIn("9876543210");
        MainActivity main = openChannelTab();
        search(main, "lpc");

        // Following channel 2 adds a follower row, raises the count from 1 to 2, and moves the
        // channel from the others list into the followed list.
        clickAndReload(main, row(main, R.id.searchChannelRecycler, "LPC Science Club").findViewById(R.id.followBtn));
        assertNotNull(store().one("channel_followers", "channel_id", 2, "user_id", user.get("id")));
        assertTrue(shownTexts(row(main, R.id.searchChannelRecycler, "LPC Science Club")).contains("2 followers\nUnfollow"));
        assertTrue(shownTexts(main.findViewById(R.id.myChannelRecycler)).contains("LPC Science Club"));
        assertFalse(shownTexts(main.findViewById(R.id.randomChannelRecycler)).contains("LPC Science Club"));

        // Unfollowing channel 1 removes the row, lowers the count from 3 to 2, and moves the
        // channel back to the others list.
        clickAndReload(main, row(main, R.id.searchChannelRecycler, "LPC Announcements").findViewById(R.id.followBtn));
        assertNull(store().one("channel_followers", "channel_id", 1, "user_id", user.get("id")));
        assertTrue(shownTexts(row(main, R.id.searchChannelRecycler, "LPC Announcements")).contains("2 followers\nFollow"));
        assertFalse(shownTexts(main.findViewById(R.id.myChannelRecycler)).contains("LPC Announcements"));
        assertTrue(shownTexts(main.findViewById(R.id.randomChannelRecycler)).contains("LPC Announcements"));
    }

    @Test
    public void j36_messagesNewestAtTheBottomAndOlderPagesOnScrollingUp() {
        signIn("9876543210");
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "LPC Announcements");
        assertTrue(shownTexts(screen.findViewById(R.id.toolbar_click)).contains("LPC Announcements\n3 followers"));
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        // The first page holds ten messages.
        assertEquals(10, list.getAdapter().getItemCount());
        // Position 0 holds the newest message, yet its row sits lower on screen than position 1,
        // so the list is laid out from the bottom.
        View newest = list.getLayoutManager().findViewByPosition(0), older = list.getLayoutManager().findViewByPosition(1);
        assertTrue(shownTexts(newest), shownTexts(newest).startsWith("Ravi Kumar\nAnnouncement 23\n2026-11-06 12:00:00"));
        assertTrue(newest.getTop() > older.getTop());

        // Each scroll to the top loads one older page. Position p holds the message numbered 23 −
        // p, so position 10 holds 13 after the second page, and position 22 holds 1 once the last
        // page of three brings the total to 23.
        scrollUp(list, 20);
        assertEquals("Announcement 13", messageText(list, 10));
        scrollUp(list, 23);
        assertEquals("Announcement 1", messageText(list, 22));
    }

    @Test
    public void j37_teacherPostsAMessageWithAnImageAndItIsStored() throws IOException {
        signInAsTeacher();
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "LPC Announcements");
        screen.findViewById(R.id.sendBtn).performClick();
        // Send with neither text nor an image is refused locally.
        assertEquals("Cannot send empty message", latestToast());

        // The permission is granted up front, so tapping the image button starts the picker as the
        // first activity started for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.imageBtn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/42");
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 13, 10, 4};
        // The picked URI is registered so that reading it through the screen's content resolver
        // yields these exact bytes.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        // The picker's result is delivered as the system would deliver it, which shows the
        // preview.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectedImageView).getVisibility());
        ((EditText) screen.findViewById(R.id.messageET)).setText("Holiday on Friday");
        screen.findViewById(R.id.sendBtn).performClick();

        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        // The count reaches eleven: the ten messages of the first page plus the one just sent.
        waitUntil("the sent message", () -> list.getAdapter().getItemCount() == 11);
        Map<String, Object> stored = store().one("channel_messages", "message", "Holiday on Friday");
        assertEquals(1L, stored.get("channel_id"));
        assertEquals(1L, stored.get("sender_teacher_id"));
        // The image URL saved with the message must serve the same bytes that were picked, so the
        // upload arrives intact.
        try (InputStream served = new URL((String) stored.get("image")).openStream()) {
            assertArrayEquals(photo, served.readAllBytes());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.selectedImageView).getVisibility());

        // Relaunching with the same intent loads the first page again. The posted message must be
        // the newest one and must show its image.
        MessageActivity again = launch(screen.getIntent());
        RecyclerView reopened = again.findViewById(R.id.messageRecycler);
        waitUntil("the messages", () -> reopened.getAdapter().getItemCount() == 10);
        assertEquals("Holiday on Friday", messageText(reopened, 0));
        assertEquals(View.VISIBLE, reopened.getLayoutManager().findViewByPosition(0).findViewById(R.id.messageImage).getVisibility());
    }

    @Test
    public void j38_teacherEditsAndDeletesMessagesOfTheChannel() {
        signInAsTeacher();
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "LPC Announcements");
        RecyclerView list = screen.findViewById(R.id.messageRecycler);

        // Announcement 20 was posted by the organization's other teacher.
        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.editBtn).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // editText returns the first EditText found in the dialog's view tree, which is the field
        // holding the message text.
        editText(edit.getWindow().getDecorView()).setText("Announcement 20 (corrected)");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the edit", () -> "Announcement 20 (corrected)".equals(messageText(list, 3)));
        // Position 3 holds message id 20, since position p holds id 23 − p.
        assertEquals("Announcement 20 (corrected)", store().one("channel_messages", "id", 20).get("message"));

        // Deleting the newest message (id 23) leaves nine on the page, and id 22 becomes the
        // newest.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> list.getAdapter().getItemCount() == 9);
        assertNull(store().one("channel_messages", "id", 23));
        assertEquals("Announcement 22", messageText(list, 0));
    }

    @Test
    public void j39_channelDetailsFromTheMessageScreensToolbar() {
        signIn("9876543210");
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "Bright Future JEE");
        screen.findViewById(R.id.toolbar_click).performClick();
        // The toolbar click starts the details screen synchronously, so no wait is needed before
        // reading the intent.
        Intent details = nextStarted();
        assertEquals(FragmentsAdapter.CHANNEL_DETAILS, details.getIntExtra("fragment", -1));

        FragmentsActivity host = launch(details);
        // The description is filled from the server's reply, so the wait ends only once the
        // details have loaded.
        waitUntil("the details", () -> shownTexts(host.findViewById(R.id.descriptionTV)).length() > 0);
        // The (?s) flag lets the pattern cross newlines, so everything up to and including the
        // title line is dropped. The rest must match exactly, in order, with nothing extra.
        assertEquals("Bright Future JEE\nBright Future Coaching\n1 followers\n3 messages\nTests and tips for the JEE batch.\n",
                shownTexts(host.findViewById(R.id.channelNameTV).getRootView()).replaceFirst("(?s)^.*?Channel details\n", ""));
    }

    @Test
    public void aChannelFromTheDiscoveryListShowsItsOwnMessages() {
        signIn("9876543210");
        MessageActivity screen = openFromTab(R.id.randomChannelRecycler, "Bright Future Maths");
        assertTrue(shownTexts(screen.findViewById(R.id.toolbar_click)).contains("Bright Future Maths\n0 followers"));
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        // This channel has a single message, and it must be its own, not one from the followed
        // channel opened elsewhere.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Solve today's calculus problem", messageText(list, 0));

        // The host of FragmentsAdapter.CHANNEL_MESSAGE hands the same extras on to the message screen.
        FragmentsActivity host = launch(new Intent(screen.getIntent()).setClass(app(), FragmentsActivity.class)
                .putExtra("fragment", FragmentsAdapter.CHANNEL_MESSAGE));
        // The hosting activity starts MessageActivity and then finishes itself. The carried
        // CHANNEL_ID 3 shows that the extras were passed on.
        Intent handedOn = nextStarted();
        assertEquals(MessageActivity.class.getName(), handedOn.getComponent().getClassName());
        assertEquals(3, handedOn.getIntExtra("CHANNEL_ID", 0));
        assertTrue(host.isFinishing());
    }

    // --- helpers ---

    static MainActivity openChannelTab() {
        // The tab's menu view is clicked directly. The wait ends only when both lists have items,
        // and layout then creates their rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_channel).performClick();
        waitUntil("the channel lists", () -> count(main, R.id.myChannelRecycler) > 0 && count(main, R.id.randomChannelRecycler) > 0);
        layout(main);
        return main;
    }

    /** Opens the row's channel from the tab, as a tap starts it, and waits for its first page. */
    static MessageActivity openFromTab(int listId, String channel) {
        MainActivity main = openChannelTab();
        row(main, listId, channel).performClick();
        // The row tap starts MessageActivity with its extras, and this launches exactly that
        // intent.
        MessageActivity screen = launch(awaitStart(MessageActivity.class));
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        waitUntil("the messages", () -> list.getAdapter().getItemCount() > 0);
        layout(screen);
        return screen;
    }

    static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.searchET)).setText(text);
        main.findViewById(R.id.searchBtn).performClick();
        // The search list is shown only once results have arrived, so its visibility tells the
        // wait when to stop.
        waitUntil("the search", () -> main.findViewById(R.id.searchChannelRecycler).getVisibility() == View.VISIBLE);
        layout(main);
    }

    /** Clicks a follow button and waits until the tab has reloaded its lists. */
    static void clickAndReload(MainActivity main, View button) {
        // The old adapter is kept so the wait can tell when the tab has replaced it after the
        // server's reply. The wait also requires the latest dialog to be closed.
        RecyclerView.Adapter<?> before = ((RecyclerView) main.findViewById(R.id.searchChannelRecycler)).getAdapter();
        button.performClick();
        waitUntil("the reload", () -> ((RecyclerView) main.findViewById(R.id.searchChannelRecycler)).getAdapter() != before
                && !ShadowDialog.getLatestDialog().isShowing());
        layout(main);
    }

    static void scrollUp(RecyclerView list, int expected) {
        // A scroll far past the top ensures the first row is reached, which loads the next older
        // page. The wait requires the exact total, so it fails on pages that are missing or extra.
        list.scrollBy(0, -100_000);
        waitUntil("older messages", () -> list.getAdapter().getItemCount() == expected);
        layout((Activity) list.getContext());
    }

    static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // Returns 0 before any adapter is set, so waits can poll a list that has not been filled
        // yet.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The shown row of the list whose texts hold the text. */
    static View row(Activity activity, int listId, String text) {
        // Only the rows laid out as child views are searched. The first row whose texts contain
        // the text wins, so a name that is part of another row's name can match that earlier row.
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + shownTexts(list));
    }

    static String messageText(RecyclerView list, int position) {
        // Scrolling and then laying out makes the row for that position exist. The method returns
        // null if it still has no view.
        list.scrollToPosition(position);
        layout((Activity) list.getContext());
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((android.widget.TextView) row.findViewById(R.id.messageTV)).getText().toString();
    }

    static EditText editText(View view) {
        // The search is depth-first, so the first EditText in child order is returned. It returns
        // null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out again, as the next frame would. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The screen is measured at exactly its current size and laid out in place. That is enough
        // for RecyclerViews to bind rows for new adapter data without a real frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }
}
