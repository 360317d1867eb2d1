/*
 * Checks which screen the splash activity opens for different saved preference states, and that
 * FragmentsActivity hosts the fragment matching each fragment code. Each test writes preferences
 * first, builds SplashActivity, takes the intent it asked to start through nextStarted, and
 * launches that intent to inspect the resulting screen. The last test feeds one week of UTC
 * midnights to DisableSundaysValidator.
 */
package com.raldevia.pavika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.SplashActivity;
import com.raldevia.pavika.activity.login.LoginActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.HomeFragment;
import com.raldevia.pavika.fragment.intro.UserGoalFragment;
import com.raldevia.pavika.fragment.intro.UserRollFragment;
import com.raldevia.pavika.services.DisableSundaysValidator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.TimeZone;

/** Opening the app (J1): where the launcher leads, and the screens FragmentsActivity hosts. */
public class StartTest extends AppTest {

    /**
     * Setting up the splash activity is enough to make it request its next screen. nextStarted
     * removes that intent from the queue and skips permission prompts. The assertion guarantees
     * callers a non-null intent, so they can read its component or launch it directly.
     */
    private static Intent openApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertNotNull("the launcher opened nothing", next);
        return next;
    }

    /**
     * Returns whatever fragment occupies R.id.fragmentContainer. If nothing was placed there, this
     * is null: an instanceof check then fails, and getClass() in the code loop throws.
     */
    private static Fragment hosted(FragmentsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void freshInstallOpensLogin() {
        // No preferences are written first, so this is the route the launcher takes for a user who
        // has never signed in.
        assertEquals(LoginActivity.class.getName(), openApp().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGetsHomeTab() {
        signIn("9876543210");
        // The intent chosen by the splash screen is launched as MainActivity. Both the selected
        // bottom-navigation item and the fragment in frameLayout must point to home.
        MainActivity main = launch(openApp());
        assertEquals(R.id.menu_home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }

    @Test
    public void onboardingLeftMidwayResumesAtTheNextStep() {
        prefs().setIsPasswordEnter(true);
        // The user is not logged in, but the password step is marked done, so the splash screen
        // resumes at the role screen. After the role flag is also set, a second fresh splash run
        // moves on to the goal screen.
        assertTrue(hosted(launch(openApp())) instanceof UserRollFragment);

        prefs().setIsRollEnter(true);
        assertTrue(hosted(launch(openApp())) instanceof UserGoalFragment);
    }

    @Test
    public void everyFragmentCodeOpensItsFragment() {
        signInAsTeacher();
        // The loop covers codes 0 to 16 inclusive. The expected class comes from FragmentsAdapter
        // itself, so this checks that the activity agrees with the adapter for every code. Signing
        // in as the teacher first puts an organization id and a teacher id into preferences.
        for (int code = 0; code <= 16; code++) {
            FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class,
                    new Intent(app(), FragmentsActivity.class).putExtra("fragment", code)).setup().get();
            assertEquals("code " + code, new FragmentsAdapter(code).createFragment(0).getClass(), hosted(activity).getClass());
        }
    }

    @Test
    public void datePickerRefusesSundaysOnly() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field before the date is set, so the time in millis is exactly
        // midnight UTC of that day.
        day.clear();
        day.set(2026, Calendar.DECEMBER, 13); // a Sunday
        DisableSundaysValidator validator = new DisableSundaysValidator();
        assertFalse(validator.isValid(day.getTimeInMillis()));
        // Six one-day steps after the Sunday cover the rest of that week, and each of those days
        // must be accepted.
        for (int i = 1; i < 7; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            assertTrue(validator.isValid(day.getTimeInMillis()));
        }
    }
}
