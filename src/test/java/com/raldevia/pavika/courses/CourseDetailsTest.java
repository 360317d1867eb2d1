/*
 * Opens the course details screens for seeded courses and checks their text, their locked lessons
 * and the two ways a course becomes owned. A paid purchase goes from the buy dialog to the
 * checkout activity and is recorded only once the activity is told the payment succeeded. A free
 * course is claimed through a confirmation dialog. Both purchase tests end by launching the My
 * Courses screen that the details screen started while finishing, and check that the course is
 * listed with its expiry.
 */
package com.raldevia.pavika.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.activity.course.CourseDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** J26 and J27 a course's details, J28 buying a paid course, J29 claiming a free one. */
public class CourseDetailsTest extends CourseTestBase {

    @Test
    public void multiSubjectCourseShowsItsDescriptionAndItsSubjects() throws Exception {
        signIn(ASHA);
        CourseDetailsActivity activity = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        View screen = activity.getWindow().getDecorView();
        // The organisation name arrives with the rest of the course data, so waiting for it means
        // the description, expiry, features and instructors below are already bound.
        waitUntil("the description", () -> shownTexts(screen).contains("Lucknow Public College"));
        String shown = shownTexts(screen);
        assertTrue(shown.contains("Physics and chemistry for the Class 10 board exam."));
        assertTrue(shown.contains("Expiry 2030-06-30"));
        assertTrue(shown.contains("Board exam pattern\nChapter tests"));
        assertTrue(shown.contains("Ravi Kumar\nPhysics\nMeena Gupta\nChemistry"));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab index 1 holds the subjects. The wait requires the exact text "Physics\nChemistry\n",
        // so it fails if any extra or reordered subject row appears.
        tabs.getTabAt(1).view.performClick();
        waitUntil("the subjects", () -> activity.findViewById(R.id.subjectRecycler) != null
                && shownTexts(activity.findViewById(R.id.subjectRecycler)).equals("Physics\nChemistry\n"));

        // Not bought: a subject opens its locked details, not its lessons.
        tapRow(activity.findViewById(R.id.subjectRecycler), "Chemistry");
        Intent subject = nextStarted();
        assertEquals(SubjectDetailsActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("401", subject.getStringExtra("COURSE_ID"));
        // Subject ids are their own ids in course_subjects, so Chemistry is 402 while its course
        // stays 401.
        assertEquals("402", subject.getStringExtra("SUBJECT_ID"));
    }

    @Test
    public void singleSubjectCourseListsItsChaptersLocked() {
        signIn(ASHA);
        SubjectDetailsActivity activity = launch(new Intent(app(), SubjectDetailsActivity.class).putExtra("COURSE_ID", "402"));
        View screen = activity.getWindow().getDecorView();
        waitUntil("the chapters", () -> shownTexts(screen).contains("Derivatives"));
        String shown = shownTexts(screen);
        assertTrue(shown.contains("JEE Mathematics Crash Course\nCalculus for the JEE in short lessons.\nExpiry 2030-03-31"));
        // The total duration 2h 15m is the sum of the two chapter videos, 1h for Limits plus 1h
        // 15m for Derivatives.
        assertTrue(shown.contains("2 Recorded Video\nTotal duration 2h 15m\n2h 15m\n1 Documents"));
        // Each chapter row reads number, lock label, title and duration, in chapter order.
        assertTrue(shown.contains("1\nLocked\nLimits\n1h\n2\nLocked\nDerivatives\n1h 15m"));

        tapRow(activity.findViewById(R.id.videoRecycler), "Limits");
        assertEquals("Purchase course first.", latestToast());
        // A locked lesson only shows the toast; nothing is started.
        assertNull(nextStarted());
    }

    @Test
    public void buyingAPaidCourseRecordsWhatTheServerComputes() throws Exception {
        Map<String, Object> asha = signIn(ASHA);
        CourseDetailsActivity activity = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        // 800 is the payable price: list price 1000 less the 200 taken off.
        waitUntil("the price", () -> shownTexts(activity.findViewById(R.id.discountPriceTV)).equals("₹800\n"));

        activity.findViewById(R.id.buyBtn).performClick();
        Dialog months = ShadowDialog.getLatestDialog();
        months.findViewById(R.id.month3Btn).performClick();
        // The payable price is the monthly price times the months chosen: 800 × 3 = 2400.
        assertEquals("Payable Price : 2400\n", shownTexts(months.findViewById(R.id.totalPriceTV)));
        months.findViewById(R.id.buyBtn).performClick();
        // Runs the work the buy click posted to the main thread, so the checkout intent has been
        // started before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent checkout = nextStarted();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // The checkout amount is in hundredths of the currency unit: 2400 × 100 = 240000.
        assertEquals(240000, new JSONObject(checkout.getStringExtra("OPTIONS")).getInt("amount"));
        // Starting checkout records nothing; a purchase row exists only after the success callback
        // below.
        assertTrue(store().where("purchases", "course_id", 401).isEmpty());

        // The payment service reports success.
        activity.onPaymentSuccess("pay_J28TEST");
        waitUntil("the purchase", () -> !store().where("purchases", "payment_id", "pay_J28TEST").isEmpty());
        Map<String, Object> purchase = store().one("purchases", "payment_id", "pay_J28TEST");
        assertEquals(asha.get("id"), purchase.get("register_user_id"));
        // Amount, month count and expiry are all checked against the stored row rather than
        // against the screen. For a three-month purchase the expiry is today plus three months.
        assertEquals("2400.00", purchase.get("amount"));
        assertEquals(3, purchase.get("expiry_month"));
        assertEquals(LocalDate.now().plusMonths(3).toString(), purchase.get("expiry_date"));

        // The details screen finishes after recording the purchase, and the intent it started, My
        // Courses, is launched to check the listing.
        waitUntil("My Courses", () -> activity.isFinishing());
        Activity myCourses = launch(nextStarted());
        waitUntil("the bought course", () -> shownTexts(myCourses.findViewById(R.id.myCourseRecycler)).contains("Class 10 Science Foundation"));
        assertTrue(shownTexts(myCourses.findViewById(R.id.myCourseRecycler)).contains("Exp : " + LocalDate.now().plusMonths(3)));
    }

    @Test
    public void claimingAFreeCourseAddsItToMyCourses() {
        signIn(ASHA);
        SubjectDetailsActivity activity = launch(new Intent(app(), SubjectDetailsActivity.class).putExtra("COURSE_ID", "404"));
        // Course 404 has no price, so the price line reads Free Course and the button text changes
        // to Claim Course.
        waitUntil("the price", () -> shownTexts(activity.findViewById(R.id.discountPriceTV)).equals("Free Course\n"));
        assertEquals("Claim Course", ((android.widget.TextView) activity.findViewById(R.id.buyBtnTV)).getText().toString());

        activity.findViewById(R.id.buyBtn).performClick();
        AlertDialog claim = (AlertDialog) ShadowDialog.getLatestDialog();
        // Claiming needs the confirmation dialog's positive button; tapping buy alone records
        // nothing.
        claim.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the claim", () -> !store().where("purchases", "course_id", 404).isEmpty());
        List<Map<String, Object>> claimed = store().where("purchases", "course_id", 404);
        assertEquals("0.00", claimed.get(0).get("amount"));
        // A claimed free course is recorded at 0.00 and keeps the fixed date 2030-09-30 as its
        // expiry, not a period counted from today.
        assertEquals("2030-09-30", claimed.get(0).get("expiry_date"));

        waitUntil("My Courses", () -> activity.isFinishing());
        Intent next = nextStarted();
        // After a claim the screen moves to PurchaseCourseActivity, which lists the claimed course
        // with that expiry.
        assertEquals(PurchaseCourseActivity.class.getName(), next.getComponent().getClassName());
        Activity myCourses = launch(next);
        waitUntil("the claimed course", () -> shownTexts(myCourses.findViewById(R.id.myCourseRecycler)).contains("Spoken English Basics\nExp : 2030-09-30"));
    }
}
