/*
 * Pins down the rules the course screens rely on: the payable price and percentage off, the month
 * options the buy dialog offers before a course expires, how payment callbacks record or refuse a
 * purchase, the reminder dialog's required fields, and refused lessons. Some tests go through
 * launched screens and the stub store. Others drive DialogCourseBuy and the two course adapters
 * directly on a bare Activity, so no network or sign-in is involved. The last tests check that bad
 * or late server data leaves the app open.
 */
package com.raldevia.pavika.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.activity.course.CourseDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;
import com.raldevia.pavika.activity.course.VideoActivity;
import com.raldevia.pavika.adapter.CourseAdapter;
import com.raldevia.pavika.adapter.course.ChildCourseSectionAdapter;
import com.raldevia.pavika.adapter.course.ChildCourseSectionModel;
import com.raldevia.pavika.dialog.DialogCourseBuy;
import com.raldevia.pavika.model.CourseModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The rules the course jobs rest on: prices, month options, payment results, reminders and locked lessons. */
public class CourseRulesTest extends CourseTestBase {

    @Test
    public void payablePriceIsTheListPriceLessTheAmountOffAndZeroMeansFree() {
        signIn(ASHA);
        CourseDetailsActivity paid = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        waitUntil("the price", () -> shownTexts(paid.findViewById(R.id.discountPriceTV)).equals("₹800\n"));
        TextView listPrice = paid.findViewById(R.id.priceTV);
        // The list price is shown as "₹ 1000 " with a strike-through paint flag, beside the
        // payable 800.
        assertEquals("₹ 1000 ", listPrice.getText().toString());
        assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The percentage is the amount off over the list price: 200 / 1000 = 20%.
        assertEquals("20% OFF", text(paid, R.id.percentageTV));

        SubjectDetailsActivity single = launch(new Intent(app(), SubjectDetailsActivity.class).putExtra("COURSE_ID", "402"));
        waitUntil("the price", () -> shownTexts(single.findViewById(R.id.discountPriceTV)).equals("₹450\n"));
        // Course 402: list price 600, payable 450, so 150 / 600 = 25% off.
        assertEquals("25% OFF", text(single, R.id.percentageTV));

        // Changing the stored row before launch makes course 405 free. The free screen hides the
        // list price and offers Claim Course instead of a price.
        store().one("courses", "id", 405).put("price", "0.00");
        CourseDetailsActivity free = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "405"));
        waitUntil("the price", () -> shownTexts(free.findViewById(R.id.discountPriceTV)).equals("Free Course\n"));
        assertEquals(View.GONE, free.findViewById(R.id.priceTV).getVisibility());
        assertEquals("Claim Course", text(free, R.id.buyBtnTV));
    }

    @Test
    public void monthOptionsFitBeforeTheCourseExpiryAndOneMustBeChosen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An expiry 5 months and 3 days away allows 1 and 3 months. The longer fixed options do
        // not fit, so the last button offers the whole remaining 5 months. At 14 months and 3 days
        // all four fixed options fit, plus a 14-month option.
        assertEquals(List.of("1 Month", "3 Months", "5 Month"), offeredMonths(host, LocalDate.now().plusMonths(5).plusDays(3)));
        assertEquals(List.of("1 Month", "3 Months", "6 Months", "12 Months", "14 Month"), offeredMonths(host, LocalDate.now().plusMonths(14).plusDays(3)));
        assertEquals(List.of("1 Month"), offeredMonths(host, LocalDate.now().plusMonths(1).plusDays(3)));
        // An expiry already past leaves every option hidden.
        assertEquals(List.of(), offeredMonths(host, LocalDate.now().minusDays(1)));

        List<String> chosen = new ArrayList<>();
        DialogCourseBuy dialog = new DialogCourseBuy(host, "800", LocalDate.now().plusMonths(5).plusDays(3).toString(), chosen::add);
        dialog.show();
        dialog.findViewById(R.id.buyBtn).performClick();
        // Buying with no option picked shows a toast, keeps the dialog open and calls back
        // nothing.
        assertEquals("Please select a month option", latestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.restOfMonthBtn).performClick();
        // The rest-of-period option for 5 months at 800 a month makes 5 × 800 = 4000.
        assertEquals("Payable Price : 4000", ((TextView) dialog.findViewById(R.id.totalPriceTV)).getText().toString());
        dialog.findViewById(R.id.buyBtn).performClick();
        // The callback receives the month count as text, here "5".
        assertEquals(List.of("5"), chosen);
    }

    @Test
    public void failedOrIncompletePaymentRecordsNothing() {
        signIn(ASHA);
        int before = store().table("purchases").size();
        CourseDetailsActivity activity = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        waitUntil("the price", () -> shownTexts(activity.findViewById(R.id.discountPriceTV)).equals("₹800\n"));

        // Error code 2 with a cancel message records nothing and only shows the failure toast.
        activity.onPaymentError(2, "Payment cancelled by user");
        assertEquals("Payment failed, Try again.", latestToast());
        // A success reported before any month option was chosen.
        activity.onPaymentSuccess("pay_NOMONTH");
        // The success callback needs a chosen month option. Without one it shows the support
        // message instead of recording a purchase.
        assertEquals("Something went wrong, Contact with customer support.", latestToast());

        assertEquals(before, store().table("purchases").size());
        // Neither callback starts another screen.
        assertNull(nextStarted());
    }

    @Test
    public void reminderWithAnEmptyFieldSchedulesNothing() {
        signIn(ASHA);
        // Exact alarms are allowed here, so an empty alarm queue can only come from the dialog
        // refusing the input, not from a missing permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PurchaseCourseActivity activity = launch(new Intent(app(), PurchaseCourseActivity.class));
        activity.findViewById(R.id.reminderBtn).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        ((EditText) reminder.findViewById(R.id.titleET)).setText("Revise optics");
        // The first try has a title and an empty description; the second has an empty title and a
        // description.
        reminder.findViewById(R.id.setBtn).performClick();
        ((EditText) reminder.findViewById(R.id.titleET)).setText("");
        ((EditText) reminder.findViewById(R.id.descriptionET)).setText("Chapter 1 questions");
        reminder.findViewById(R.id.setBtn).performClick();

        // Both tries keep the same reminder dialog as the latest one, and no alarm is queued.
        assertSame(reminder, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void lessonsOfACourseNotBoughtOrNoLongerBoughtAreRefused() {
        signIn(ASHA);
        // Course 401 was never bought; Asha's purchase of course 405 has expired.
        for (int[] lesson : new int[][]{{401, 401}, {405, 407}}) {
            // The intent says PURCHASED_SUBJECT, yet the server's purchase check still refuses
            // both lessons: one course was never bought, and one purchase has expired.
            VideoActivity activity = launch(new Intent(app(), VideoActivity.class).putExtra("COURSE_ID", "" + lesson[0])
                    .putExtra("SUBJECT_ID", lesson[1]).putExtra("IS_VIDEO_LOCK", "PURCHASED_SUBJECT"));
            // The refusal shows as a toast carrying the server's message, and the video list stays
            // empty.
            waitUntil("the refusal", () -> "API Error: Purchase course first.".equals(latestToast()));
            assertEquals("", shownTexts(activity.findViewById(R.id.videoRecycler)));
            // Clearing toasts stops the next iteration's wait from matching this iteration's
            // toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void aRecycledCourseCardShowsOnlyTheCourseItNowHolds() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        // Home's and an organisation's course rows: a free course, a priced one, one whose discount is no number.
        for (String source : new String[]{"ORGANIZATION_COURSE", "MEDIUM_COURSE"}) {
            CourseAdapter rows = new CourseAdapter(host, List.of(new CourseModel(404, 3, "Spoken English Basics", "", "null", "null", "", 0, source, 2),
                    new CourseModel(401, 1, "Class 10 Science Foundation", "", "1000.00", "200.00", "", 0, source, 1),
                    new CourseModel(405, 1, "Class 9 Chemistry Lab", "", "400.00", "-", "", 0, source, 1)));
            // One view holder is bound to several rows in turn, as a RecyclerView reuses a row
            // view.
            RecyclerView.ViewHolder row = rows.createViewHolder(parent, rows.getItemViewType(0));
            TextView price = row.itemView.findViewById(R.id.coursePriceTV);
            ColorStateList layoutColours = price.getTextColors();
            // Binding the free course first changes the card. Binding the priced course next must
            // bring back the price text, the layout's original text colours (the very same
            // ColorStateList instance) and the discount and percentage views.
            rows.bindViewHolder(row, 0);
            rows.bindViewHolder(row, 1);
            assertEquals("800 ₹", price.getText().toString());
            assertSame(layoutColours, price.getTextColors());
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.discountPriceTV).getVisibility());
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.percentageTV).getVisibility());
            // A discount of "-" is no number, so the priced row hides its percentage.
            rows.bindViewHolder(row, 2);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.percentageTV).getVisibility());
        }

        // The catalogue's cards: the half card and the full card.
        ChildCourseSectionAdapter cards = new ChildCourseSectionAdapter(host, List.of(
                new ChildCourseSectionModel("404", "Spoken English Basics", "", 2, "null", "null", "", 0, ChildCourseSectionModel.HALF_CARD_2),
                new ChildCourseSectionModel("401", "Class 10 Science Foundation", "", 1, "1000.00", "200.00", "", 0, ChildCourseSectionModel.HALF_CARD_2),
                new ChildCourseSectionModel("401", "Class 10 Science Foundation", "", 1, "1000.00", "200.00", "", 0, ChildCourseSectionModel.FULL_CARD),
                new ChildCourseSectionModel("404", "Spoken English Basics", "", 2, "null", "null", "", 0, ChildCourseSectionModel.FULL_CARD)), null);
        // The catalogue adapter gets the same check. Its half card binds free then priced, and the
        // payable text must be back to 800 ₹ in the layout's colours with the list price shown.
        RecyclerView.ViewHolder half = cards.createViewHolder(parent, ChildCourseSectionModel.HALF_CARD_2);
        TextView payable = half.itemView.findViewById(R.id.discountPriceTV);
        ColorStateList layoutColours = payable.getTextColors();
        cards.bindViewHolder(half, 0);
        cards.bindViewHolder(half, 1);
        assertEquals("800 ₹", payable.getText().toString());
        assertSame(layoutColours, payable.getTextColors());
        assertEquals(View.VISIBLE, half.itemView.findViewById(R.id.coursePriceTV).getVisibility());
        RecyclerView.ViewHolder full = cards.createViewHolder(parent, ChildCourseSectionModel.FULL_CARD);
        // The full card bound to a priced course shows 20% OFF; bound next to the free course, the
        // percentage text must be empty again.
        cards.bindViewHolder(full, 2);
        assertEquals("20% OFF", ((TextView) full.itemView.findViewById(R.id.percentageTV)).getText().toString());
        cards.bindViewHolder(full, 3);
        assertEquals("", ((TextView) full.itemView.findViewById(R.id.percentageTV)).getText().toString());
    }

    @Test
    public void aSubjectWithNoInstructorYetIsReportedAndTheAppStaysOpen() {
        signIn(ASHA);
        // A null instructor id on subject 402 makes parsing fail both for the course page and for
        // the subjects tab.
        store().one("course_subjects", "id", 402).put("instructor_teacher_id", null);
        CourseDetailsActivity activity = launch(new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        awaitToast("Error parsing data");
        ShadowToast.reset();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        awaitToast("Error parsing data");
        // Both failures show the same toast, and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingCourseScreensBeforeTheirRepliesIsNoCrash() {
        signIn(ASHA);
        ActivityController<CourseDetailsActivity> details = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent(app(), CourseDetailsActivity.class).putExtra("COURSE_ID", "401"));
        // The details screen is set up and at once taken through pause, stop and destroy, so its
        // replies can only reach a destroyed activity. The test passes if that causes no crash.
        awaitRepliesTo(() -> details.setup().pause().stop().destroy());

        // The Batches tab, left for Home before an empty catalogue's reply arrives.
        store().table("courses").clear();
        MainActivity main = launch(new Intent(app(), MainActivity.class));
        // Batches is tapped and its work run, then Home is tapped, so the catalogue reply arrives
        // after the tab has been left.
        awaitRepliesTo(() -> {
            main.findViewById(R.id.menu_batches).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.menu_home).performClick();
        });
    }

    /** The month options the buy dialog offers for a course expiring on that day. */
    private static List<String> offeredMonths(Activity host, LocalDate expiry) {
        // The price 800 and the no-op callback matter only to the dialog's own display; just the
        // buttons' visibility is read here.
        DialogCourseBuy dialog = new DialogCourseBuy(host, "800", expiry.toString(), month -> { });
        dialog.show();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.month1Btn, R.id.month3Btn, R.id.month6Btn, R.id.month12Btn, R.id.restOfMonthBtn}) {
            TextView option = dialog.findViewById(id);
            // Visible option texts are gathered in the fixed button order, 1, 3, 6 and 12 months
            // and then the rest of the period, so the lists compared above keep that order.
            if (option.getVisibility() == View.VISIBLE) shown.add(option.getText().toString());
        }
        // Dismissing the dialog keeps it from lingering as the latest dialog when the next expiry
        // is tried.
        dialog.dismiss();
        return shown;
    }

    /**
     * The view with that id must exist and be a TextView; otherwise the lookup or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
