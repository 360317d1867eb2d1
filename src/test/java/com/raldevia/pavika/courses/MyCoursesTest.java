/*
 * Drives the purchased-course screens with Robolectric: each test signs in a seeded user, opens a
 * screen, waits for the asynchronous load with waitUntil and compares the newline-joined texts
 * from shownTexts. Taps go through tapRow, and nextStarted then yields the Intent the tap
 * produced, so one screen's extras are checked as the next screen's input. Course 403 and subjects
 * 404 and 405 must match the seeded data for the chain to line up. The reminder test follows one
 * chain from the button to the dialog, the time picker, the scheduled alarm and the posted
 * notification.
 */
package com.raldevia.pavika.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.ExoPlayerActivity;
import com.raldevia.pavika.activity.PdfWebViewActivity;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.activity.YTPlayerActivity;
import com.raldevia.pavika.activity.course.SubjectsActivity;
import com.raldevia.pavika.activity.course.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** J25 my courses, J30 a bought course's subjects, J31 its lessons, J32 a lesson's PDF, J33 a study reminder. */
public class MyCoursesTest extends CourseTestBase {

    @Test
    public void myCoursesListsActivePurchasesOrSaysThereAreNone() {
        // The NEHA account is expected to own no purchase, so the screen must show its empty
        // container and a toast instead of the list.
        signIn(NEHA);
        PurchaseCourseActivity none = launch(new Intent(app(), PurchaseCourseActivity.class));
        waitUntil("the empty state", () -> none.findViewById(R.id.noDataContainer).getVisibility() == View.VISIBLE);
        assertEquals("No purchase course.", latestToast());
        assertEquals(View.GONE, none.findViewById(R.id.myCourseRecycler).getVisibility());

        // Asha's lab course purchase has expired; only the physics course is still hers.
        signIn(ASHA);
        PurchaseCourseActivity mine = launch(new Intent(app(), PurchaseCourseActivity.class));
        View list = mine.findViewById(R.id.myCourseRecycler);
        // Waiting for any shown text waits for the network load to fill the list before the exact
        // comparison, which would otherwise run against an empty adapter.
        waitUntil("the purchases", () -> !shownTexts(list).isEmpty());
        assertEquals("Class 12 Physics Complete\nExp : 2030-12-31\n", shownTexts(list));

        // tapRow climbs from the matching TextView to the RecyclerView's direct child, so the
        // click reaches the row's own listener; the started Intent must carry the course id as a
        // string.
        tapRow(list, "Class 12 Physics Complete");
        Intent subjects = nextStarted();
        assertEquals(SubjectsActivity.class.getName(), subjects.getComponent().getClassName());
        assertEquals("403", subjects.getStringExtra("COURSE_ID"));
    }

    @Test
    public void aCourseBoughtAfterSeeingNoneShowsOnReturn() {
        // signIn returns the user's stored record, and its id is reused below to give NEHA a
        // purchase.
        Map<String, Object> neha = signIn(NEHA);
        ActivityController<PurchaseCourseActivity> mine = Robolectric.buildActivity(PurchaseCourseActivity.class).setup();
        View none = mine.get().findViewById(R.id.noDataContainer);
        waitUntil("the empty state", () -> none.getVisibility() == View.VISIBLE);

        // Copies purchase 401 without its id and assigns it to NEHA, keeping everything else; the
        // wait below expects the physics course, so this row is what lists it.
        Map<String, Object> bought = new HashMap<>(store().one("purchases", "id", 401));
        bought.remove("id");
        bought.put("register_user_id", neha.get("id"));
        store().insert("purchases", bought);
        // Pausing and resuming the same activity, rather than launching a new one, checks that the
        // screen reloads purchases on resume and hides the empty container once one appears.
        mine.pause().resume();
        View list = mine.get().findViewById(R.id.myCourseRecycler);
        waitUntil("the purchase", () -> shownTexts(list).contains("Class 12 Physics Complete"));
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void returningToMyCoursesStartsNoFurtherNetworkThreads() {
        signIn(ASHA);
        ActivityController<PurchaseCourseActivity> mine = Robolectric.buildActivity(PurchaseCourseActivity.class).setup();
        // A closed loading dialog marks a finished fetch; waiting for it before counting keeps a
        // queue that is still starting out of the baseline.
        waitUntil("the purchases", () -> !ShadowDialog.getLatestDialog().isShowing());
        long threads = networkThreads();
        // Three more resume cycles: if each resume built and started its own request queue, the
        // dispatcher thread count would climb above the baseline.
        for (int i = 0; i < 3; i++) {
            mine.pause().resume();
            waitUntil("the purchases", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Threads of a queue stopped before this test may still be ending, so the count may fall.
        long now = networkThreads();
        assertTrue(now + " network threads, " + threads + " before", now <= threads);
    }

    private static long networkThreads() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM; a started request queue
        // runs its dispatchers as such threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void boughtCourseShowsItsSubjectsWhichOpenTheirLessons() {
        signIn(ASHA);
        // The extras mirror what the my-courses row sends, plus PURCHASE_ACTIVITY set to
        // HIDE_BUY_BTN as for a course already bought.
        SubjectsActivity activity = launch(new Intent(app(), SubjectsActivity.class)
                .putExtra("COURSE_ID", "403").putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN"));
        waitUntil("the subjects", () -> shownTexts(activity.findViewById(R.id.subjectRecycler)).equals("Mechanics\nOptics\n"));
        assertEquals("Class 12 Physics Complete\n", shownTexts(activity.findViewById(R.id.toolbarTextTV)));

        tapRow(activity.findViewById(R.id.subjectRecycler), "Optics");
        Intent lessons = nextStarted();
        assertEquals(VideoActivity.class.getName(), lessons.getComponent().getClassName());
        // The subject id travels as an int while the course id is a string; getIntExtra returns
        // the default 0 if the extra was put as another type, failing the check.
        assertEquals(405, lessons.getIntExtra("SUBJECT_ID", 0));
        assertEquals("PURCHASED_SUBJECT", lessons.getStringExtra("IS_VIDEO_LOCK"));
    }

    @Test
    public void lessonsOfTheChosenSubjectOpenInTheirPlayer() {
        signIn(ASHA);
        VideoActivity activity = launch(lessonsOf(404));
        View list = activity.findViewById(R.id.videoRecycler);
        waitUntil("the lessons", () -> shownTexts(list).contains("Newton's Laws"));
        assertEquals("Mechanics\n", shownTexts(activity.findViewById(R.id.toolbarNameTV)));
        // Each lesson shows number, play label, title and duration; only the first lesson carries
        // an Open PDF entry.
        assertEquals("1\nPlay\nKinematics\n50m\nOpen PDF\n2\nPlay\nNewton's Laws\n35m\n", shownTexts(list));

        // The two taps cover both branches of a row click: Kinematics holds a file URL and opens
        // the ExoPlayer screen, Newton's Laws holds a video id and opens the YouTube player
        // screen.
        tapRow(list, "Kinematics");
        Intent upload = nextStarted();
        assertEquals(ExoPlayerActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("https://media.example/lessons/kinematics.mp4", upload.getStringExtra("VIDEO_URL"));

        tapRow(list, "Newton's Laws");
        Intent youtube = nextStarted();
        assertEquals(YTPlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("Nw407Laws", youtube.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void lessonPdfOpensWithItsTitle() {
        signIn(ASHA);
        VideoActivity activity = launch(lessonsOf(404));
        waitUntil("the lessons", () -> shownTexts(activity.findViewById(R.id.videoRecycler)).contains("Open PDF"));
        // findViewById on the list returns the first documentCard among its rows, the one under
        // the first lesson.
        activity.findViewById(R.id.videoRecycler).findViewById(R.id.documentCard).performClick();

        Intent pdf = nextStarted();
        assertEquals(PdfWebViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://media.example/docs/kinematics-notes.pdf", pdf.getStringExtra("PDF_URL"));
        // Launching the started Intent checks that the viewer accepts these extras without
        // finishing and titles itself with the lesson name.
        PdfWebViewActivity viewer = launch(pdf);
        assertFalse(viewer.isFinishing());
        assertEquals("Kinematics\n", shownTexts(viewer.findViewById(R.id.toolbarNameTV)));
    }

    @Test
    public void studyReminderSetsAnExactAlarmThatPostsTheNotification() {
        signIn(ASHA);
        // Lets the app schedule exact alarms, so the checks below can expect an exact alarm
        // allowed while idle.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PurchaseCourseActivity activity = launch(new Intent(app(), PurchaseCourseActivity.class));
        activity.findViewById(R.id.reminderBtn).performClick();
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        ((EditText) reminder.findViewById(R.id.titleET)).setText("Revise optics");
        ((EditText) reminder.findViewById(R.id.descriptionET)).setText("Chapter 1 questions");
        reminder.findViewById(R.id.setBtn).performClick();

        // Pressing Set opens a time picker, so the latest dialog is now the picker and not the
        // reminder form.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Reminder set for: 21:30", latestToast());

        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.isAllowWhileIdle());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Only hour, minute and a future trigger are checked: when the test runs after 21:30, the
        // alarm must fall on the next day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Firing delivers the alarm's PendingIntent; idling the main looper runs what it triggers,
        // which must post notification 1001 with the typed title and description.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification posted = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1001);
        assertNotNull(posted);
        assertEquals("Revise optics", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chapter 1 questions", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The lesson screen for one of Asha's course 403 subjects, started as a subject tap starts it. */
    static Intent lessonsOf(int subjectId) {
        // Course 403 is fixed here, so only subject ids of that course fit; the lock value is the
        // one the subjects screen sends for a bought course.
        return new Intent(app(), VideoActivity.class).putExtra("COURSE_ID", "403")
                .putExtra("SUBJECT_ID", subjectId).putExtra("IS_VIDEO_LOCK", "PURCHASED_SUBJECT");
    }
}
