package com.raldevia.pavika;

import android.app.Activity;
import android.content.Intent;

import com.raldevia.pavika.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README (not part of the test run): starts the backend stand-in, opens
 * the launcher activity under Robolectric, follows the screens it opens, and prints the screen it
 * reaches with the texts that screen shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            screen = launch(next);
        }
        long settle = System.currentTimeMillis() + 2000;
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(shownTexts(screen.getWindow().getDecorView()));
    }
}
