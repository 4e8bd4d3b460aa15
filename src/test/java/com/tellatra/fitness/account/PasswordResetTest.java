/*
 * Drives the SMS password reset flow through Robolectric against GymServer, which each test starts
 * and resets so the seeded member and its password are fresh. The forget screen takes the phone
 * and asks the server for a code, and the test reads that code back with GymServer.smsCode instead
 * of receiving an SMS. verify submits a code and builds the set-password screen from the Intent
 * the forget screen started, and setPassword fills and submits that screen. Ui.tap returns each
 * toast's text, so the tests assert the on-screen messages and then check the result by logging
 * in.
 */
package com.tellatra.fitness.account;

import a.b.c.TestWait;

import android.app.Activity;
import android.content.Intent;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.FindPasswordActivity;
import com.tellatra.fitness.activity.ForgetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gymserver.GymServer;

import static com.tellatra.fitness.account.LoginTest.logIn;
import static com.tellatra.fitness.account.Ui.tap;
import static com.tellatra.fitness.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Reset the password with an SMS code (ForgetPasswordActivity, then FindPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Built fresh in open; stopCountdown also reads it, so it must be set before any test runs.
     */
    private Activity forget;

    @Before
    public void open() throws Exception {
        GymServer.start();
        // Without reset, the password changed by one test would still be set in the next, and the
        // old-password login in the first test would pass or fail by test order.
        GymServer.reset();
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    @After
    public void stopCountdown() throws Exception {
        // Asking for a code starts a countdown that keeps running after the test ends, so it is
        // cancelled by the name "timer" here; RegisterTest passes "mTimer" for its screen, so the
        // name has to match the screen under test.
        TestWait.cancelTimer(forget, "timer");
    }

    /** Checks phone and code on the forget screen; answers the set-password screen it opens. */
    private Activity verify(String code) throws Exception {
        // The phone is not typed here: callers must have typed it into et_username and requested a
        // code first.
        type(forget, R.id.et_security_code, code);
        tap(forget, R.id.tv_next);
        // On a correct code the forget screen starts FindPasswordActivity; passing that same
        // Intent on gives the new screen whatever extras the forget screen put in it.
        Intent intent = shadowOf(forget).getNextStartedActivity();
        return Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    private static String setPassword(Activity find, String password, String again) throws Exception {
        type(find, R.id.et_password, password);
        type(find, R.id.et_password_again, again);
        // Returns the toast the modify button shows, or null if the screen finished without one.
        return tap(find, R.id.tv_modify);
    }

    @Test
    public void resetPasswordThenLogInWithNewOnly() throws Exception {
        type(forget, R.id.et_username, Member.MOBILE);
        assertEquals("请注意查收", tap(forget, R.id.tv_security_code));
        // smsCode reads the code the server issued for this phone, so the test passes the right
        // code with no SMS sent.
        Activity find = verify(GymServer.smsCode(Member.MOBILE));
        assertEquals("密码已重置，请重新登录", setPassword(find, "abcdef", "abcdef"));
        // tap returns as soon as the success toast shows; waiting until the screen finishes makes
        // sure the reset has completed before the logins below.
        TestWait.until(find::isFinishing);
        // The old password must now be refused.
        assertEquals("用户名或密码错误", logIn(Member.MOBILE, Member.PASSWORD));
        // logIn answers the login toast; null means no toast, which is what a successful login
        // gives here.
        assertEquals(null, logIn(Member.MOBILE, "abcdef"));
    }

    @Test
    public void resetRefusesWrongOrUsedCodeAndShortOrMismatchedPasswords() throws Exception {
        // The first check is for an empty phone field, before any code is requested.
        assertEquals("请先输入手机号码", tap(forget, R.id.tv_security_code));
        type(forget, R.id.et_username, Member.MOBILE);
        assertEquals("请先输入验证码", tap(forget, R.id.tv_next));
        tap(forget, R.id.tv_security_code);
        String code = GymServer.smsCode(Member.MOBILE);
        // Chooses a code that cannot match: if the server issued 000000 the test types 111111,
        // otherwise it types 000000.
        type(forget, R.id.et_security_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", tap(forget, R.id.tv_next));
        // The right code still works after a wrong attempt, so a wrong try does not use the code
        // up.
        Activity find = verify(code);
        // Checked in this order: a 5-character password is too short, an empty confirmation is
        // reported next, then a mismatch where the two passwords differ only in the last letter.
        assertEquals("密码至少6位数字或字母", setPassword(find, "12345", "12345"));
        assertEquals("请先输入确认密码", setPassword(find, "abcdef", ""));
        assertEquals("两次输入的密码不一致", setPassword(find, "abcdef", "abcdeg"));
        // This valid pair resets the password and uses up the code carried in find's Intent.
        setPassword(find, "abcdef", "abcdef");
        // Replays the same Intent, and so the code that was already used, on a new set-password
        // screen.
        Activity again = Robolectric.buildActivity(FindPasswordActivity.class, find.getIntent()).setup().get();
        // The used code is refused with the same wrong-code toast as a bad code.
        assertEquals("验证码错误", setPassword(again, "ghijkl", "ghijkl"));
        assertFalse(again.isFinishing());
        // The password is still the one from the first reset, so the refused attempt changed
        // nothing.
        assertEquals(null, logIn(Member.MOBILE, "abcdef"));
    }
}
