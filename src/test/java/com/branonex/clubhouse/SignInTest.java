/*
 * Drives phone sign-in through Robolectric activities. The login screen starts the code screen.
 * The code is read back from the log line the sign-in layer writes. Verifying it starts either
 * account creation or the main screen. Every helper moves the shared main-looper clock, so posted
 * callbacks and timers run only when a helper settles or idles.
 */
package com.branonex.clubhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Sign in by phone and create an account, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "+15551234567";

    @Before
    public void setUp() {
        // Runs before every test so Picasso's provider exists and clicks are not left blocked by a
        // debounce flag from an earlier test.
        TestSupport.setUpHost();
    }

    private static void settle(int seconds) {
        // Moves the paused main looper's clock ahead, running every post due within that time,
        // timers included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the activity the click started, or null when the click was refused. The one-second
     * settle lets callbacks and Butter Knife's debounce reset run before the next tap.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(1);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static boolean shows(Activity activity, String text) {
        return TestSupport.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static LoginActivity login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtMobile, mobile);
        return login;
    }

    /** The launcher with the number typed, then the code screen it opens once the code is sent. */
    private static OTPVerificationActivity openOtp() {
        // The next button's intent is handed to the code screen by hand, because Robolectric does
        // not start activities itself.
        Intent next = tap(login(PHONE), R.id.btnNext);
        OTPVerificationActivity otp = Robolectric.buildActivity(OTPVerificationActivity.class, next).setup().get();
        // Delivers the posted onCodeSent, so the screen has a verification id before any code is
        // typed.
        TestSupport.idle();
        return otp;
    }

    /** The last code the sign-in stand-in "texted". */
    private static String sentCode() {
        // The last entry is used because every send, a resend too, logs a fresh code under a new
        // id. Only the newest matches the id the screen now holds.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Strips "SMS code for +15551234567: ", leaving the six-digit code.
        return logs.get(logs.size() - 1).msg.replace("SMS code for " + PHONE + ": ", "");
    }

    private static Intent verify(OTPVerificationActivity otp, String code) {
        type(otp, R.id.otpView, code);
        return tap(otp, R.id.btnVerify);
    }

    @Test
    public void signInOpensCreateAccountForANewUserAndMainForAKnownOne() {
        OTPVerificationActivity otp = openOtp();
        assertTrue(shows(otp, PHONE));
        // The resend row stays hidden at first. After 121 settled seconds it is visible, so its
        // countdown ends within that time.
        assertEquals(View.INVISIBLE, otp.findViewById(R.id.llResendOTP).getVisibility());
        settle(121);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.llResendOTP).getVisibility());
        // Resending logs a new code, so the sentCode on the next line returns the resent one.
        tap(otp, R.id.llResendOTP);
        Intent next = verify(otp, sentCode());
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.<UserBean>getParcelableExtra("BeanData").getMobile());
        // A number with no stored user is not signed in yet: its details go to account creation
        // instead.
        assertNull(TestSupport.app().getUserInfo());

        // The uid is derived from the phone number, so storing a user under it makes the next
        // sign-in with the same number find that user.
        TestSupport.storeUser(FirebaseAuth.getInstance().getUid(), "Ann", "Lee", "ann");
        next = verify(openOtp(), sentCode());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", TestSupport.app().getUserInfo().getUserName());

        // With a user kept in the app, the launcher goes straight to the main screen and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyNumberAndEmptyShortOrWrongCodesAreRefused() {
        LoginActivity login = login("");
        assertNull(tap(login, R.id.btnNext));
        assertTrue(shows(login, login.getString(R.string.err_mobile_required)));

        OTPVerificationActivity otp = openOtp();
        String code = sentCode();
        // An empty code must be refused before any credential is built, since getCredential throws
        // on an empty code.
        assertNull(verify(otp, ""));
        assertTrue(shows(otp, otp.getString(R.string.enter_otp)));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.btnVerify).getVisibility());
        // Waits three seconds so posted work from the last attempt has run before the next one.
        settle(3);
        assertNull(verify(otp, code.substring(0, 3)));
        assertTrue(shows(otp, otp.getString(R.string.errValidOTPRequired)));
        settle(3);
        // Swaps the first digit so the code keeps its length but cannot match: "123456" becomes
        // "923456", and "987654" becomes "087654".
        assertNull(verify(otp, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1)));
        assertTrue(shows(otp, "The verification code is invalid."));
        assertNull(TestSupport.app().getUserInfo());
    }

    @Test
    public void createAccountRefusesATakenUserNameAndStoresTheUser() {
        TestSupport.storeUser("other", "Anna", "Ray", "anna");
        Intent next = verify(openOtp(), sentCode());
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
        type(create, R.id.edtFirstName, "Ann");
        type(create, R.id.edtLastName, "Lee");
        // "anna" is already stored, and "ANNA" is refused, so taken user names are compared
        // without regard to case.
        type(create, R.id.edtUserName, "ANNA");
        assertNull(tap(create, R.id.btnCreate));
        assertTrue(shows(create, create.getString(R.string.err_user_name_taken)));

        type(create, R.id.edtUserName, "Ann");
        next = tap(create, R.id.btnCreate);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals(uid, TestSupport.app().getUserInfo().getId());
        DatabaseManager db = TestSupport.app().getDatabaseManager();
        // Reading back through DatabaseManager checks the stored record, not just the user kept in
        // memory.
        db.getUserDetailsById(uid);
        // The read answers on the main looper, so getCurrentUser is only filled in after idling.
        TestSupport.idle();
        UserBean stored = db.getCurrentUser();
        assertEquals(PHONE, stored.getMobile());
        // The record keeps the name as typed, a lower-case copy, and the lower-cased first and
        // last names joined with no space ("annlee").
        assertEquals("Ann Lee Ann ann annlee", stored.getFirstName() + " " + stored.getLastName() + " "
                + stored.getUserName() + " " + stored.getUserNameLower() + " " + stored.getName_lower());
        assertNotNull(stored.getCreatedOn());
    }
}
