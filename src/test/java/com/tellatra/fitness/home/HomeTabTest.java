/*
 * Robolectric tests of the main activity: its four tab fragments and the update check at start,
 * the home feed with its unread-message dot, entry buttons and pull-to-refresh, and QR scans
 * started from the home header. start builds MainActivity and waits for the home list to fill, and
 * home looks up views inside the fragment tagged TabFragment_0, so each test calls start before
 * using home. Tests change GymServer.data() before or during a run and expect the screens to show
 * the change on their next load. A scan runs CaptureActivity, shows it a generated QR image
 * through CameraStandIn and passes its result back to the main activity.
 */
package com.tellatra.fitness.home;

import a.b.c.TestWait;
import a.b.c.zxing.activity.CaptureActivity;
import a.b.c.zxing.encoding.EncodingUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.TrainingActivity;
import com.tellatra.fitness.activity.WebpageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gymdevice.CameraStandIn;
import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and update check; the home feed; a scan at the club. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by start and again by the recreate step; home reads through it, so it is null until
     * start has run.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    private View home(int id) {
        // The fragment is found by tag, so this throws NullPointerException if the tag is missing
        // or the fragment's view is not created yet.
        return main.getSupportFragmentManager().findFragmentByTag("TabFragment_0").getView().findViewById(id);
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home(R.id.recyclerView);
        // Four adapter items are expected once the seeded data has loaded; waiting for them keeps
        // later row lookups from running before the load finishes.
        TestWait.until(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void tabsSwitchAndStartOffersANewerVersion() throws Exception {
        // Raising the server's version code before start is expected to make the start-up check
        // show an update dialog that names 1.4.0.
        GymServer.data().getJSONObject("version").put("version_code", 10221).put("version_name", "1.4.0");
        start();
        // The dialog only appears after the version call returns, so the test waits for it.
        TestWait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(a.b.c.R.id.abc_title)).getText().toString().contains("1.4.0"));
        // recreated (e.g. on rotation): the restored tabs are switched, none added again
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // Only fragments in the container are counted; four means the recreated activity kept the
        // restored tabs and added no second set.
        assertEquals(4, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count());
        String[] tags = {"TabFragment_0", "TabFragment_1", "FindFragment", "TabFragment_2"};
        // Buttons and tags are offset by one: click b should show tags[(b + 1) % 4], so rb_1 shows
        // TabFragment_1, rb_find shows FindFragment, rb_2 shows TabFragment_2, and rb_0, clicked
        // last, brings TabFragment_0 back.
        int[] buttons = {R.id.rb_1, R.id.rb_find, R.id.rb_2, R.id.rb_0};
        for (int b = 0; b < buttons.length; b++) {
            main.findViewById(R.id.radioGroup).findViewById(buttons[b]).performClick();
            // Tab switches are committed asynchronously, so pending transactions are run before
            // the hidden state is read.
            main.getSupportFragmentManager().executePendingTransactions();
            for (int t = 0; t < tags.length; t++) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[t]);
                // After each click exactly one tab is visible; the message names the tag and the
                // click index if this fails.
                assertEquals(tags[t] + " after " + b, t == (b + 1) % 4, !f.isHidden());
            }
        }
    }

    @Test
    public void feedShowsArticlesAndMessageDotAndRefreshes() throws Exception {
        start();
        // The seeded messages include unread ones, so the dot is visible at start.
        assertEquals(View.VISIBLE, home(R.id.header_dot).getVisibility());
        RecyclerView list = (RecyclerView) home(R.id.recyclerView);
        JSONArray articles = GymServer.data().getJSONArray("articles");
        // The last article in the server array must appear at row 1, just below the header row at
        // index 0.
        JSONObject newest = articles.getJSONObject(articles.length() - 1);
        View row = list.getChildAt(1);
        assertEquals(newest.getString("newstitle"), ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        Ui.tap(list, row);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebpageView.class.getName(), web.getComponent().getClassName());
        assertEquals(newest.getString("url"), web.getStringExtra(WebpageView.EXTRA_URL));

        // entry points: my coaches, my courses, the reading list, free training
        home(R.id.header_right0).performClick();
        // Clicks run in the order header, courses, reading, free training; the intents are popped
        // below from newest to oldest, so TrainingActivity comes first and then 119, 107 and 105.
        for (int id : new int[]{R.id.txt_course, R.id.fl_read, R.id.iv_image_free}) {
            list.getChildAt(0).findViewById(id).performClick();
        }
        assertEquals(TrainingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (int frag : new int[]{119, 107, 105}) {
            assertEquals(frag, shadowOf(main).getNextStartedActivity().getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        }

        JSONArray messages = GymServer.data().getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            // Marking every message read on the server is expected to hide the dot after the next
            // refresh.
            messages.getJSONObject(i).put("is_look", 1);
        }
        // The new article is appended as the last array entry, the one row 1 is expected to show
        // after refresh.
        articles.put(new JSONObject().put("id", "8").put("newstitle", "新文章").put("addtime", 1999999999L).put("url", "u").put("pic", "p"));
        // pull drags 400 px down from (20, 20) on the first SwipeRefreshLayout under the home
        // container, which is expected to start a refresh.
        Ui.pull(home(R.id.container), SwipeRefreshLayout.class);
        TestWait.until(() -> home(R.id.header_dot).getVisibility() != View.VISIBLE);
        assertEquals("新文章", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());

        // no articles left: only the header stays listed
        GymServer.data().put("articles", new JSONArray());
        // One unread message brings the dot back in the same refresh that empties the feed.
        messages.getJSONObject(0).put("is_look", 0);
        Ui.pull(home(R.id.container), SwipeRefreshLayout.class);
        TestWait.until(() -> home(R.id.header_dot).getVisibility() == View.VISIBLE);
        // With an empty article array, only the header row is left.
        assertEquals(1, list.getChildCount());
    }

    /**
     * Runs a full scan round trip: the home header's left button starts CaptureActivity for a
     * result, the camera permission is granted before the capture screen is built, CameraStandIn
     * shows it a 300 by 300 QR image encoding text, and the capture's result code and intent are
     * passed back to main.
     */
    private void scan(String text) throws Exception {
        home(R.id.header_left0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        CameraStandIn.show(capture, EncodingUtils.createQRCode(text, 300, 300, null));
        // receiveResult finds the request that started the capture by its intent and delivers the
        // result to main's onActivityResult.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanChecksInAsksForInfoOrOpensALink() throws Exception {
        start();
        // A code with type 1 and a device mac is expected to check member 1 in, which the server
        // records as the first check-in.
        scan("{\"type\":1,\"mac\":\"A0:B1:C2:D3:E4:01\"}");
        TestWait.until(() -> "打卡成功，欢迎光临前台签到机".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", GymServer.data().getJSONArray("checkins").getJSONObject(0).getString("member"));
        // The same scan again must give a different toast than the first one.
        scan("{\"type\":1,\"mac\":\"A0:B1:C2:D3:E4:01\"}");
        TestWait.until(() -> "今天已经打过卡了".equals(ShadowToast.getTextOfLatestToast()));

        scan("{\"type\":2,\"mac\":\"A0:B1:C2:D3:E4:02\"}");
        TestWait.until(() -> "已将您的信息发送到智能体测仪".equals(ShadowToast.getTextOfLatestToast()));
        // Type 2 with the second mac writes member 1 into the second device entry, index 1.
        assertEquals("1", GymServer.data().getJSONArray("devices").getJSONObject(1).getString("member"));

        // Text that is not one of these JSON codes is opened as a link in WebpageView.
        scan("http://127.0.0.1/club.html");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebpageView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/club.html", web.getStringExtra(WebpageView.EXTRA_URL));
    }
}
