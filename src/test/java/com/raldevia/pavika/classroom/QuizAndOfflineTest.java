package com.raldevia.pavika.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.OfflineFragment;
import com.raldevia.pavika.fragment.premium_feature.quiz.QuizResultFragment;

import org.junit.Test;

import java.time.Duration;

/** Entries nothing in the app starts: the quiz (QUIZ) and the offline page (OFFLINE). */
public class QuizAndOfflineTest extends ClassroomBase {

    private static Fragment shown(FragmentsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** J52: Next on the quiz shows the quiz result screen. */
    @Test
    public void quizNextShowsTheResult() {
        FragmentsActivity quiz = host(FragmentsAdapter.QUIZ);
        quiz.findViewById(R.id.nextBtn).performClick();
        Intent started = nextStarted();
        assertEquals(FragmentsAdapter.QUIZ_RESULT, started.getIntExtra("fragment", -1));

        FragmentsActivity result = launch(started);
        assertTrue(shown(result) instanceof QuizResultFragment);
        assertNotNull("the result screen has a view", shown(result).getView());
        assertFalse(shownTexts(shown(result).getView()).isEmpty());
    }

    /** The quiz counts down from 30 a second at a time, ring and number together, and stops at 0. */
    @Test
    public void quizCountdownReachesZero() {
        // Animations off on the device: Robolectric moves its clock on with every animation frame,
        // and the ring's animation would run the whole countdown at once.
        Settings.Global.putFloat(app().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        FragmentsActivity quiz = host(FragmentsAdapter.QUIZ);
        CircularProgressIndicator ring = quiz.findViewById(R.id.circularProgress);
        assertEquals(30, ring.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int left = Integer.parseInt(text(quiz, R.id.timerTV));
        assertTrue("left " + left, left == 19 || left == 20);
        assertEquals(left, ring.getProgress());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("0", text(quiz, R.id.timerTV));
        assertEquals(0, ring.getProgress());
    }

    @Test
    public void offlinePageOpens() {
        FragmentsActivity offline = host(FragmentsAdapter.OFFLINE);
        assertTrue(shown(offline) instanceof OfflineFragment);
        assertNotNull("the offline page has a view", shown(offline).getView());
        assertFalse(shownTexts(shown(offline).getView()).isEmpty());
    }
}
