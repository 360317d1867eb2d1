/*
 * Drives the Profile tab through Robolectric: each test signs in or logs in, opens MainActivity,
 * switches to the profile fragment by clicking its menu item, and then reads views, dialogs, the
 * clipboard, toasts, the shared preferences and the rows that store() returns. The helpers share
 * one pattern: a click is followed by idling the main looper, so the fragment transaction or
 * dialog has run before anything is read. Joining and leaving follow the app's restart through
 * SplashActivity into a fresh MainActivity, and the asserts come after that restart. Location
 * tests grant the fine-location permission and seed a GPS fix before the screen opens.
 */
package com.raldevia.pavika.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.PhotoViewActivity;
import com.raldevia.pavika.activity.SplashActivity;
import com.raldevia.pavika.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Profile tab (J8-J13): the personal and organisation cards, editing the profile, joining and
 * leaving an organisation, copying the coordinates and logging out. The tests that read the
 * organisation card (college/details) need DiscoverApi.
 */
public class ProfileTest extends AppTest {

    /** The device's geocoder, which places any fix in Gomti Nagar. */
    @Implements(Geocoder.class)
    public static class GomtiNagarGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Gomti Nagar, Lucknow");
            address.setLocality("Lucknow");
            address.setAdminArea("Uttar Pradesh");
            // This value differs from the profile's 226016, so the pincode assertion shows which
            // of the two sources filled the card.
            address.setPostalCode("226010");
            return Collections.singletonList(address);
        }
    }

    /** The device knows where it is: 26.8557, 80.9912. */
    private static void placeDevice() {
        // The permission is granted on the application, so the app's location read is allowed. The
        // callers run this before the activity opens.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.8557);
        here.setLongitude(80.9912);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a last known fix. These two numbers later appear
        // on the card and on the clipboard as "26.8557 : 80.9912".
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Runs the splash screen through setup, then waits for the MainActivity start it requests and
     * launches that. The logout test shows that with empty preferences the splash goes to
     * LoginActivity instead, so callers sign in first.
     */
    private static MainActivity openApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return launch(awaitStart(MainActivity.class));
    }

    /** Logs in with the seeded password through the login screen and returns the screen it opens. */
    private static MainActivity logIn(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.getMobileET)).setText("+91 " + mobile);
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret12");
        // The click starts the login. awaitStart then waits for the MainActivity the screen opens
        // once the login succeeds.
        login.findViewById(R.id.loginBtn).performClick();
        return launch(awaitStart(MainActivity.class));
    }


    /**
     * Clicks a bottom-menu item and idles the main looper so the fragment transaction commits. It
     * then returns the view of whatever fragment sits in frameLayout; requireView throws if that
     * fragment has no view.
     */
    private static View tab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).requireView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * isShown is true only if the view and all its ancestors are visible and attached, so a view
     * inside a hidden container also counts as not shown.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    /**
     * Idling after the click lets the dialog appear. getLatestDialog returns the most recently
     * shown dialog, which the callers take to be the one this button opened.
     */
    private static Dialog openDialog(View profile, int button) {
        profile.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A role of 0 leaves both checkboxes unchecked, which is how the refusal test sends no role.
     * The code is typed as given, blanks included, and findBtn sends it.
     */
    private static void join(View profile, int role, String code) {
        Dialog dialog = openDialog(profile, R.id.secretBtn);
        if (role != 0) ((CheckBox) dialog.findViewById(role)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.secretCodeET)).setText(code);
        dialog.findViewById(R.id.findBtn).performClick();
    }

    /** Joins as a fresh user from the Profile tab and follows the restart to Home. */
    private static View joinAndRestart(int role, String code) {
        // Signs in as the user with id 500 that the assertions query, who starts with no
        // organisation.
        signIn("9876500500");
        join(tab(openApp(), R.id.menu_profile), role, code);
        // A successful join restarts the app. The helper waits for SplashActivity and launches it,
        // then waits for and launches the MainActivity it opens, and returns the Home tab so
        // callers can check its buttons.
        launch(awaitStart(SplashActivity.class));
        return tab(launch(awaitStart(MainActivity.class)), R.id.menu_home);
    }


    @Test
    @Config(shadows = GomtiNagarGeocoder.class)
    public void personalCardShowsTheProfileWithoutAnOrganisation() {
        // The fix and the shadowed geocoder together fill addressTV, latitude and longitude below.
        placeDevice();
        View profile = tab(logIn("9876500500"), R.id.menu_profile);

        assertFalse(shown(profile, R.id.organizationContainer));
        assertEquals("Pooja Das", text(profile, R.id.usernameTV));
        // This user has no email, so the email text is hidden and the error line is shown in its
        // place.
        assertFalse(shown(profile, R.id.emailTV));
        assertTrue(shown(profile, R.id.emailError));
        assertEquals("+91 9876500500", text(profile, R.id.mobileNoTV));
        assertEquals("Other Board", text(profile, R.id.boardTV));
        assertEquals("Lucknow", text(profile, R.id.cityTV));
        assertEquals("Uttar Pradesh", text(profile, R.id.userStateTV));
        // The profile's own pincode, not the one the geocoder found for the device.
        assertEquals("226016", text(profile, R.id.pincodeTV));
        assertEquals("Gomti Nagar, Lucknow", text(profile, R.id.addressTV));
        assertEquals("26.8557", text(profile, R.id.latitude));
        assertEquals("80.9912", text(profile, R.id.longitude));
    }

    /** Needs DiscoverApi (college/details). */
    @Test
    public void organisationCardShowsTheJoinedOrganisation() {
        signInAsStudent();
        View profile = tab(openApp(), R.id.menu_profile);
        // The organisation card fills only when the reply arrives, so the test polls until the
        // college name is not empty. The extra idle then runs any main-thread work the reply
        // queued, such as the lists.
        waitUntil("the organisation", () -> !text(profile, R.id.collegeNameTV).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown(profile, R.id.userContainer));
        assertEquals("Lucknow Public College", text(profile, R.id.collegeNameTV));
        assertEquals("12 Hazratganj, Near GPO", text(profile, R.id.collegeAddressTV));
        assertEquals("Student", text(profile, R.id.userRelationTV));
        assertEquals("Class 10 A", text(profile, R.id.studentClassTV));
        // Every teacher row of organisation 1 must have its name among the texts the teacher list
        // shows. The whole shown text is the assertion message, so a failure lists what was there.
        String teachers = shownTexts(profile.findViewById(R.id.teacherRecycler));
        for (Map<String, Object> teacher : store().where("teachers", "organization_id", 1)) {
            assertTrue(teachers, teachers.contains((String) teacher.get("name")));
        }
        assertTrue(shown(profile, R.id.galleryCard));
        // The gallery adapter must hold exactly as many items as organisation 1 has gallery rows.
        assertEquals(store().where("gallery", "organization_id", 1).size(),
                ((RecyclerView) profile.findViewById(R.id.galleryRecyclerView)).getAdapter().getItemCount());

        // Clicking the logo opens PhotoViewActivity, whose PHOTO_URL extra must equal the
        // organisation's image_url.
        profile.findViewById(R.id.collegeImage).performClick();
        Intent photo = awaitStart(PhotoViewActivity.class);
        assertEquals(store().one("organizations", "id", 1).get("image_url"), photo.getStringExtra("PHOTO_URL"));
    }

    @Test
    public void anOrganisationTheServerRefusesStillClosesTheLoadingDialog() {
        signInAsStudent();
        // 999 is an organisation id the server refuses. The test checks only that the loading
        // dialog still goes away.
        prefs().setUserOrganizationId(999);
        tab(openApp(), R.id.menu_profile);
        // The dialog is captured right after the tab opens, while the loading dialog is still the
        // latest one shown.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the loading dialog to close", () -> !loading.isShowing());
    }

    @Test
    public void editedNameAndEmailAreSavedAndShown() {
        signIn("9876500500");
        MainActivity main = openApp();
        Dialog dialog = openDialog(tab(main, R.id.menu_profile), R.id.editBtn);
        ((EditText) dialog.findViewById(R.id.usernameET)).setText("Pooja Das Gupta");
        ((EditText) dialog.findViewById(R.id.emailET)).setText("pooja@example.com");
        dialog.findViewById(R.id.submitBtn).performClick();
        // The dialog closes only after the save is answered, so the store is read after that
        // point.
        waitUntil("the dialog to close", () -> !dialog.isShowing());

        Map<String, Object> user = store().one("users", "id", 500);
        assertEquals("Pooja Das Gupta", user.get("name"));
        assertEquals("pooja@example.com", user.get("email"));
        // Switching to Home and back draws the profile card again from saved data rather than from
        // the edited fields.
        tab(main, R.id.menu_home);
        View profile = tab(main, R.id.menu_profile);
        assertEquals("Pooja Das Gupta", text(profile, R.id.usernameTV));
        assertEquals("pooja@example.com", text(profile, R.id.emailTV));
        // A saved email hides the error line that an empty email showed.
        assertFalse(shown(profile, R.id.emailError));
    }

    @Test
    public void joiningAsTeacherRestartsWithThePremiumButton() {
        // TCH-MEENA is the secret code of teacher 2 in organisation 1, as the assertions below
        // expect.
        View home = joinAndRestart(R.id.teacherCB, "TCH-MEENA");

        assertEquals(1, prefs().getUserOrganizationId());
        assertEquals(2, prefs().getUserTeacherId());
        // A teacher gets the premium button and none of the student buttons.
        assertTrue(shown(home, R.id.premiumFeatureBtn));
        assertFalse(shown(home, R.id.studentContainer));
        // The teacher row is now linked to user 500, and exactly one teacher membership with
        // teacher id 2 exists.
        assertEquals(500L, ((Number) store().one("teachers", "id", 2).get("user_id")).longValue());
        assertEquals(1, store().where("memberships", "user_id", 500, "role", "teacher", "teacher_id", 2).size());
    }

    @Test
    public void joiningAsStudentRestartsWithTheStudentButtons() {
        // STU-JEE is the secret code of class 3, named JEE Batch, in organisation 3.
        View home = joinAndRestart(R.id.studentCB, "STU-JEE");

        assertEquals(3, prefs().getUserOrganizationId());
        assertEquals(3, prefs().getUserOrganizationClassId());
        assertEquals("JEE Batch", prefs().getUserOrganizationClassName());
        assertTrue(shown(home, R.id.studentContainer));
        assertTrue(shown(home, R.id.announcementBtn));
        assertFalse(shown(home, R.id.premiumFeatureBtn));
        // A student join creates both a membership and a students row, each exactly once.
        assertEquals(1, store().where("memberships", "user_id", 500, "role", "student", "org_class_id", 3).size());
        assertEquals(1, store().where("students", "user_id", 500, "org_class_id", 3).size());
    }

    /** Needs DiscoverApi (college/details stores the organisation's name and logo). */
    @Test
    public void leavingForgetsTheOrganisationAndRestartsWithoutItsButtons() {
        signInAsTeacher();
        View profile = tab(openApp(), R.id.menu_profile);
        // Leave is clicked only once the organisation's name is saved. The null checks below then
        // prove that leaving cleared the name, not that it was never set.
        waitUntil("the organisation's name to be kept", () -> prefs().getUserOrganizationName() != null);
        profile.findViewById(R.id.leaveBtn).performClick();
        launch(awaitStart(SplashActivity.class));
        View home = tab(launch(awaitStart(MainActivity.class)), R.id.menu_home);

        // Each organisation preference falls back to 0 or null. Home still shows the teacher
        // account's own name.
        assertEquals(0, prefs().getUserOrganizationId());
        assertEquals(0, prefs().getUserTeacherId());
        assertEquals(0, prefs().getUserOrganizationClassId());
        assertNull(prefs().getUserOrganizationClassName());
        assertNull(prefs().getUserOrganizationName());
        assertNull(prefs().getUserOrganizationImage());
        assertFalse(shown(home, R.id.premiumFeatureBtn));
        assertFalse(shown(home, R.id.studentContainer));
        assertEquals("Ravi Kumar", text(home, R.id.usernameTV));
    }

    @Test
    public void copyPutsMyCoordinatesOnTheClipboard() {
        placeDevice();
        signIn("9876500500");
        tab(openApp(), R.id.menu_profile).findViewById(R.id.copyBtn).performClick();

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is latitude, space, colon, space, longitude, taken from the placed fix.
        assertEquals("26.8557 : 80.9912", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy!", latestToast());
    }

    @Test
    public void logoutClearsEverythingAndTheAppOpensAtLogin() {
        signInAsStudent();
        MainActivity main = openApp();
        tab(main, R.id.menu_profile).findViewById(R.id.logoutBtn).performClick();

        // Logout empties the whole PavikaPreferences file, not only the login data.
        assertTrue(app().getSharedPreferences("PavikaPreferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.isFinishing());
        // Logout opens LoginActivity. A later cold start through SplashActivity also lands there,
        // because nothing is left in the preferences.
        awaitStart(LoginActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStart(LoginActivity.class);
    }

    @Test
    public void joiningIsRefusedWithoutRoleOrCodeOrWithAWrongOrTakenCode() {
        signIn("9876500500");
        View profile = tab(openApp(), R.id.menu_profile);

        // A missing role and a blank code are refused at once with a toast, so latestToast is read
        // directly. The last two attempts wait for a reply, so their toasts are awaited.
        join(profile, 0, "TCH-MEENA");
        assertEquals("Please select Teacher or Student", latestToast());
        // Two spaces count as no code.
        join(profile, R.id.studentCB, "  ");
        assertEquals("Please enter secret code", latestToast());
        // A teacher's code sent with the student role matches no class and gives the wrong-code
        // message.
        join(profile, R.id.studentCB, "TCH-MEENA");
        awaitToast("Wrong secret code!!!");
        // TCH-RAVI belongs to a teacher already linked to another user.
        join(profile, R.id.teacherCB, "TCH-RAVI");
        awaitToast("This secret code is already linked to another account");

        // After all four refusals the user still has no organisation, membership or student row.
        assertEquals(0, prefs().getUserOrganizationId());
        assertTrue(store().where("memberships", "user_id", 500).isEmpty());
        assertNull(store().one("students", "user_id", 500));
    }

    @Test
    public void teacherAndStudentChoicesExcludeEachOther() {
        signIn("9876500500");
        Dialog dialog = openDialog(tab(openApp(), R.id.menu_profile), R.id.secretBtn);
        CheckBox teacher = dialog.findViewById(R.id.teacherCB), student = dialog.findViewById(R.id.studentCB);

        // Checking one box unchecks the other, and unchecking one does not check the other.
        teacher.setChecked(true);
        student.setChecked(true);
        assertFalse(teacher.isChecked());
        teacher.setChecked(true);
        assertFalse(student.isChecked());
        teacher.setChecked(false);
        assertFalse(student.isChecked());
    }

    @Test
    public void boardTextFollowsTheBoardCode() {
        signIn("9876500500");
        MainActivity main = openApp();
        // Codes 0 to 2 map to board names. Code 3 has no name and gives an empty text.
        String[] boards = {"Other Board", "UP Board", "CBSE Board", ""};
        for (int code = 0; code < boards.length; code++) {
            prefs().setUserBoard(code);
            // Going to Home and back makes the profile fragment read the board code again after
            // each change.
            tab(main, R.id.menu_home);
            assertEquals("board " + code, boards[code], text(tab(main, R.id.menu_profile), R.id.boardTV));
        }
    }

    @Test
    public void emailIsCheckedBeforeAnythingIsSent() {
        signIn("9876500500");
        Dialog dialog = openDialog(tab(openApp(), R.id.menu_profile), R.id.editBtn);
        EditText email = dialog.findViewById(R.id.emailET);
        // The error is set as soon as the dialog opens, because this user has no email.
        assertEquals("Email is required", email.getError().toString());

        for (String wrong : new String[]{"", "pooja.example.com", "pooja@", "pooja@example", "pooja das@example.com"}) {
            // Clearing the error first ensures the assertion sees the error set by this click, not
            // the one left by the previous value.
            email.setError(null);
            email.setText(wrong);
            dialog.findViewById(R.id.submitBtn).performClick();
            assertEquals(wrong, "Please enter a valid email address", String.valueOf(email.getError()));
        }
        // After idling, the dialog is still open and updated_at keeps its seeded value, so no save
        // reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("2026-01-12 10:00:00", store().one("users", "id", 500).get("updated_at"));
    }
}
