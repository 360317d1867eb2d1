/*
 * Checks a signed-in student's read-only screens for announcements, notices, homework and study
 * material. Each screen is opened either through FragmentsActivity with a FragmentsAdapter code or
 * by starting its activity directly. A list must wait for its rows and show only items of the
 * organisation and of the student's class. Clicking an item must start ClassroomDetailsActivity
 * with its id and view type, and opensDetails then launches the details and waits for their title.
 * One test moves the student to another class, so that a refused list reply reaches a screen that
 * is already destroyed.
 */
package com.raldevia.pavika.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.notice_announcement.AnnouncementActivity;
import com.raldevia.pavika.activity.notice_announcement.NoticeActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A student reads what the organisation posts for the whole organisation and for the student's class. */
public class ClassroomStudentTest extends ClassroomBase {

    /** Opens the row's details and waits for them. */
    private static void opensDetails(RecyclerView list, String title, String id, String viewType) {
        // Rows are matched by their shown text, so the title must appear inside the row.
        row(list, title).performClick();
        Intent started = nextStarted();
        assertEquals(ClassroomDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Ids travel as strings. Announcements and notices share the NOTICE_ANNOUNCEMENT view
        // type, and homework and study material share HOMEWORK_STUDY_MATERIAL.
        assertEquals(id, started.getStringExtra("DETAILS_ID"));
        assertEquals(viewType, started.getStringExtra("VIEW_TYPE"));
        ClassroomDetailsActivity details = launch(started);
        // Details load asynchronously, so the title view is polled until it matches.
        waitUntil("the details", () -> text(details, R.id.titleTv).equals(title));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void studentReadsAnnouncements() {
        signInAsStudent();
        FragmentsActivity screen = host(FragmentsAdapter.ANNOUNCEMENT);
        RecyclerView list = rows(screen.getWindow().getDecorView(), R.id.announcementRecycler, 2);
        // Newest first: the class's own, then the organisation's.
        assertEquals("Class 10 A picnic", ((TextView) list.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
        assertTrue(shownTexts(list).contains("Annual sports day"));
        opensDetails(list, "Annual sports day", "201", "NOTICE_ANNOUNCEMENT");
    }

    @Test
    public void leavingAnnouncementsBeforeTheRefusalIsNoCrash() {
        signInAsStudent();
        // The school has moved her to Class 12 B, so the list of her old class is refused.
        store().one("memberships", "user_id", 3).put("org_class_id", 2);
        ActivityController<FragmentsActivity> screen = Robolectric.buildActivity(FragmentsActivity.class,
                new Intent(app(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.ANNOUNCEMENT));
        // The whole lifecycle, through destroy, runs inside awaitRepliesTo, so the refusal arrives
        // after the screen is gone; the test passes when nothing throws.
        awaitRepliesTo(() -> screen.setup().pause().stop().destroy());
    }

    @Test
    public void studentReadsStudyMaterial() {
        signInAsStudent();
        FragmentsActivity screen = host(FragmentsAdapter.STUDY_MATERIAL);
        RecyclerView list = rows(screen.getWindow().getDecorView(), R.id.studyRecycler, 2);
        // Both items of study material are listed; the second one is checked by opening it.
        assertTrue(shownTexts(list).contains("Chemistry notes chapter 3"));
        opensDetails(list, "Physics formula sheet", "201", "HOMEWORK_STUDY_MATERIAL");
    }

    @Test
    public void studentReadsNoticesOfTheClass() {
        signInAsStudent();
        FragmentsActivity screen = host(FragmentsAdapter.NOTICE);
        RecyclerView list = rows(screen.getWindow().getDecorView(), R.id.announcementRecycler, 1);
        assertEquals("Notices", title(screen));
        // Only one row shows, and the other class's notice must not be among the texts.
        assertFalse(shownTexts(list).contains("Class 12 B lab timings"));
        opensDetails(list, "Parent meeting on Saturday", "200", "NOTICE_ANNOUNCEMENT");
    }

    @Test
    public void studentReadsHomeworkOfTheClass() {
        signInAsStudent();
        FragmentsActivity screen = host(FragmentsAdapter.HOMEWORK);
        RecyclerView list = rows(screen.getWindow().getDecorView(), R.id.studyRecycler, 1);
        assertEquals("Homework", title(screen));
        // The other class's homework must not appear in the single row shown.
        assertFalse(shownTexts(list).contains("Organic chemistry worksheet"));
        opensDetails(list, "Algebra exercise 4.2", "200", "HOMEWORK_STUDY_MATERIAL");
    }

    /** NoticeActivity and AnnouncementActivity, which nothing starts, list the class's notices and announcements. */
    @Test
    public void noticeAndAnnouncementScreensList() {
        signInAsStudent();
        NoticeActivity notices = launch(new Intent(app(), NoticeActivity.class));
        RecyclerView list = rows(notices.getWindow().getDecorView(), R.id.noticeRecycler, 1);
        // A notice row shows its title, description and creation time, one per line.
        assertTrue(shownTexts(list).contains("Parent meeting on Saturday\nParents of Class 10 A meet the class teacher at 10 am.\n2026-01-12 09:30:00"));

        AnnouncementActivity announcements = launch(new Intent(app(), AnnouncementActivity.class));
        list = rows(announcements.getWindow().getDecorView(), R.id.announcementRecycler, 2);
        opensDetails(list, "Class 10 A picnic", "203", "NOTICE_ANNOUNCEMENT");
    }

    /** J51: Home's materials button (MATERIALS) shows the study material of the student's class. */
    @Test
    public void materialsShowStudyMaterial() {
        signInAsStudent();
        FragmentsActivity screen = host(FragmentsAdapter.MATERIALS);
        // No list id is checked here, so the test waits for the item's title anywhere in the
        // window.
        waitUntil("the study material", () -> shownTexts(screen.getWindow().getDecorView()).contains("Physics formula sheet"));
    }
}
