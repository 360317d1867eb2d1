/*
 * Checks the course catalogue screen and the Batches tab of the main screen against the stub
 * backend's store. Each test signs in, launches the screen, waits for its list to fill, then
 * compares the list's joined text and the intent each tapped row starts. A priced row reads as
 * name, payable price, then list price. The first test adds twenty extra courses before launching,
 * so the catalogue needs two pages and the second page can be checked after a scroll.
 */
package com.raldevia.pavika.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.course.CourseActivity;
import com.raldevia.pavika.activity.course.CourseDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;

import org.junit.Test;

import stub.backend.Store;

/** J23 the course catalogue and J24 the Batches tab. */
public class CourseCatalogueTest extends CourseTestBase {

    @Test
    public void catalogueShowsSectionsPageByPageAndOpensEachCourseByItsType() {
        signIn(ASHA);
        // Twenty more published courses make a second page of the catalogue.
        for (int i = 1; i <= 20; i++) {
            // The extra courses take ids 441 to 460, all public and paid at 300.00 with no
            // discount, which is enough to spill past the first page.
            store().insert("courses", Store.map("id", 440 + i, "organization_id", 1, "name", "Extra Course " + i, "description", "More practice.",
                    "content", "", "type", 1, "image", "", "price", "300.00", "discount_price", "0.00", "expiry_date", "2030-01-31", "is_paid", 1, "is_public", 1));
        }
        CourseActivity activity = launch(new Intent(app(), CourseActivity.class));
        View list = activity.findViewById(R.id.courseRecycler);
        // The list fills after launch, so the test waits for Extra Course 15, the last extra row
        // the first page is expected to hold, before reading any text.
        waitUntil("the first page", () -> shownTexts(list).contains("Extra Course 15"));

        String shown = shownTexts(list);
        // Price less the amount taken off, with the list price beside it; a course without a price is free.
        assertTrue(shown.contains("Class 10 Science Foundation\n800 ₹\n1000.00 ₹"));
        assertTrue(shown.contains("Spoken English Basics\nFree"));
        assertTrue(shown.contains("College Section 6"));
        // Extra Course 16 missing here is what proves the first page stops after Extra Course 15.
        assertFalse(shown.contains("Extra Course 16"));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.imageSlider)).getChildCount());

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolling to the full measured height of the scroll view's only child reaches the bottom
        // of the content, which is expected to fetch the next page into the same list.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitUntil("the second page", () -> shownTexts(list).contains("Extra Course 20"));
        assertTrue(shownTexts(list).contains("College Section 8"));

        tapRow(list, "Class 10 Science Foundation");
        Intent details = nextStarted();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("401", details.getStringExtra("COURSE_ID"));
        // A course not bought passes no PURCHASE_ACTIVITY extra, so its details screen keeps the
        // buy button.
        assertNull(details.getStringExtra("PURCHASE_ACTIVITY"));

        // Asha has bought this one, so its details come without the buy button.
        tapRow(list, "Class 12 Physics Complete");
        assertEquals("HIDE_BUY_BTN", nextStarted().getStringExtra("PURCHASE_ACTIVITY"));

        // A single-subject course skips the course details screen and opens the subject details
        // screen, still keyed by COURSE_ID.
        tapRow(list, "JEE Mathematics Crash Course");
        Intent single = nextStarted();
        assertEquals(SubjectDetailsActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("402", single.getStringExtra("COURSE_ID"));
    }

    @Test
    public void batchesTabListsTheCatalogue() {
        signIn(ASHA);
        MainActivity main = launch(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.menu_batches).performClick();
        // The course list view exists only once the Batches tab's content is shown, so the wait
        // checks for null before reading its text.
        waitUntil("the batches", () -> main.findViewById(R.id.courseRecycler) != null
                && shownTexts(main.findViewById(R.id.courseRecycler)).contains("Class 12 Physics Complete"));

        View list = main.findViewById(R.id.courseRecycler);
        // Payable 450 with list price 600.00 beside it, the same price layout the catalogue uses.
        assertTrue(shownTexts(list).contains("JEE Mathematics Crash Course\n450 ₹\n600.00 ₹"));
        tapRow(list, "Class 12 Physics Complete");
        Intent details = nextStarted();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("403", details.getStringExtra("COURSE_ID"));
        assertEquals("HIDE_BUY_BTN", details.getStringExtra("PURCHASE_ACTIVITY"));
    }
}
