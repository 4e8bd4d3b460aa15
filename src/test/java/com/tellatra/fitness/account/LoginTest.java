/*
 * Checks LoginActivity against a freshly reset GymServer, logging in with a phone and password or
 * through the ll_wechat button. The static logIn helper builds its own LoginActivity and reports
 * either null for success or the toast it showed, so it can be reused from other tests. After each
 * test the UMShareAPI test profile is cleared so later tests see none.
 */
package com.tellatra.fitness.account;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.LoginActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static com.tellatra.fitness.account.Ui.next;
import static com.tellatra.fitness.account.Ui.tap;
import static com.tellatra.fitness.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Log in with phone and password, or with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity login;

    @Before
    public void open() throws Exception {
        GymServer.start();
        GymServer.reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void noProfile() {
        UMShareAPI.setTestProfile(null);
    }

    /** Logs in through a new LoginActivity; answers its toast, or null when it opened MainActivity. */
    static String logIn(String username, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        String toast = tap(login, R.id.tv_login);
        // Success requires both that the activity finished and that the next screen started is
        // MainActivity; otherwise the helper returns whatever tap() reported.
        return login.isFinishing() && MainActivity.class.getName().equals(next(login)) ? null : toast;
    }

    @Test
    public void logInSavesMemberAndOpensMain() throws Exception {
        type(login, R.id.et_username, "x");
        // Typing shows iv_clear; clicking it empties the field and hides it again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_clear).getVisibility());
        login.findViewById(R.id.iv_clear).performClick();
        assertEquals("", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.iv_clear).getVisibility());
        assertEquals(null, logIn(Member.MOBILE, Member.PASSWORD));
        // The recorded login request must not contain the text "password".
        assertFalse(String.valueOf(GymServer.query("/action/userjson/login.jsp")).contains("password"));
        User user = new User(login);
        // These are the seeded member's values: id "1" and sex 1.
        assertEquals("1", user.userId);
        assertEquals("健身达人", user.nickname);
        assertEquals(GymServer.data().getJSONArray("members").getJSONObject(0).getString("headpic"), user.avatar);
        assertEquals(1, user.sex);
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        // An empty field on either side gets the same toast, while a wrong password gets a
        // different one.
        assertEquals("请先输入用户名/密码", logIn(Member.MOBILE, ""));
        assertEquals("请先输入用户名/密码", logIn("", Member.PASSWORD));
        assertEquals("用户名或密码错误", logIn(Member.MOBILE, "654321"));
        // Failed attempts leave the saved member id empty.
        assertEquals("", new User(login).userId);
    }

    @Test
    public void weChatLogInWithoutProfileShowsError() throws Exception {
        // Earlier toasts are cleared so the latest toast can only come from this click.
        ShadowToast.reset();
        login.findViewById(R.id.ll_wechat).performClick();
        assertEquals("sign-in with WEIXIN is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLogInCreatesMemberAndOpensMain() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "wx-openid-1");
        profile.put("nickname", "微信用户");
        profile.put("headimgurl", "http://127.0.0.1/files/wx.png");
        profile.put("sex", "2");
        // The profile set here is what the ll_wechat login receives in place of a real sign-in.
        UMShareAPI.setTestProfile(profile);
        login.findViewById(R.id.ll_wechat).performClick();
        TestWait.until(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        // The new member is expected as the third entry of members, after the existing ones.
        JSONObject member = GymServer.data().getJSONArray("members").getJSONObject(2);
        assertEquals("wx-openid-1", member.getString("openid"));
        assertEquals("微信用户", member.getString("name"));
        User user = new User(login);
        assertEquals(member.getString("userid"), user.userId);
        // The saved user takes the server's new userid, and the profile's "2" becomes sex 2.
        assertEquals(2, user.sex);
    }
}
