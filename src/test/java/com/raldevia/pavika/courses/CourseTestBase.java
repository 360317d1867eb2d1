package com.raldevia.pavika.courses;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;

/** What the course tests share: finding a shown text and tapping the list row that holds it. */
abstract class CourseTestBase extends AppTest {
    static final String ASHA = "9876543210", NEHA = "9876500002";

    /** The visible view showing exactly this text, or null. */
    static TextView textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows this text, as a finger on it would. */
    static void tapRow(View root, String text) {
        View view = textView(root, text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }
}
