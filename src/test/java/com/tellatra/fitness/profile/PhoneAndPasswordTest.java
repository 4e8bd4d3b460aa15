/*
 * Tests the phone-binding and password-change screens against the in-process GymServer, with the
 * member logged in before each test. tap clears toasts before clicking, so its result is only a
 * toast shown during that click, or null. change runs one password attempt on a fresh screen, and
 * logIn tries a password on a fresh LoginActivity. Screens destroys the activities built during
 * each test after it.
 */
package com.tellatra.fitness.profile;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static com.tellatra.fitness.profile.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the phone (111) with an SMS code, and the password (110). */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest {

    /**
     * Number the phone test binds; GymServer.smsCode later gives the code sent to it.
     */
    private static final String PHONE = "13700000000";

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    @After
    public void close() {
        Screens.destroyAll();
    }

    /**
     * Because of the reset, a null result means the click showed no toast synchronously, which
     * change uses to tell local checks from server replies.
     */
    private static String tap(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
        // The edit screen is opened first so the test can check that it shows the new phone once
        // binding succeeds.
        Activity edit = open(ContainerActivity.FRAG_BASE_INFO);
        Activity phone = open(ContainerActivity.FRAG_SET_PHONE);
        assertEquals("请先输入手机号码", tap(phone, R.id.tv_security_code));
        assertEquals("请先输入手机号码", tap(phone, R.id.tv_complete));
        type(phone, R.id.et_username, PHONE);
        assertEquals("请先输入验证码", tap(phone, R.id.tv_complete));

        final View send = phone.findViewById(R.id.tv_security_code);
        // After a successful send the button is disabled and its text counts down; reaching 59
        // shows the countdown started.
        tap(phone, R.id.tv_security_code);
        assertEquals("验证码已发送", toast());
        assertFalse(send.isEnabled());
        TestWait.until(() -> ((TextView) send).getText().toString().equals("59"));
        // Stops the fragment's timer so it no longer ticks during the rest of the test.
        TestWait.cancelTimer(((FragmentActivity) phone).getSupportFragmentManager().findFragmentById(R.id.container), "timer");

        // Uses the code the server generated for PHONE, as the member would read it from the SMS.
        type(phone, R.id.et_security_code, GymServer.smsCode(PHONE));
        tap(phone, R.id.tv_complete);
        TestWait.until(phone::isFinishing);
        assertTrue(ShadowToast.showedToast("绑定成功"));
        assertEquals(PHONE, GymServer.data().getJSONArray("members").getJSONObject(0).getString("mobile"));
        User user = new User(phone);
        // Both the mobile and the username of the stored user become the new phone.
        assertEquals(PHONE + " " + PHONE, user.mobile + " " + user.username);
        TestWait.until(() -> ((TextView) edit.findViewById(R.id.tv_phone)).getText().toString().equals(PHONE));
    }

    private static String change(String current, String fresh, String again) throws Exception {
        Activity activity = open(ContainerActivity.FRAG_PASSWORD);
        type(activity, R.id.et_current, current);
        type(activity, R.id.et_new, fresh);
        type(activity, R.id.et_new_double, again);
        String checked = tap(activity, R.id.tv_complete);
        // A toast shown by the click itself is a local check. Otherwise the helper waits for the
        // server's toast and appends finished when the screen closed, as in 密码修改成功 finished.
        return checked != null ? checked : toast() + (activity.isFinishing() ? " finished" : "");
    }

    private static String logIn(String password) throws Exception {
        Activity login = build(LoginActivity.class, null);
        type(login, R.id.et_username, Member.MOBILE);
        type(login, R.id.et_password, password);
        ShadowToast.reset();
        login.findViewById(R.id.tv_login).performClick();
        // Login either finishes the activity or shows a toast, and whichever comes first ends the
        // wait.
        TestWait.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing() ? "in" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChecksThenChangeNeedsTheNewPasswordToLogIn() throws Exception {
        // " 12345 " counts as too short, so surrounding spaces are not counted. The new password
        // "abcdef " later logs in as abcdef.
        assertEquals("密码长度不够", change(" 12345 ", "abcdef", "abcdef"));
        assertEquals("新密码长度不够", change("123456", "abcde", "abcdef"));
        assertEquals("新密码长度不够", change("123456", "abcdef", "abcde"));
        assertEquals("新密码输入不一致!", change("123456", "abcdef", "abcdeg"));
        assertEquals("原密码错误", change("654321", "abcdef", "abcdef"));
        assertEquals("密码修改成功 finished", change("123456", "abcdef ", "abcdef "));
        assertFalse(String.valueOf(GymServer.query("/action/userjson/login.jsp")).contains("password"));
        // After the change the old password is refused and the new one logs in.
        assertEquals("用户名或密码错误", logIn(Member.PASSWORD));
        assertEquals("in", logIn("abcdef"));
    }
}
