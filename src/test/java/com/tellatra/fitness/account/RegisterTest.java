/*
 * Covers registration on RegisterActivity against a freshly reset GymServer, using a phone number
 * that is not yet registered. Tests type into the screen's fields, tap buttons through Ui.tap to
 * read back each toast, and read the SMS code the server issued through GymServer.smsCode. After a
 * successful registration the test checks the new member in the server data and the user id the
 * app stored locally. The @After step cancels the code countdown so it does not run on into the
 * next test.
 */
package com.tellatra.fitness.account;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BasicInfoActivity;
import com.tellatra.fitness.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gymserver.GymServer;

import static com.tellatra.fitness.account.Ui.next;
import static com.tellatra.fitness.account.Ui.tap;
import static com.tellatra.fitness.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Register with phone, SMS code and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Must differ from Member.MOBILE, which is already registered and is refused in the last test.
     */
    private static final String PHONE = "13900000001";
    private Activity register;

    /**
     * Runs before each test, so each starts with the server's seed data and a new register screen.
     */
    @Before
    public void open() throws Exception {
        GymServer.start();
        GymServer.reset();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void stopCountdown() throws Exception {
        // The countdown field is named "mTimer" on this screen, unlike "timer" on the password
        // reset screen.
        TestWait.cancelTimer(register, "mTimer");
    }

    @Test
    public void requestCodeCountsDown() throws Exception {
        final TextView button = register.findViewById(R.id.tv_security_code);
        // Without a phone, requesting a code only shows a toast.
        assertEquals("请输入手机号码", tap(register, R.id.tv_security_code));
        type(register, R.id.et_username, PHONE);
        assertEquals("请注意查收", tap(register, R.id.tv_security_code));
        // While the countdown runs the button is disabled, so the code cannot be asked for twice.
        assertFalse(button.isEnabled());
        // The button text changing to "59" shows that the countdown has ticked.
        TestWait.until(() -> "59".equals(button.getText().toString()));
        // The server issued a 6-character code for this phone.
        assertEquals(6, GymServer.smsCode(PHONE).length());
    }

    @Test
    public void registerOpensBasicInfo() throws Exception {
        type(register, R.id.et_username, PHONE);
        tap(register, R.id.tv_security_code);
        type(register, R.id.et_security_code, GymServer.smsCode(PHONE));
        type(register, R.id.et_password, "abc123");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        // Needs a filled phone, the issued code, a password of at least 6 characters and the
        // agreement box ticked, or a toast stops it.
        tap(register, R.id.tv_register);
        // A successful registration finishes the screen without a toast, so the test waits for
        // finishing and not for a toast.
        TestWait.until(register::isFinishing);
        assertEquals(BasicInfoActivity.class.getName(), next(register));
        // Whatever GymServer.query holds for the login endpoint must not contain "password";
        // String.valueOf turns a null into the text "null", which also passes.
        assertFalse(String.valueOf(GymServer.query("/action/userjson/login.jsp")).contains("password"));
        // Index 2 expects the new member third in the server's members array, after the two seeded
        // before it.
        JSONObject member = GymServer.data().getJSONArray("members").getJSONObject(2);
        assertEquals(PHONE, member.getString("mobile"));
        assertEquals("abc123", member.getString("password"));
        // The app stored the server's user id locally, so User read from this activity gives the
        // same id.
        assertEquals(member.getString("userid"), new User(register).userId);
    }

    @Test
    public void registerChecksFieldsInOrderAndRefusesWrongCodeOrTakenPhone() throws Exception {
        // The checks run in order: username, code, password length, agreement; each tap below
        // fixes one field and hits the next check.
        assertEquals("请先输入用户名", tap(register, R.id.tv_register));
        type(register, R.id.et_username, PHONE);
        assertEquals("请先输入验证码", tap(register, R.id.tv_register));
        // "000000" only has to pass the local check that a code was typed; it is not checked
        // against the server until every local check has passed.
        type(register, R.id.et_security_code, "000000");
        type(register, R.id.et_password, "12345");
        assertEquals("密码至少6位数字或字母", tap(register, R.id.tv_register));
        type(register, R.id.et_password, "123456");
        assertEquals("请勾选智能健身用户协议", tap(register, R.id.tv_register));
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        // A code is requested so that the server has an issued code to compare against.
        tap(register, R.id.tv_security_code);
        // Picks a code that cannot match: 111111 if the issued code is 000000, otherwise 000000.
        type(register, R.id.et_security_code, GymServer.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", tap(register, R.id.tv_register));
        type(register, R.id.et_username, Member.MOBILE);
        // A phone that is already registered is refused at the code request, before any
        // registration.
        assertEquals("该手机号已注册", tap(register, R.id.tv_security_code));
        assertFalse(register.isFinishing());
    }
}
