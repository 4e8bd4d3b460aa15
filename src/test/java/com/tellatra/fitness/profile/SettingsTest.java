/*
 * Tests the settings screen and the screens it opens, with the member logged in before each test.
 * A 2048-byte file is also written into the app cache first, so the cache size has a known value.
 * opened and feedback click a view and return the started intent or the toast that follows.
 * Screens destroys the activities built during a test after it.
 */
package com.tellatra.fitness.profile;

import a.b.c.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.LoginActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.WebpageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static com.tellatra.fitness.profile.Screens.*;
import static com.tellatra.fitness.activity.ContainerActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (202) and the screens it opens: feedback (109), about (108), FAQ, update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        Member.logIn();
        // 2048 zero bytes display as 2.0KB, which the cache check reads before clearing.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp"))) {
            out.write(new byte[2048]);
        }
        settings = open(FRAG_SETTING);
    }

    @After
    public void close() {
        Screens.destroyAll();
    }

    private Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pushSwitchIsKeptPerMember() throws Exception {
        CompoundButton push = (CompoundButton) settings.findViewById(R.id.sw_receive);
        // Push starts switched on for the member.
        assertTrue(push.isChecked());
        settings.findViewById(R.id.ll_receive).performClick();
        assertEquals("不再接收任何推送消息", ShadowToast.getTextOfLatestToast());
        assertFalse(new User(settings).msgReceivePush);
        Activity again = open(FRAG_SETTING);
        assertFalse(((CompoundButton) again.findViewById(R.id.sw_receive)).isChecked());
        // Saving the stored user under userid 2 switches the member. Their switch starts on again,
        // so the choice is kept per member.
        User other = new User(settings);
        other.userId = "2";
        other.save();
        Activity theirs = open(FRAG_SETTING);
        assertTrue(((CompoundButton) theirs.findViewById(R.id.sw_receive)).isChecked());
    }

    @Test
    public void shareCacheFaqAboutAndUpdates() throws Exception {
        settings.findViewById(R.id.ll_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board lists six targets.
        assertTrue(board.isShowing() && board.getListView().getAdapter().getCount() == 6);

        assertEquals("2.0KB", text(settings, R.id.tv_size));
        settings.findViewById(R.id.ll_clear).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the size text is empty and the cache directory holds no files.
        assertEquals("", text(settings, R.id.tv_size));
        assertEquals(0, settings.getCacheDir().list().length);

        Intent faq = opened(settings, R.id.ll_problem);
        assertEquals(WebpageView.class.getName() + " http://www.gymhub.example/share/faq/list.html",
                faq.getComponent().getClassName() + " " + faq.getStringExtra(WebpageView.EXTRA_URL));
        Activity about = build(ContainerActivity.class, opened(settings, R.id.ll_about));
        assertEquals("版本：  t1.3.9", text(about, R.id.tv_version));
        Intent terms = opened(about, R.id.tv_service);
        assertEquals("服务条款 file:///android_asset/service.html",
                terms.getStringExtra(WebpageView.EXTRA_TITLE) + " " + terms.getStringExtra(WebpageView.EXTRA_URL));

        // Clearing toasts makes toast() wait for the update check's answer.
        ShadowToast.reset();
        settings.findViewById(R.id.ll_update).performClick();
        assertEquals("已是最新版本", toast());
    }

    private String feedback(Activity screen, String content) throws Exception {
        // Reset so toast() returns the toast of this submission, not an earlier one.
        ShadowToast.reset();
        ((TextView) screen.findViewById(R.id.et_content)).setText(content);
        screen.findViewById(R.id.tv_submit).performClick();
        return toast();
    }

    @Test
    public void feedbackMustBe10To200CharsWithoutEmoji() throws Exception {
        Activity screen = build(ContainerActivity.class, opened(settings, R.id.ll_feedback));
        String ten = "器械有点少，希望增加";
        // Trimmed, this text is nine characters, one short. The next case is ten plus 191, making
        // 201, one over the limit.
        assertEquals("请输入10-200之间字数的反馈", feedback(screen, "  器械有点少，希望增  "));
        assertEquals("请输入10-200之间字数的反馈", feedback(screen, ten + new String(new char[191]).replace('\0', '多')));
        // The length is within range, so only the emoji surrogate pair causes the refusal.
        assertEquals("不能输入表情！", feedback(screen, ten + "\uD83D\uDE00"));
        assertEquals("感谢您的反馈", feedback(screen, ten));
        assertTrue(screen.isFinishing());
        // The server's first feedback record holds exactly the submitted text.
        assertEquals(ten, GymServer.data().getJSONArray("feedback").getJSONObject(0).getString("content"));
    }

    @Test
    public void logoutAfterConfirmClearsTheMemberAndReturnsToLogin() throws Exception {
        Activity main = build(MainActivity.class, null);
        settings.findViewById(R.id.tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.abc_msg)).getText().toString());
        // Confirming must start LoginActivity and finish both settings and the MainActivity built
        // above.
        confirm.findViewById(R.id.abc_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());
        User user = new User(settings);
        // The concatenation is empty only when userId, nickname and avatar are all empty.
        assertEquals("", user.userId + user.nickname + user.avatar);
        assertEquals(0, settings.getCacheDir().list().length);
        // the session went with the member: the server no longer knows who asks
        ShadowToast.reset();
        // Opening the base-info screen makes a request, and the toast it shows is the server's
        // refusal.
        open(FRAG_BASE_INFO);
        assertEquals("请先登录", toast());
    }
}
