/*
 * Drives the attendance screens for a teacher's class 1: choosing the class, the day's overview,
 * marking students with switches, the date picker, and the demo screens opened by FragmentsAdapter
 * codes. Tests write marks straight into the store's attendance table with mark and read them back
 * with todaysMark, so a test can set up a day, then check that the screens count it and that the
 * switches write to it. Status 1 counts as present and 0 as absent, and a student with no mark for
 * today also counts as absent. The class has three students, ids 1 to 3.
 */
package com.raldevia.pavika.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.attendance.AttendanceActivity;
import com.raldevia.pavika.activity.attendance.AttendanceHomeActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.premium_feature.PremiumClassActivity;
import com.raldevia.pavika.fragment.premium_feature.attendance.AttendanceFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stub.backend.Store;

public class AttendanceTest extends ClassroomBase {

    /**
     * Dates are stored in ISO form from LocalDate.toString, the same form today() produces, so
     * todaysMark finds marks made for LocalDate.now().
     */
    private static void mark(int studentId, LocalDate date, int status) {
        store().insert("attendance", Store.map("organization_id", 1, "org_class_id", 1, "student_id", studentId,
                "date", date.toString(), "status", status));
    }

    private static Map<String, Object> todaysMark(int studentId) {
        // Yields null while the student has no mark for today, which the waits below poll for.
        return store().one("attendance", "student_id", studentId, "date", today());
    }

    private static AttendanceHomeActivity overview() {
        AttendanceHomeActivity home = launch(new Intent(app(), AttendanceHomeActivity.class).putExtra("CLASS_ID", 1));
        // Waiting for the total of 3 makes sure the stats have loaded before a test reads the
        // other figures.
        waitUntil("the stats", () -> text(home, R.id.totalStudentTV).equals("3"));
        return home;
    }

    @Test
    public void teacherChoosesAClassForAttendance() {
        signInAsTeacher();
        PremiumClassActivity classes = launch(new Intent(app(), PremiumClassActivity.class).putExtra("SOURCE", "ATTENDANCE"));
        // The teacher's organization has two classes, and both rows must be laid out before one is
        // clicked.
        RecyclerView list = rows(classes.getWindow().getDecorView(), R.id.classesRecycler, 2);
        assertTrue(shownTexts(list).contains("Class 12 B"));

        row(list, "Class 10 A").performClick();
        // The class row passes its id under CLASS_ID, here 1.
        Intent started = nextStarted();
        assertEquals(AttendanceHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("CLASS_ID", 0));
    }

    @Test
    public void overviewShowsTheDayOfTheClass() {
        signInAsTeacher();
        // Today student 1 is present; yesterday students 1 and 2 were present and student 3 was
        // absent.
        mark(1, LocalDate.now(), 1);
        mark(1, LocalDate.now().minusDays(1), 1);
        mark(2, LocalDate.now().minusDays(1), 1);
        mark(3, LocalDate.now().minusDays(1), 0);
        AttendanceHomeActivity home = overview();

        assertEquals(new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH).format(new Date()), text(home, R.id.todayDate));
        // Present today is 1 and absent is 3 - 1 = 2, counting the two students with no mark;
        // yesterday's present count is 2.
        assertEquals("1", text(home, R.id.presentStudentTV));
        assertEquals("2", text(home, R.id.absentStudentTV));
        assertEquals("2", text(home, R.id.yesterdayPresentTV));
        String absent = shownTexts(rows(home.getWindow().getDecorView(), R.id.absentRecycler, 2));
        // Students 2 and 3 are listed as absent because they have no mark, while student 1, marked
        // present, stays off the list.
        assertTrue(absent.contains("Karan Yadav") && absent.contains("Priya Sharma"));
        assertFalse(absent.contains("Neha Singh"));

        home.findViewById(R.id.startAttendanceBtn).performClick();
        Intent started = nextStarted();
        assertEquals(AttendanceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("CLASS_ID", 0));
    }

    @Test
    public void markingAStudentIsStoredAndCounted() {
        signInAsTeacher();
        AttendanceActivity attendance = launch(new Intent(app(), AttendanceActivity.class).putExtra("CLASS_ID", 1));
        RecyclerView list = rows(attendance.getWindow().getDecorView(), R.id.attendanceRecycler, 3);
        // With no marks yet, the counter reads present over class size.
        assertEquals("0 / 3", text(attendance, R.id.studentCountTV));

        ((MaterialSwitch) row(list, "Karan Yadav").findViewById(R.id.attendanceButton)).setChecked(true);
        // The mark is saved asynchronously, so the test polls the store before checking its
        // status.
        waitUntil("the mark", () -> todaysMark(2) != null);
        assertEquals(1L, ((Number) todaysMark(2).get("status")).longValue());
        assertEquals("1 / 3", text(attendance, R.id.studentCountTV));

        AttendanceHomeActivity home = overview();
        assertEquals("1", text(home, R.id.presentStudentTV));
        assertEquals("2", text(home, R.id.absentStudentTV));
        // The overview is a fresh screen reading the store, so it reflects the new mark without
        // refreshing the first screen.
        assertFalse(shownTexts(rows(home.getWindow().getDecorView(), R.id.absentRecycler, 2)).contains("Karan Yadav"));

        // A mark the server refuses, as Priya has left the class meanwhile, is undone on screen.
        store().delete("students", store().one("students", "id", 3));
        ((MaterialSwitch) row(list, "Priya Sharma").findViewById(R.id.attendanceButton)).setChecked(true);
        // Student 3 has been removed from students, so the server refuses the mark and the switch
        // must turn itself off again.
        waitUntil("the switch back", () -> !((MaterialSwitch) row(list, "Priya Sharma").findViewById(R.id.attendanceButton)).isChecked());
        assertEquals("1 / 3", text(attendance, R.id.studentCountTV));
        // Neither the counter nor the store records the refused mark.
        assertNull(todaysMark(3));
    }

    /** The counter starts from the stored marks and follows each switch, on and off. */
    @Test
    public void presentCounterFollowsTheSwitches() {
        signInAsTeacher();
        mark(1, LocalDate.now(), 1);
        AttendanceActivity attendance = launch(new Intent(app(), AttendanceActivity.class).putExtra("CLASS_ID", 1));
        RecyclerView list = rows(attendance.getWindow().getDecorView(), R.id.attendanceRecycler, 3);
        // Student 1's stored present mark is counted when the list loads and shown as a checked
        // switch.
        assertEquals("1 / 3", text(attendance, R.id.studentCountTV));
        MaterialSwitch neha = row(list, "Neha Singh").findViewById(R.id.attendanceButton);
        assertTrue(neha.isChecked());

        neha.setChecked(false);
        // The counter follows the switch at once, without waiting for the server.
        assertEquals("0 / 3", text(attendance, R.id.studentCountTV));
        ((MaterialSwitch) row(list, "Priya Sharma").findViewById(R.id.attendanceButton)).setChecked(true);
        ((MaterialSwitch) row(list, "Karan Yadav").findViewById(R.id.attendanceButton)).setChecked(true);
        assertEquals("2 / 3", text(attendance, R.id.studentCountTV));
        // Switching student 1 off rewrites the existing mark's status to 0 instead of deleting it,
        // while students 2 and 3 get new marks.
        waitUntil("the marks", () -> todaysMark(2) != null && todaysMark(3) != null
                && ((Number) todaysMark(1).get("status")).intValue() == 0);
    }

    /**
     * The date picker opens on today, refuses a tapped Sunday, and a later day it lets through is
     * refused on OK; only the label changes.
     */
    @Test
    public void datePickerRefusesSundaysAndFutureDays() {
        signInAsTeacher();
        AttendanceHomeActivity home = overview();
        // Tomorrow is computed from today in the Asia/Kolkata zone.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));

        GridView month = openPicker(home);
        // Confirming the preselected day, today, keeps the label at Today.
        confirm(home);
        assertEquals("Today", text(home, R.id.dateSelection));

        month = openPicker(home);
        Integer sunday = null, tomorrow = null;
        for (int i = 0; i < month.getCount(); i++) {
            // The cast shows each day cell holds a Long of milliseconds; cells outside the month
            // hold null and are skipped.
            Long day = (Long) month.getItemAtPosition(i);
            if (day == null) continue;
            // One day is 86_400_000 ms, so a cell holding 2 * 86_400_000 maps to epoch day 2,
            // which is 3 January 1970.
            LocalDate date = LocalDate.ofEpochDay(day / 86_400_000L);
            // ISO day value 7 is Sunday; only the month's first Sunday is kept, while tomorrow is
            // looked for in every cell.
            if (date.getDayOfWeek().getValue() == 7 && sunday == null) sunday = i;
            if (date.equals(today.plusDays(1))) tomorrow = i;
        }
        assertNotNull(sunday);
        // performItemClick needs the cell's child view, whose index is the adapter position minus
        // the first visible position.
        month.performItemClick(month.getChildAt(sunday - month.getFirstVisiblePosition()), sunday, 0);
        confirm(home);
        // The picker refuses the Sunday click, so confirming keeps today and the label stays
        // Today.
        assertEquals("Today", text(home, R.id.dateSelection));

        month = openPicker(home);
        // Tomorrow stays null when today is the month's last day, because the grid holds only the
        // shown month.
        if (tomorrow != null) {
            month.performItemClick(month.getChildAt(tomorrow - month.getFirstVisiblePosition()), tomorrow, 0);
            confirm(home);
            // The picker lets tomorrow through, so the refusal comes only on OK, as a toast.
            assertEquals("Next date selection not allowed", latestToast());
        } else {
            // On the last day of a month the picker does not page past it.
            assertFalse(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ATTENDANCE_DATE_PICKER"))
                    .getDialog().findViewById(com.google.android.material.R.id.month_navigation_next).isEnabled());
        }
        // Whichever branch ran, the label never leaves Today.
        assertEquals("Today", text(home, R.id.dateSelection));
    }

    /**
     * Idling the main looper runs the pending fragment transaction, so the picker's dialog exists
     * when it is looked up by tag.
     */
    private static GridView openPicker(FragmentActivity home) {
        home.findViewById(R.id.dateSelection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ATTENDANCE_DATE_PICKER");
        return picker.getDialog().findViewById(com.google.android.material.R.id.month_grid);
    }

    private static void confirm(FragmentActivity home) {
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ATTENDANCE_DATE_PICKER");
        // Idling after OK delivers the picker's result, so the label is settled before the caller
        // reads it.
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The demo entries ATTENDANCE_HOME and ATTENDANCE work as their code expects; the first's picker opens on today. */
    @Test
    public void demoAttendanceScreensOpenFromTheirCodes() {
        signInAsTeacher();
        // The demo home shows ten absent rows, not the seeded class of three.
        FragmentsActivity home = host(FragmentsAdapter.ATTENDANCE_HOME);
        rows(home.getWindow().getDecorView(), R.id.absentRecycler, 10);
        openPicker(home);
        confirm(home);
        assertEquals("Today", text(home, R.id.dateSelection));
        home.findViewById(R.id.startAttendanceBtn).performClick();
        Intent started = nextStarted();
        // Start passes the ATTENDANCE code under the fragment extra rather than naming an
        // activity.
        assertEquals(FragmentsAdapter.ATTENDANCE, started.getIntExtra("fragment", -1));

        FragmentsActivity attendance = launch(started);
        assertTrue(attendance.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AttendanceFragment);
        rows(attendance.getWindow().getDecorView(), R.id.attendanceRecycler, 40);
        // Forty demo students, none of them marked present yet.
        assertEquals("0 / 40", text(attendance, R.id.studentCountTV));
        attendance.findViewById(R.id.backBtn).performClick();
        assertTrue(attendance.isFinishing());
        // Back only finishes the screen and starts nothing else.
        assertNull(nextStarted());
    }
}
