/*
 * Checks the channel rules that the job tests rely on. Posting, editing and deleting are open only
 * to teachers of the channel's organization. The follow label belongs to each user, while the
 * follower count is shared. Paging back through older messages never repeats one, and a reused
 * channel row drops the message of the channel it showed before. Screens are reached through
 * ChannelJobsTest's helpers, and each screen test signs in first, since the tabs and the compose
 * bar depend on who is signed in.
 */
package com.raldevia.pavika.channels;

import static com.raldevia.pavika.channels.ChannelJobsTest.clickAndReload;
import static com.raldevia.pavika.channels.ChannelJobsTest.messageText;
import static com.raldevia.pavika.channels.ChannelJobsTest.openChannelTab;
import static com.raldevia.pavika.channels.ChannelJobsTest.openFromTab;
import static com.raldevia.pavika.channels.ChannelJobsTest.row;
import static com.raldevia.pavika.channels.ChannelJobsTest.scrollUp;
import static com.raldevia.pavika.channels.ChannelJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.adapter.channel.ChannelAdapter;
import com.raldevia.pavika.fragment.channel.MessageActivity;
import com.raldevia.pavika.model.ChannelModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the channel jobs rest on: who may post, edit and delete; the follow label; paging. */
public class ChannelRulesTest extends AppTest {

    @Test
    public void onlyTeachersOfTheChannelsOrganizationMayPostEditAndDelete() {
        // A student of the organization reads its channel but gets no compose bar and no Edit/Delete.
        signInAsStudent();
        assertCannotManage(openFromTab(R.id.myChannelRecycler, "LPC Announcements"));

        // A teacher reads another organization's channel the same way.
        signInAsTeacher();
        assertCannotManage(openFromTab(R.id.randomChannelRecycler, "Bright Future Maths"));

        // Left-over teacher settings on the device do not make someone the organization's teacher:
        // the server refuses, and the screen and the stored messages stay as they were.
        signIn("9876543210");
        // These settings make the client treat this user as the organization's teacher, so the
        // bottom bar shows; any refusal must therefore come from the server.
        prefs().setUserOrganizationId(1);
        prefs().setUserTeacherId(1);
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "LPC Announcements");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomBar).getVisibility());
        ((EditText) screen.findViewById(R.id.messageET)).setText("Not a teacher here");
        screen.findViewById(R.id.sendBtn).performClick();
        // The toast follows the server's reply asynchronously, so the test waits for it before the
        // exact comparison.
        waitUntil("the refusal", () -> latestToast().startsWith("Only teachers"));
        assertEquals("Only teachers of this channel's organization can post messages", latestToast());
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        // Delete on the row at position 0 first opens a confirmation dialog; only its positive
        // button sends the request.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> latestToast().endsWith("delete messages"));
        // The list still shows the ten rows of the first page, and the store still holds message
        // 23 and all 23 messages of channel 1, so the refused delete removed nothing on either
        // side.
        assertEquals(10, list.getAdapter().getItemCount());
        assertNotNull(store().one("channel_messages", "id", 23));
        assertEquals(23, store().where("channel_messages", "channel_id", 1).size());
    }

    @Test
    public void theFollowLabelIsEachUsersOwnWhileTheCountIsEveryones() {
        signInAsStudent();
        MainActivity main = openChannelTab();
        search(main, "lpc");
        // Each result shows name, follower count and label, one per line and in order; this
        // student follows the first two channels but not the third.
        assertTrue(shownTexts(main.findViewById(R.id.searchChannelRecycler))
                .startsWith("LPC Announcements\n3 followers\nUnfollow\nLPC Science Club\n1 followers\nUnfollow\nLPC Sports\n0 followers\nFollow"));
        // The Follow button is pressed and the list reloaded, so the row is looked up again
        // afterwards rather than reused.
        clickAndReload(main, row(main, R.id.searchChannelRecycler, "LPC Sports").findViewById(R.id.followBtn));
        assertTrue(shownTexts(row(main, R.id.searchChannelRecycler, "LPC Sports")).contains("1 followers\nUnfollow"));

        signIn("9876543210");
        MainActivity other = openChannelTab();
        search(other, "sports");
        // The other user sees the count of one, which includes the student's follow, but still the
        // Follow label, since the label reflects only the signed-in user.
        assertTrue(shownTexts(row(other, R.id.searchChannelRecycler, "LPC Sports")).contains("1 followers\nFollow"));
    }

    @Test
    public void pagingAddsOlderMessagesWithoutRepeatingOne() {
        signInAsTeacher();
        MessageActivity screen = openFromTab(R.id.myChannelRecycler, "LPC Announcements");
        ((EditText) screen.findViewById(R.id.messageET)).setText("Exams start Monday");
        screen.findViewById(R.id.sendBtn).performClick();
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        // The sent message joins the ten rows of the first page, making eleven.
        waitUntil("the sent message", () -> list.getAdapter().getItemCount() == 11);

        // The server's second page now starts with Announcement 14, which the first page showed.
        scrollUp(list, 20);
        scrollUp(list, 24);
        assertEquals("Exams start Monday", messageText(list, 0));
        // Position p must show Announcement 24 - p, so p = 1 gives 23 and p = 23 gives 1; a
        // repeated 14 would shift every later position by one.
        for (int position = 1; position < 24; position++) {
            assertEquals("Announcement " + (24 - position), messageText(list, position));
        }
    }

    /**
     * A read-only screen has no compose bar and no Edit or Delete on the newest row, the one at
     * position 0.
     */
    private static void assertCannotManage(MessageActivity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.bottomBar).getVisibility());
        RecyclerView list = screen.findViewById(R.id.messageRecycler);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.GONE, newest.findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void aRecycledChannelRowShowsNoMessageOfAnotherChannel() {
        // A bare host activity is enough for the adapter to inflate rows, with no sign-in needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelAdapter rows = new ChannelAdapter(host, List.of(new ChannelModel(1, "Lucknow Public College", 1, "Exam on Monday", "10:30 AM", "3", ""),
                new ChannelModel(2, "Kanpur Science College", 2, "null", "null", "0", "")));
        ChannelAdapter.ViewHolder row = rows.createViewHolder(new FrameLayout(host), 0);
        // Binding position 1 into the holder that showed position 0 reuses it; the second channel
        // carries the literal string "null" for its last message and time.
        rows.bindViewHolder(row, 0);
        rows.bindViewHolder(row, 1);
        // Only the name and follower count may remain, so neither the first channel's message and
        // time nor the text "null" can show.
        assertEquals("Kanpur Science College\n0\n", shownTexts(row.itemView));
    }
}
