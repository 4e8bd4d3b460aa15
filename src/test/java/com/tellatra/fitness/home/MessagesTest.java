/*
 * Robolectric tests of the messages screen reached from the home header: paging through the list,
 * marking messages read by tapping, answering a coach's request on the validate screen, and the
 * error, retry and empty states. Helpers count data rows without the footer, read a row's unread
 * dot, and find a message in the server data by id. The first test keeps the messages activity's
 * controller so it can destroy the screen at the end and check that the home dot clears; the
 * second resets the server first, so the first load fails before the member logs in again.
 */
package com.tellatra.fitness.home;

import a.b.c.TestWait;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Messages (103): paged list, a tap marks a message read, a coach's request is answered (104). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    private static int rows(ListView list) {
        // The adapter of a ListView with footers counts them too, so they are subtracted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static int dot(ListView list, int row) {
        // Reads the visible child at that index, so the list must be scrolled to the top for the
        // index to equal the list position.
        return list.getChildAt(row).findViewById(R.id.txt_dot).getVisibility();
    }

    private static JSONObject message(String id) throws Exception {
        JSONArray all = GymServer.data().getJSONArray("messages");
        // The loop has no bound: a missing id runs past the end of the array and getJSONObject
        // throws JSONException, which fails the test.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("message_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
    }

    @Test
    public void readingMessagesAndAnsweringARequestClearsTheHomeDot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = main.getSupportFragmentManager().findFragmentByTag("TabFragment_0").getView();
        // The home dot shows once the unread messages have loaded.
        TestWait.until(() -> home.findViewById(R.id.header_dot).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.header_right1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContainerActivity.FRAG_MSG, open.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, open).setup();
        final ContainerActivity msgs = controller.get();
        final ListView list = msgs.findViewById(R.id.listView);
        // newest first: 7 (a coach's request), 6, 5, 4, 3 on page 1; 2, 1 on the last page
        TestWait.until(() -> rows(list) == 5);
        // The long scroll reaches the footer, so the last page with messages 2 and 1 loads.
        list.scrollListBy(2000);
        TestWait.until(() -> rows(list) == 7);
        list.setSelection(0);
        // setSelection takes effect on the next layout, so the test waits until position 0 is at
        // the top before it reads children by index.
        TestWait.until(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        assertEquals(View.GONE, msgs.findViewById(a.b.c.R.id.abc_more).getVisibility());
        assertEquals("活动通知", ((TextView) list.getChildAt(3).findViewById(R.id.txt_title)).getText().toString());
        // Row 1, message 6, starts unread.
        assertEquals(View.VISIBLE, dot(list, 1));

        // The tap is expected to mark message 6 read on the server and reload the list, which
        // drops back to the first page of five with the more-footer shown again.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestWait.until(() -> dot(list, 1) == View.GONE);
        assertEquals(1, message("6").getInt("is_look"));
        assertEquals(5, rows(list));
        assertEquals(View.VISIBLE, msgs.findViewById(a.b.c.R.id.abc_more).getVisibility());
        // Row 3 is the message whose title was checked above.
        list.performItemClick(list.getChildAt(3), 3, 3);
        TestWait.until(() -> dot(list, 3) == View.GONE);

        // Row 0 is the coach's request; tapping it opens the validate screen and also clears the
        // row's dot.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent validate = shadowOf(msgs).getNextStartedActivity();
        assertEquals(ContainerActivity.FRAG_VALIDATE, validate.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        TestWait.until(() -> dot(list, 0) == View.GONE);
        Activity answer = Robolectric.buildActivity(ContainerActivity.class, validate).setup().get();
        assertEquals("孙悦请求添加你为学员", ((TextView) answer.findViewById(R.id.tv_content)).getText().toString());
        // Accepting is expected to add the requesting coach to the member, remove the request and
        // finish the screen.
        answer.findViewById(R.id.txt_accept).performClick();
        TestWait.until(answer::isFinishing);
        JSONObject me = GymServer.data().getJSONArray("members").getJSONObject(0);
        // Index 6 is the seventh entry, so the seeded member is expected to have six coaches
        // before this one.
        assertEquals("7", me.getJSONArray("coaches").getString(6));
        assertEquals(0, me.getJSONArray("requests").length());

        // a request answered already: the server says so and the screen stays
        Activity again = Robolectric.buildActivity(ContainerActivity.class, validate).setup().get();
        // The request is already answered, so refusing it brings an error toast from the server
        // and the screen must stay open.
        again.findViewById(R.id.txt_refuse).performClick();
        TestWait.until(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // Tearing down the messages screen returns to home, which is expected to reload and hide
        // the dot now that every message is read.
        controller.pause().stop().destroy();
        TestWait.until(() -> home.findViewById(R.id.header_dot).getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedCallShowsReloadThenRetryThenPullShowsNoMessages() throws Exception {
        // Resetting the server before the screen opens means the login from the @Before step no
        // longer counts, so the first load fails and toasts.
        GymServer.reset();
        final Activity msgs = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), 103)).setup().get();
        final View reload = msgs.findViewById(a.b.c.R.id.abc_reload);
        TestWait.until(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // After logging in again, clicking the reload view's parent retries the load, which now
        // returns the first page.
        Member.logIn();
        ((View) reload.getParent()).performClick();
        TestWait.until(() -> rows(msgs.findViewById(R.id.listView)) == 5);
        // An empty messages array makes the pull refresh show the empty view and its text.
        GymServer.data().put("messages", new JSONArray());
        Ui.pull(msgs.findViewById(R.id.container), SwipeRefreshLayout.class);
        final View empty = msgs.findViewById(a.b.c.R.id.abc_empty);
        TestWait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("您还未收到任何消息~", ((TextView) msgs.findViewById(a.b.c.R.id.abc_empty_text)).getText().toString());
    }
}
