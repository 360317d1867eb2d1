package com.raldevia.pavika.classroom;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.activity.FragmentsActivity;

import java.time.LocalDate;

/** Helpers of the classroom and attendance tests. */
abstract class ClassroomBase extends AppTest {

    /** Starts FragmentsActivity with a FragmentsAdapter code, as Home and the other screens do. */
    static FragmentsActivity host(int fragment) {
        return launch(new Intent(app(), FragmentsActivity.class).putExtra("fragment", fragment));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows this many rows (laid out on screen), then gives the list. */
    static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.getChildCount() > 0));
        return list;
    }

    /** The row of the list whose texts contain the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        assertNotNull("no row with " + text, null);
        return null;
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
