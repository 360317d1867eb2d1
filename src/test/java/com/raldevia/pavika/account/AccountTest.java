/*
 * Drives the login, registration, OTP, password-reset, onboarding and token-refresh screens
 * through their views. Each test checks both what the app shows or starts and what the server's
 * Store holds afterwards. Helpers open an activity by class, type into EditTexts and click views
 * by id. Replies are awaited with AppTest's wait helpers, which run the main looper where Volley
 * delivers them. OTP codes come from the Store's otp_sessions rows rather than from the screen.
 * AppTest resets the seed data before each test, so rows created by one test are not seen by
 * another.
 */
package com.raldevia.pavika.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.AppTest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.activity.login.LoginActivity;
import com.raldevia.pavika.activity.login.OtpActivity;
import com.raldevia.pavika.activity.login.PasswordActivity;
import com.raldevia.pavika.activity.login.RegisterActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** The account jobs J2-J7 and the token refresh, against the backend stand-in. */
public class AccountTest extends AppTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component already on the intent, so callers can pass a bare Intent
        // that carries only extras. setup() takes the activity through create, start and resume,
        // so its views exist when this returns.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener synchronously. Any request it sends is answered later on
        // the main looper, so callers must wait for the outcome themselves.
        activity.findViewById(id).performClick();
    }


    private static void clickItem(RecyclerView list, int position) {
        // Idling first lets a freshly set adapter lay out its rows. For a position that has not
        // been laid out, findViewHolderForAdapterPosition returns null, and the next call would
        // then throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }


    private static String otpSentTo(String mobile) {
        // The last row is taken, so after repeated requests for the same number the newest code is
        // used. If no session exists for the number, get(-1) throws.
        List<Map<String, Object>> sessions = store().where("otp_sessions", "mobile_no", mobile);
        return (String) sessions.get(sessions.size() - 1).get("code");
    }

    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The "+91 " prefix is typed because the mobile field insists on it, as
        // mobileFieldNeedsPrefixAndTenDigits shows.
        type(login, R.id.getMobileET, "+91 " + mobile);
        type(login, R.id.passwordET, password);
        click(login, R.id.loginBtn);
        return login;
    }

    @Test
    public void logInStoresProfileAndTokenThenOpensMain() {
        logIn("9876543210", "secret12");
        awaitStart(MainActivity.class);
        assertTrue(prefs().getIsLogin());
        assertEquals("Asha Verma", prefs().getUsername());
        // The saved token must exist as a row for user 1 in the Store's tokens table. This proves
        // the app kept the token the server issued.
        assertEquals(1, store().where("tokens", "token", prefs().getUserTokenId(), "user_id", 1).size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("9876543210", "wrong123");
        // The toast text is the server's error message. The null from nextStarted shows that no
        // screen was started.
        awaitToast("Invalid mobile number or password");
        assertNull(nextStarted());
    }

    @Test
    public void registerWithOtpThenStartOnboarding() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        type(register, R.id.getMobileET, "+91 9000000001");
        click(register, R.id.getOtpBtn);
        // awaitStart pops started intents until one names OtpActivity. Launching that exact intent
        // carries over whatever extras RegisterActivity put on it.
        OtpActivity otp = launch(awaitStart(OtpActivity.class));

        // The code the server stored for this number is typed back, just as a user would type the
        // code they received.
        type(otp, R.id.otpET, otpSentTo("9000000001"));
        click(otp, R.id.registerBtn);
        PasswordActivity password = launch(awaitStart(PasswordActivity.class));

        type(password, R.id.usernameET, "Vikas Rao");
        type(password, R.id.currentPasswordET, "pass1234");
        type(password, R.id.confirmPasswordET, "pass1234");
        click(password, R.id.registerBtn);
        Intent next = awaitStart(FragmentsActivity.class);

        // A new account continues to the role step of onboarding, which is identified by the
        // intent's fragment code.
        assertEquals(FragmentsAdapter.INTRO_USER_ROLL, next.getIntExtra("fragment", -1));
        assertEquals("Vikas Rao", store().one("users", "mobile_no", "9000000001").get("name"));
        assertTrue(prefs().getIsPasswordEnter());
        // The reply's token and the user's name stay out of the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog keeps every Log call made during the test, so this loop covers all three
            // screens of the flow. The token is read from preferences, where the reply left it.
            assertFalse(item.msg, item.msg.contains(prefs().getUserTokenId()) || item.msg.contains("Vikas Rao"));
        }
    }

    @Test
    public void otpThatDoesNotMatchIsRefused() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        type(register, R.id.getMobileET, "+91 9000000002");
        click(register, R.id.getOtpBtn);
        OtpActivity otp = launch(awaitStart(OtpActivity.class));

        // This picks a code that can never equal the stored one. For example, a stored "482913"
        // leads to "000000" being typed, and only a stored "000000" leads to "111111".
        String wrong = otpSentTo("9000000002").equals("000000") ? "111111" : "000000";
        type(otp, R.id.otpET, wrong);
        click(otp, R.id.registerBtn);
        awaitToast("OTP verification failed");
        assertNull(nextStarted());
        assertNull(store().one("users", "mobile_no", "9000000002"));
    }

    @Test
    public void numberAlreadyRegisteredGetsNoOtp() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        type(register, R.id.getMobileET, "+91 9876543210");
        click(register, R.id.getOtpBtn);
        awaitToast("This mobile number is already registered");
        // The refusal comes before any OTP session is created, so the table stays completely
        // empty.
        assertTrue(store().table("otp_sessions").isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetThroughOtp() {
        // The FORGOT_PASSWORD extra makes the same screens act as a password reset instead of a
        // registration.
        RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("FORGOT_PASSWORD", true));
        type(register, R.id.getMobileET, "+91 9876543210");
        click(register, R.id.getOtpBtn);
        OtpActivity otp = launch(awaitStart(OtpActivity.class));

        type(otp, R.id.otpET, otpSentTo("9876543210"));
        click(otp, R.id.registerBtn);
        PasswordActivity password = launch(awaitStart(PasswordActivity.class));
        // In reset mode the username field is hidden, so only the two password fields are filled
        // in.
        assertEquals(View.GONE, password.findViewById(R.id.usernameContainer).getVisibility());

        type(password, R.id.currentPasswordET, "newpass99");
        type(password, R.id.confirmPasswordET, "newpass99");
        click(password, R.id.registerBtn);
        awaitStart(LoginActivity.class);

        // Each logIn opens a new LoginActivity. The old password must now fail, and the new one
        // must reach MainActivity.
        logIn("9876543210", "secret12");
        awaitToast("Invalid mobile number or password");
        logIn("9876543210", "newpass99");
        awaitStart(MainActivity.class);
    }

    @Test
    public void onboardingSavesRoleClassAndThreeSubjects() {
        signIn("9876500002");
        prefs().setIsLogin(false);
        FragmentsActivity roll = open(FragmentsActivity.class, new Intent().putExtra("fragment", FragmentsAdapter.INTRO_USER_ROLL));
        click(roll, R.id.parentBtn);
        Intent next = awaitStart(FragmentsActivity.class);
        // User row 3 is the one this test treats as the signed-in number. The parent button must
        // store type 2 on it.
        assertEquals(2L, store().one("users", "id", 3).get("type"));

        FragmentsActivity goal = launch(next);
        click(goal, R.id.cbscBtn);
        RecyclerView classes = goal.findViewById(R.id.classesRecycler);
        // The wait polls for exactly four classes, so it ends only after the class list for the
        // chosen board has arrived.
        waitUntil("the classes", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 4);
        clickItem(classes, 3);
        click(goal, R.id.nextBtn);
        next = awaitStart(FragmentsActivity.class);
        assertEquals(FragmentsAdapter.INTRO_USER_FAVOURITE, next.getIntExtra("fragment", -1));
        // With this seed data, choosing the fourth row (position 3) under cbscBtn stores class 4
        // and board_type 2.
        assertEquals(4L, store().one("users", "id", 3).get("class"));
        assertEquals(2L, store().one("users", "id", 3).get("board_type"));

        FragmentsActivity interests = launch(next);
        RecyclerView subjects = interests.findViewById(R.id.interestedRecycler);
        waitUntil("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getItemCount() == 6);
        View nextBtn = interests.findViewById(R.id.nextBtn);
        // The first three subjects are chosen, which is the required count, so Next must appear.
        // They are stored comma-joined in row order as "1,2,3".
        for (int i = 0; i < 3; i++) clickItem(subjects, i);
        assertEquals(View.VISIBLE, nextBtn.getVisibility());
        nextBtn.performClick();
        awaitStart(MainActivity.class);
        assertEquals("1,2,3", store().one("users", "id", 3).get("interested_subjects"));
        assertTrue(prefs().getIsLogin());
    }

    @Test
    public void nextShowsOnlyWhileOneClassOfTheShownBoardIsChosen() {
        signIn("9876500002");
        FragmentsActivity goal = open(FragmentsActivity.class, new Intent().putExtra("fragment", FragmentsAdapter.INTRO_USER_GOAL));
        click(goal, R.id.cbscBtn);
        RecyclerView classes = goal.findViewById(R.id.classesRecycler);
        waitUntil("the classes", () -> classes.getAdapter() != null);
        clickItem(classes, 3);
        View nextBtn = goal.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, nextBtn.getVisibility());
        // A second tap on the same row deselects it, and a third tap selects it again. Next is
        // visible only while exactly one class is chosen.
        clickItem(classes, 3);
        assertEquals(View.GONE, nextBtn.getVisibility());
        clickItem(classes, 3);
        assertEquals(View.VISIBLE, nextBtn.getVisibility());

        RecyclerView.Adapter<?> cbse = classes.getAdapter();
        click(goal, R.id.upBoardBtn);
        // Comparing adapter identity detects the switch, because the other board's classes arrive
        // in a new adapter. That switch must hide Next even though a class had been chosen before.
        waitUntil("the other board's classes", () -> classes.getAdapter() != cbse);
        assertEquals(View.GONE, nextBtn.getVisibility());
    }

    @Test
    public void leavingTheRoleScreenBeforeTheReplyIsNoCrash() {
        signIn("9876500002");
        ActivityController<FragmentsActivity> roll = Robolectric.buildActivity(FragmentsActivity.class,
                new Intent(app(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.INTRO_USER_ROLL)).setup();
        // awaitRepliesTo holds the queue, so the reply to the role request is handled only after
        // the activity is destroyed. The test passes if handling that late reply does not throw,
        // and the server still records the role.
        awaitRepliesTo(() -> {
            click(roll.get(), R.id.parentBtn);
            roll.pause().stop().destroy();
        });
        assertEquals(2L, store().one("users", "id", 3).get("type"));
    }

    @Test
    public void aFourthSubjectIsRefused() {
        signIn("9876500002");
        FragmentsActivity interests = open(FragmentsActivity.class, new Intent().putExtra("fragment", FragmentsAdapter.INTRO_USER_FAVOURITE));
        RecyclerView subjects = interests.findViewById(R.id.interestedRecycler);
        waitUntil("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getItemCount() == 6);
        // Selecting positions 0 to 3 makes the fourth pick fail, because three are already chosen.
        // Tapping position 0 then deselects it and leaves {1, 2}, so the toast asks for 3 − 2 = 1
        // more subject, and Next stays disabled.
        for (int i = 0; i < 4; i++) clickItem(subjects, i);
        assertEquals("Only 3 subjects can be selected", latestToast());
        clickItem(subjects, 0);
        assertEquals("Select 1 more subjects", latestToast());
        assertFalse(interests.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void mobileFieldNeedsPrefixAndTenDigits() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        EditText mobile = login.findViewById(R.id.getMobileET);
        // The field starts with the prefix. Text without the prefix falls back to "+91 ", and an
        // eleventh digit is cut off, leaving ten.
        assertEquals("+91 ", mobile.getText().toString());
        mobile.setText("9876543210");
        assertEquals("+91 ", mobile.getText().toString());
        mobile.setText("+91 98765432109");
        assertEquals("+91 9876543210", mobile.getText().toString());

        type(login, R.id.getMobileET, "+91 98765");
        type(login, R.id.passwordET, "secret12");
        click(login, R.id.loginBtn);
        // A five-digit number is refused before any login request, so no token row is created.
        assertEquals("Enter valid 10 digit number", latestToast());
        assertTrue(store().table("tokens").isEmpty());
    }

    @Test
    public void passwordsMustBeSixToTwelveAndMatch() {
        // The screen is opened directly with a MobileNo extra, skipping the OTP step. That lets
        // each password rule be tried on its own.
        PasswordActivity password = open(PasswordActivity.class, new Intent().putExtra("MobileNo", "9000000003"));
        type(password, R.id.usernameET, "Vikas Rao");
        // Five characters is one below the minimum of six.
        type(password, R.id.currentPasswordET, "abc12");
        type(password, R.id.confirmPasswordET, "abc12");
        click(password, R.id.registerBtn);
        assertEquals("Password must be between 6 and 12 characters", latestToast());

        // Nine characters falls within 6 to 12, so the only fault left is the mismatch. No user is
        // created in either case.
        type(password, R.id.currentPasswordET, "abcdef123");
        type(password, R.id.confirmPasswordET, "abcdef124");
        click(password, R.id.registerBtn);
        assertEquals("Password does not match", latestToast());
        assertNull(store().one("users", "mobile_no", "9000000003"));
    }

    @Test
    public void resumingMainRefreshesTheToken() {
        signIn("9876543210");
        // The old token is captured before MainActivity is built, because resuming it starts the
        // refresh that replaces this value in preferences.
        String old = prefs().getUserTokenId();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("a new token", () -> !old.equals(prefs().getUserTokenId()));
        // The new token must belong to user 1 in the Store, so the refresh came from the server
        // and was not made up locally.
        assertEquals(1, store().where("tokens", "token", prefs().getUserTokenId(), "user_id", 1).size());
    }
}
