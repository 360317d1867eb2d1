/*
 * Exercises the home, college, coaching, search and organisation screens against seeded data, with
 * the device's place given either as a GPS fix plus a geocoder shadow or as values written
 * straight to the app preferences. Tests that check distances set the location up before any
 * screen opens, since the screens measure from it. Lists are read through listed, which scrolls
 * every adapter position into view so off-screen rows count too, and order is checked with
 * assertInOrder. Clicks go through startedBy, which drains earlier started intents so the returned
 * Intent belongs to that click alone. The geocoder's address is static and is reset before each
 * test.
 */
package com.raldevia.pavika.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.slider.Slider;
import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.PhotoViewActivity;
import com.raldevia.pavika.activity.SearchActivity;
import com.raldevia.pavika.activity.coaching.CoachingActivity;
import com.raldevia.pavika.activity.college.CollegeActivity;
import com.raldevia.pavika.activity.college.OrganizationDetailsActivity;
import com.raldevia.pavika.activity.course.CourseActivity;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.backend.Store;

/**
 * The discovery jobs J14-J22 and J53 against the backend stand-in, for a signed-in user whose
 * device stands at Hazratganj, Lucknow: 0.53 km from Lucknow Public College, 1.81 km from
 * Kaiserbagh Girls College, 6.10 km from Gomti Nagar College, 13.00 km from Chinhat Degree
 * College and 22.26 km from Bakshi Ka Talab Degree College (seed: base.json, discover.json).
 */
@Config(shadows = DiscoverTest.DeviceGeocoder.class)
public class DiscoverTest extends AppTest {
    /**
     * Every distance asserted below is measured from this point, so moving it changes all expected
     * km values.
     */
    private static final double LAT = 26.85, LNG = 80.95;
    private static final String ADDRESS = "Hazratganj, Lucknow, Uttar Pradesh 226001";

    /** The device's geocoding service: the address of the place the device stands. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so the shadow instance Robolectric creates reads what the test set; null makes
         * getFromLocation return an empty list, as a lookup with no match does.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults: whatever address the test stored is the
            // answer for any point.
            return address == null ? new ArrayList<>() : Collections.singletonList(address);
        }
    }

    @Before
    public void signedIn() {
        signIn("9876543210");
        // Cleared before each test so an address set by one test cannot reach another.
        DeviceGeocoder.address = null;
    }

    /** The device: location allowed, a last GPS fix at Hazratganj and its address. */
    private static void deviceAtHazratganj() {
        // Fine location must be granted for the app to read the last known fix set below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager manager = app().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a current last fix, the source the first start
        // falls back to.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, ADDRESS);
        DeviceGeocoder.address = address;
    }

    /** The location as the app stored it on an earlier start (GetFusedLocation, tested in J14). */
    private static void locationStored() {
        // Written as strings through the preference setters, giving the screens a location without
        // the device setup above.
        prefs().setLatitude(String.valueOf(LAT));
        prefs().setLongitude(String.valueOf(LNG));
        prefs().setFullAddress(ADDRESS);
    }

    /** An app on the device that opens ACTION_VIEW links of this scheme. */
    private static void appOpening(String scheme) throws Exception {
        // An invented package and activity whose only role is to resolve ACTION_VIEW for this
        // scheme, so the app finds a handler installed.
        ComponentName viewer = new ComponentName("device." + scheme, "device." + scheme + ".Viewer");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Pulls the list down. The library ends the pull with an animation that only a drawn frame
     * finishes, so this calls the refresh listener the screen gave it, as that animation does.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // Reads the private mListener field by reflection; if the library renames it, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return launch(new Intent(app(), type));
    }

    /** Clicks the view and returns what the app started because of it. */
    private static Intent startedBy(View view) {
        while (nextStarted() != null) ;
        // The loop above drains intents left by earlier steps; idling after the click lets posted
        // work start its activity, and the next read is null when the click started nothing.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int items(RecyclerView list) {
        // An unset adapter counts as empty, so a wait on it works before the screen has loaded
        // anything.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Waits for the list to fill, then gives the texts of every item, scrolled into view one by one. */
    private static String listed(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Waits only for the first item; items already in the adapter are read, but a later page
        // is not awaited.
        waitUntil("the list " + activity.getResources().getResourceEntryName(id), () -> items(list) > 0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < items(list); i++) {
            // Scrolling then idling lays out position i, so findViewByPosition returns its view
            // instead of null for rows outside the viewport.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.append(shownTexts(list.getLayoutManager().findViewByPosition(i)));
        }
        return texts.toString();
    }

    /**
     * Each name must appear as a whole line, once only, after the previous name; at starts at -1
     * so the first may sit at index 0. For "A\n1 km\nB\n" and names A, 1 km, B, the indexes are 0,
     * 2 and 7, so it passes.
     */
    private static void assertInOrder(String shown, String... names) {
        int at = -1;
        for (String name : names) {
            int next = shown.indexOf(name + "\n");
            assertTrue(name + " shown after the one before it in:\n" + shown, next > at);
            assertEquals(name + " shown once", next, shown.lastIndexOf(name + "\n"));
            at = next;
        }
    }

    private static SliderView slider(Activity activity) {
        SliderView slider = activity.findViewById(R.id.imageSlider);
        // The slider adds one child view per slide once the banner data arrives, so a child count
        // above zero marks that load.
        waitUntil("the slider", () -> slider.getChildCount() > 0);
        return slider;
    }

    /** Searches from SearchActivity of this type by a range typed in km, and opens the list it leads to. */
    private static Activity searchByRange(String type, String typed) {
        SearchActivity search = launch(new Intent(app(), SearchActivity.class).putExtra("SEARCH_TYPE", type));
        search.findViewById(R.id.searchByRange).performClick();
        // The typed text passes through the field's own formatting, checked in the range rule
        // test.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.searchByRangeET).setText(typed);
        Intent next = startedBy(ShadowDialog.getLatestDialog().findViewById(R.id.findBtn));
        // The search screen finishes once it starts the result list, so the result activity is
        // launched here from the captured Intent.
        assertTrue(search.isFinishing());
        return launch(next);
    }

    private static Activity searchByPincode(String type, String pincode) {
        SearchActivity search = launch(new Intent(app(), SearchActivity.class).putExtra("SEARCH_TYPE", type));
        search.findViewById(R.id.searchByPincode).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.searchByPincodeET).setText(pincode);
        return launch(startedBy(ShadowDialog.getLatestDialog().findViewById(R.id.findBtn)));
    }

    @Test
    public void homeGreetsNamesAndListsCollegesNearWhereTheDeviceIs() {
        deviceAtHazratganj();
        // The first start finds no stored location: Play services are absent, so GetFusedLocation
        // falls back to the LocationManager's last fix and stores it with its address.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latitude appears only after the fallback fix has been read and stored, so it marks
        // the end of the first start's lookup.
        waitUntil("the location to be stored", () -> prefs().getLatitude() != null);
        assertEquals(String.valueOf(LAT), prefs().getLatitude());
        assertEquals(String.valueOf(LNG), prefs().getLongitude());

        // A second MainActivity opens with the location already stored and lists colleges by
        // distance from it.
        MainActivity main = open(MainActivity.class);
        String near = listed(main, R.id.collegeNearYouRecycler);
        // Each name is followed by its distance line; the college at 13.00 km is expected absent,
        // so the home list stops somewhere between 6.10 and 13.00 km.
        assertInOrder(near, "Lucknow Public College", "0.53 km", "Kaiserbagh Girls College", "1.81 km", "Gomti Nagar College", "6.10 km");
        assertFalse(near.contains("Chinhat Degree College"));
        // The greeting depends on the clock, so only its form is checked.
        assertTrue(text(main, R.id.wishingTimeTV).matches(".*Good (Morning|Afternoon|Evening|Night)"));
        assertEquals("Asha Verma", text(main, R.id.usernameTV));
        assertEquals(ADDRESS, text(main, R.id.setLocationTV));
        assertEquals(2, slider(main).getChildCount());
        assertTrue(listed(main, R.id.districtCourseRecycler).contains("Class 10 Science Foundation\n"));

        // startedBy drains before each click, so each check sees only the Intent its own tab
        // started.
        assertEquals(CollegeActivity.class.getName(), startedBy(main.findViewById(R.id.collegeTab)).getComponent().getClassName());
        assertEquals(CoachingActivity.class.getName(), startedBy(main.findViewById(R.id.coachingTab)).getComponent().getClassName());
        assertEquals(CourseActivity.class.getName(), startedBy(main.findViewById(R.id.courseTab)).getComponent().getClassName());
        assertEquals("COURSE", startedBy(main.findViewById(R.id.search_bar)).getStringExtra("SEARCH_TYPE"));
    }

    @Test
    public void slideOpensItsLinkAndAKeywordSlideNothing() throws Exception {
        locationStored();
        // With an https handler installed, the first slide's link resolves to an ACTION_VIEW
        // Intent; the second, a keyword slide, starts nothing and startedBy returns null.
        appOpening("https");
        SliderView slider = slider(open(MainActivity.class));
        Intent opened = startedBy(slider.getChildAt(0));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://admissions.example/lucknow"), opened.getData());
        assertNull(startedBy(slider.getChildAt(1)));
    }

    @Test
    public void collegesNearMeRefreshWithWhatTheServerNowHolds() throws Exception {
        locationStored();
        CollegeActivity colleges = open(CollegeActivity.class);
        assertInOrder(listed(colleges, R.id.collegeRecyclerView), "Lucknow Public College", "0.53 km", "Kaiserbagh Girls College", "Gomti Nagar College");
        assertEquals(ADDRESS, text(colleges, R.id.setLocationTV));
        assertEquals(2, slider(colleges).getChildCount());

        // The new college lies about 0.28 km north and 0.55 km west of the device, roughly 0.61
        // km, so after the refresh it must fall between the colleges at 0.53 and 1.81 km.
        store().insert("organizations", Store.map("kind", "college", "name", "Lalbagh Degree College", "location", "7 Lalbagh",
                "landmark", "Near Novelty Cinema", "pincode", "226001", "latitude", 26.8475, "longitude", 80.9445));
        // Calls the screen's refresh listener directly; the new college can only appear if that
        // listener fetches the list again.
        pullToRefresh(colleges.findViewById(R.id.swipeRefreshLayout));
        waitUntil("the refreshed list", () -> listed(colleges, R.id.collegeRecyclerView).contains("Lalbagh Degree College"));
        assertInOrder(listed(colleges, R.id.collegeRecyclerView), "Lucknow Public College", "Lalbagh Degree College", "Kaiserbagh Girls College", "Gomti Nagar College");

        RecyclerView cards = colleges.findViewById(R.id.collegeRecyclerView);
        // The college list is sectioned: each outer row holds an inner RecyclerView of cards, and
        // the first card of the first section is the nearest college, whose id 1 is passed as a
        // string.
        RecyclerView firstSection = ((View) cards.getChildAt(0)).findViewById(R.id.cardContainerRecycler);
        Intent details = startedBy(firstSection.getChildAt(0));
        assertEquals(OrganizationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("COLLEGE_ID"));
    }

    @Test
    public void coachingCentresNearMe() {
        locationStored();
        CoachingActivity coaching = open(CoachingActivity.class);
        String near = listed(coaching, R.id.coachingRecycler);
        assertInOrder(near, "Hazratganj Tutorials", "0.54 km", "Bright Future Coaching", "3.91 km");
        assertFalse(near.contains("Apex Classes"));
        assertEquals(1, slider(coaching).getChildCount());
    }

    @Test
    public void courseSearchByRangeOrPincodeListsOnlyTheCoursesOfOrganizationsThere() {
        locationStored();
        // A 2 km range and a pincode search must each exclude the other's course, so the courses
        // follow where their organizations are.
        String inRange = listed(searchByRange("COURSE", "2 KM"), R.id.courseRecycler);
        assertTrue(inRange.contains("Class 10 Science Foundation\n"));
        assertFalse(inRange.contains("JEE Mathematics Crash Course\n"));
        String atPincode = listed(searchByPincode("COURSE", "226024"), R.id.courseRecycler);
        assertTrue(atPincode.contains("JEE Mathematics Crash Course\n"));
        assertFalse(atPincode.contains("Class 10 Science Foundation\n"));
    }

    @Test
    public void rangeSearchListsOnlyTheCollegesWithinIt() {
        locationStored();
        Activity colleges = searchByRange("COLLEGE", "15 KM");
        String found = listed(colleges, R.id.collegeSearchRecycler);
        // 15 km takes in the college at 13.00 km but not the one at 22.26 km, so the search
        // compares each distance with the typed limit.
        assertInOrder(found, "Lucknow Public College", "Kaiserbagh Girls College", "Gomti Nagar College", "Chinhat Degree College", "13.00 km");
        assertFalse(found.contains("Bakshi Ka Talab Degree College"));
    }

    @Test
    public void pincodeSearchListsTheCollegesOfThatPincode() {
        locationStored();
        Activity colleges = searchByPincode("COLLEGE", "226001");
        // A pincode search comes without distances: the cards work them out from the stored location.
        String found = listed(colleges, R.id.collegeSearchRecycler);
        assertInOrder(found, "Lucknow Public College", "0.53 km", "Kaiserbagh Girls College");
        assertFalse(found.contains("Gomti Nagar College"));
        // The searched pincode is written back into the list's own field, which serves for the
        // next search.
        assertEquals("226001", text(colleges, R.id.searchET));

        // Another pincode typed on the list lists that pincode's colleges alone.
        colleges.<EditText>findViewById(R.id.searchET).setText("226010");
        // Changing the field's text starts a new search with no button press, so the list is
        // polled until the other pincode's colleges appear.
        waitUntil("the other pincode's colleges", () -> listed(colleges, R.id.collegeSearchRecycler).contains("Gomti Nagar College"));
        assertFalse(listed(colleges, R.id.collegeSearchRecycler).contains("Lucknow Public College"));
    }

    @Test
    public void organisationDetailsShowItsRecordsAndOpenLogoAndBanner() {
        locationStored();
        // Priced 1000 with discount_price 250; the detail card must show 750 ₹, the price less
        // that discount.
        store().insert("courses", Store.map("organization_id", 1, "name", "Board Exam Crash Course", "description", "Ten weeks of revision",
                "price", 1000, "discount_price", 250, "image", "https://media.example/courses/crash.png", "type", 1));
        Activity details = launch(new Intent(app(), OrganizationDetailsActivity.class).putExtra("COLLEGE_ID", "1"));
        assertInOrder(listed(details, R.id.teacherRecycler), "Ravi Kumar", "Physics", "Meena Gupta", "Chemistry");
        assertEquals("Lucknow Public College", text(details, R.id.nameTV));
        assertEquals("12 Hazratganj, Near GPO", text(details, R.id.addressTV));
        assertEquals("0.53 km", text(details, R.id.distanceTV));
        assertEquals("LPC", text(details, R.id.collegeCodeTV));
        assertEquals("1985", text(details, R.id.sinceTV));
        assertEquals("Lucknow", text(details, R.id.cityTV));
        assertEquals("Uttar Pradesh", text(details, R.id.stateTV));
        assertEquals("226001", text(details, R.id.pincodeTV));
        assertInOrder(listed(details, R.id.departmentRecyclerView), "Class 10 A", "Class 12 B");
        assertInOrder(listed(details, R.id.courseRecyclerView), "Board Exam Crash Course", "750 ₹");
        assertEquals(3, items(details.findViewById(R.id.galleryRecyclerView)));

        // Logo and banner each open the photo viewer with their own URL, and launching the logo
        // Intent checks that the viewer keeps running with it.
        Intent logo = startedBy(details.findViewById(R.id.imageLogo));
        assertEquals(PhotoViewActivity.class.getName(), logo.getComponent().getClassName());
        assertEquals("https://media.example/org/lpc-logo.png", logo.getStringExtra("PHOTO_URL"));
        assertEquals("https://media.example/org/lpc-banner.png", startedBy(details.findViewById(R.id.bannerImageIV)).getStringExtra("PHOTO_URL"));
        assertFalse(launch(logo).isFinishing());
    }

    @Test
    public void mapButtonSendsThePlaceToAMapsAppOrElseTheBrowser() throws Exception {
        locationStored();
        Activity details = launch(new Intent(app(), OrganizationDetailsActivity.class).putExtra("COLLEGE_ID", "3"));
        waitUntil("the details", () -> text(details, R.id.nameTV).equals("Bright Future Coaching"));
        // With no geo handler installed the button falls back to a maps web search on the
        // organization's coordinates; after appOpening("geo") the same button sends a geo URI with
        // a labelled query.
        assertEquals(Uri.parse("https://www.google.com/maps/search/?api=1&query=26.885,80.946"),
                startedBy(details.findViewById(R.id.mapBtn)).getData());
        appOpening("geo");
        Intent map = startedBy(details.findViewById(R.id.mapBtn));
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(Uri.parse("geo:26.885,80.946?q=26.885,80.946(Exam Location)"), map.getData());
    }

    @Test
    public void teacherDetailsShowTheProfileAndOpenSocialLinksAndPhoto() {
        locationStored();
        Activity details = launch(new Intent(app(), OrganizationDetailsActivity.class).putExtra("COLLEGE_ID", "1"));
        RecyclerView teachers = details.findViewById(R.id.teacherRecycler);
        waitUntil("the teachers", () -> items(teachers) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling above lays out the first teacher row so it can be found and clicked for the
        // teacher screen's Intent.
        Activity teacher = launch(startedBy(teachers.getLayoutManager().findViewByPosition(0)));
        waitUntil("the teacher", () -> text(teacher, R.id.teacherNameTV).equals("Ravi Kumar"));
        assertEquals("M.Sc Physics", text(teacher, R.id.qualificationTV));
        assertEquals("8 Year Experience", text(teacher, R.id.experienceTV));
        assertEquals("Physics", text(teacher, R.id.teacherType));
        assertEquals("Expertise in Mechanics", text(teacher, R.id.expertTV));
        assertEquals(View.GONE, teacher.findViewById(R.id.instagramBtn).getVisibility());

        // Until checkActivities is turned on, Robolectric records started intents without
        // resolving them, so the Intent aimed at the app package is what comes back.
        Intent youtube = startedBy(teacher.findViewById(R.id.youtubeBtn));
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(Uri.parse("https://video.example/@ravi-physics"), youtube.getData());
        assertEquals("com.facebook.katana", startedBy(teacher.findViewById(R.id.facebookBtn)).getPackage());
        // Without the YouTube app, the teacher's own link opens in the browser.
        shadowOf(app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, an Intent no installed activity resolves cannot start; only
        // this browser entry resolves the plain link, and the app then sends it with no package.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, youtube.getData()), browser);
        Intent inBrowser = startedBy(teacher.findViewById(R.id.youtubeBtn));
        assertNull(inBrowser.getPackage());
        assertEquals(youtube.getData(), inBrowser.getData());
        Intent photo = startedBy(teacher.findViewById(R.id.teacherImg));
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://api.example/backend/public/teachers/ravi.png", photo.getStringExtra("PHOTO_URL"));
    }

    @Test
    public void aSearchAddsARecentChipAndClearEmptiesThem() {
        SearchActivity search = launch(new Intent(app(), SearchActivity.class).putExtra("SEARCH_TYPE", "COLLEGE"));
        EditText field = search.findViewById(R.id.search_edit_text);
        FlexboxLayout recents = search.findViewById(R.id.flexboxRecents);
        field.setText("physics");
        // The search action submits as the keyboard key would; each submission clears the field
        // and puts the newest term first.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.setText("jee coaching");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jee coaching\nphysics\n", shownTexts(recents));
        assertEquals("", field.getText().toString());

        // The newest search stays first when the screen is opened again.
        SearchActivity again = launch(new Intent(app(), SearchActivity.class).putExtra("SEARCH_TYPE", "COLLEGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jee coaching\nphysics\n", shownTexts(again.findViewById(R.id.flexboxRecents)));

        // Clear removes the chips and stores an empty string, not a missing key, under
        // recent_searches.
        search.findViewById(R.id.btnClear).performClick();
        assertEquals(0, recents.getChildCount());
        assertEquals("", search.getSharedPreferences("search_history", 0).getString("recent_searches", null));
    }

    // The rules these jobs rest on.

    @Test
    public void rangeKeepsOnlyDigitsAndCapsAt30Km() {
        SearchActivity search = launch(new Intent(app(), SearchActivity.class).putExtra("SEARCH_TYPE", "COACHING"));
        search.findViewById(R.id.searchByRange).performClick();
        EditText km = ShadowDialog.getLatestDialog().findViewById(R.id.searchByRangeET);
        Slider slider = ShadowDialog.getLatestDialog().findViewById(R.id.sliderBar);
        // Non-digits are dropped and KM appended: 1x2 gives 12 KM, letters alone give 0 KM, and
        // anything over 30 is held at 30, even an 11-digit number too large for an int.
        km.setText("1x2");
        assertEquals("12 KM", km.getText().toString());
        assertEquals(12f, slider.getValue(), 0f);
        km.setText("km");
        assertEquals("0 KM", km.getText().toString());
        km.setText("45 KM");
        assertEquals("30 KM", km.getText().toString());
        assertEquals(30f, slider.getValue(), 0f);
        km.setText("99999999999");
        assertEquals("30 KM", km.getText().toString());
        km.setText("99999999999 KM");
        assertEquals("30 KM", km.getText().toString());
        // Digits split by a space are joined, so 1 2 KM moves the slider to 12.
        km.setText("1 2 KM");
        assertEquals(12f, slider.getValue(), 0f);
        km.setText("30 KM");
        Intent next = startedBy(ShadowDialog.getLatestDialog().findViewById(R.id.findBtn));
        // The Intent carries the limit as bare digits, without the unit.
        assertEquals("30", next.getStringExtra("DIALOG_SEARCH_KM"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        locationStored();
        Activity colleges = searchByPincode("COLLEGE", "999999");
        // The coaching search below must show the same not-found text.
        waitUntil("the not found message", () -> "No colleges found!".equals(latestToast()));
        assertEquals(0, items(colleges.findViewById(R.id.collegeSearchRecycler)));

        // A 0 KM range finds nothing, although organizations stand only about half a kilometre
        // away.
        Activity coaching = searchByRange("COACHING", "0 KM");
        waitUntil("the not found message", () -> "No colleges found!".equals(latestToast()));
        assertEquals(0, items(coaching.findViewById(R.id.coachingSearchRecycler)));
    }

    @Test
    public void aLaterPageIsAppendedToTheList() {
        locationStored();
        Activity coaching = searchByPincode("COACHING", "226028");
        // Five centres are later read from three items, so an item holds more than one; reaching
        // three means the later page was appended to the first rather than replacing it.
        waitUntil("the second page", () -> items(coaching.findViewById(R.id.coachingSearchRecycler)) == 3);
        String found = listed(coaching, R.id.coachingSearchRecycler);
        assertInOrder(found, "Apex Classes", "Zenith Academy", "Pragati Classes", "Sankalp Academy", "Lakshya Tutorials");
        assertFalse(found.contains("Bright Future Coaching"));
    }
}
