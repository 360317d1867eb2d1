package com.raldevia.pavika;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * Base of the app's tests: starts the backend stand-in once, points the app at it, and gives every
 * test the seed data afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void startBackend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0, Paths.get("stubs/backend/seed"));
            System.setProperty("pavika.base_url", server.baseUrl());
        } else {
            server.store().reset();
        }
    }

    protected static Store store() {
        return server.store();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static PrefManager prefs() {
        return new PrefManager(app());
    }

    /** Signs in the seeded user with this mobile number, as a login would leave the app. */
    protected static Map<String, Object> signIn(String mobile) {
        Map<String, Object> user = store().one("users", "mobile_no", mobile);
        assertNotNull("no seeded user " + mobile, user);
        PrefManager prefs = prefs();
        prefs.setIsLogin(true);
        prefs.setUserId(((Number) user.get("id")).intValue());
        prefs.setUsername((String) user.get("name"));
        prefs.setUserMobileNo(mobile);
        prefs.setUserTokenId(server.newToken(user));
        return user;
    }

    /** Signs in the seeded teacher of organization 1, as joining with the teacher's secret code leaves the app. */
    protected static Map<String, Object> signInAsTeacher() {
        Map<String, Object> user = signIn("9876500001");
        prefs().setUserOrganizationId(1);
        prefs().setUserTeacherId(1);
        return user;
    }

    /** Signs in the seeded student of class 1 of organization 1, as joining with the class's secret code leaves the app. */
    protected static Map<String, Object> signInAsStudent() {
        Map<String, Object> user = signIn("9876500002");
        prefs().setUserOrganizationId(1);
        prefs().setUserOrganizationClassId(1);
        prefs().setUserOrganizationClassName("Class 10 A");
        return user;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there), for at most 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the step while the app's request queue is held, as a slow network would hold it, so that
     * the replies to what the step sends come after it; then waits until each has been handled.
     */
    protected static void awaitRepliesTo(Runnable step) {
        CountDownLatch held = new CountDownLatch(1), stepEnded = new CountDownLatch(1);
        // The queue looks requests up one at a time; this one keeps it waiting until the step has ended.
        StringRequest hold = new StringRequest(Request.Method.GET, server.baseUrl(), reply -> { }, error -> { }) {
            @Override
            public String getCacheKey() {
                held.countDown();
                try {
                    stepEnded.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getCacheKey();
            }
        };
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        RequestQueue queue = AppRequestQueue.get(app());
        queue.addRequestEventListener((request, event) -> {
            if (request == hold) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(request);
        });
        queue.add(hold);
        try {
            assertTrue("the queue took the holding request", held.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        step.run();
        assertFalse("the step sent no request", open.isEmpty());
        hold.cancel();
        stepEnded.countDown();
        waitUntil("the replies", open::isEmpty);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app to start an activity of this type, and returns its intent. */
    protected static Intent awaitStart(Class<?> type) {
        Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> {
            for (Intent next = nextStarted(); next != null && started[0] == null; next = nextStarted()) {
                if (next.getComponent().getClassName().equals(type.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    protected static void awaitToast(String text) {
        waitUntil("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** The next activity the app asked to start, or null; the system's permission prompts are passed over. */
    protected static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown on screen under the view, one per line. */
    protected static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
            else if (hint != null && hint.length() > 0) out.append('[').append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
