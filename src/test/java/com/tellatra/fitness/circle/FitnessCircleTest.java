/*
 * Exercises the partner-training circle opened from the main screen's find tab, against
 * GymServer's sparring data. Helpers read the tab fragment that is showing (shown) and from it the
 * post list, the status view and the names on the laid-out rows. serverNames recomputes the
 * expected order from the server data (newest create_time first, optionally filtered by mem_sex),
 * so tests can change the data and compare. serve swaps the server's request handler through a
 * system property to make requests fail. The tests cover tab switching after recreation, paging
 * and pull-to-refresh, retry and empty states, reservations and the coach application with its
 * uploads, which wait on the dialogs the app shows.
 */
package com.tellatra.fitness.circle;

import a.b.c.TestWait;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.elvitec.widget.MultiStateView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.activity.JoinSparringActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.PartnerTrainingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find tab's fitness circle: partner posts by tab, reservations, applying as a partner coach. */
@RunWith(RobolectricTestRunner.class)
public class FitnessCircleTest {

    /**
     * Set by openCircle or by the first test; every list helper reads through it, so a test must
     * set it before calling them.
     */
    private PartnerTrainingActivity circle;

    @Before
    public void logIn() throws Exception {
        // Runs before each test so that the screens open as the seeded member.
        Member.logIn();
    }

    private void openCircle() {
        circle = Robolectric.buildActivity(PartnerTrainingActivity.class).setup().get();
    }

    private View shown() {
        // The tabs are fragments that are hidden and shown rather than replaced, so the first one
        // not hidden is the tab on screen; null if all are hidden.
        for (Fragment f : circle.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView();
        }
        return null;
    }

    private RecyclerView list() {
        return shown().findViewById(R.id.recyclerView);
    }

    private String status() {
        MultiStateView ms = shown().findViewById(R.id.ms903);
        // Null when the status view is hidden, which is how tests tell that the list loaded; when
        // visible its third child holds the message.
        return ms.getVisibility() == View.VISIBLE ? ((TextView) ms.getChildAt(2)).getText().toString() : null;
    }

    /** Names of the listed posts, footer left out. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Only laid-out rows are counted, not adapter items, so tests scroll to bring rows into
        // view before comparing.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView name = list().getChildAt(i).findViewById(R.id.tv_name);
            // The footer row has no tv_name, so it is skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private List<String> serverNames(int sex) {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = GymServer.data().optJSONArray("sparring");
        for (int i = 0; i < all.length(); i++) {
            // sex 0 keeps every post; 1 or 2 keeps only posts whose mem_sex matches.
            if (sex == 0 || all.optJSONObject(i).optInt("mem_sex") == sex) posts.add(all.optJSONObject(i));
        }
        // Newest first: a post with create_time 2000000000 sorts before every seeded post.
        posts.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
        List<String> names = new ArrayList<>();
        for (JSONObject p : posts) names.add(p.optString("mem_name"));
        return names;
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and whether it uses fromY (0) or toY (1): DOWN at fromY, then
        // MOVE and UP at toY, all at x 10 with one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1] == 0 ? fromY : toY, 0));
        }
    }

    /**
     * The cast is unchecked because the property is read as an Object; the test below sets it to
     * HttpExchange::close so requests fail, and the retry after GymServer.start() expects normal
     * answers again.
     */
    @SuppressWarnings("unchecked")
    private static void serve(HttpHandler handler) {
        ((AtomicReference<HttpHandler>) System.getProperties().get("gymserver.handler")).set(handler);
    }

    @Test
    public void findTabOpensCircleWhoseTabsSwitch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_find).performClick();
        // Waits for the find fragment to be shown, so its partner button is on screen when
        // clicked.
        TestWait.until(() -> !main.getSupportFragmentManager().findFragmentByTag("FindFragment").isHidden());
        main.findViewById(R.id.app_find_partner).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnerTrainingActivity.class.getName(), intent.getComponent().getClassName());
        // recreated (e.g. on rotation): the restored tabs are switched, none added again
        circle = Robolectric.buildActivity(PartnerTrainingActivity.class, intent).setup().recreate().get();
        // After recreation the container holds exactly 3 fragments, one per tab.
        assertEquals(3, circle.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.partner_fl_container).count());
        // Each pair is a tab button and the mem_sex it shows: the third tab shows 2, the second 1,
        // the first all (0).
        for (int[] tab : new int[][]{{R.id.partner_rb_3, 2}, {R.id.partner_rb_2, 1}, {R.id.partner_rb_1, 0}}) {
            circle.findViewById(tab[0]).performClick();
            // A tab first shows one page of at most 5 posts, so the expected list is cut to that.
            List<String> expected = serverNames(tab[1]).subList(0, Math.min(5, serverNames(tab[1]).size()));
            TestWait.until(() -> names().equals(expected));
        }
    }

    @Test
    public void postsRefreshLoadMoreUntilLastPageAndOpenPictures() throws Exception {
        openCircle();
        // Page 1 holds 5 posts.
        TestWait.until(() -> names().size() == 5);
        // Scrolling to the end asks for the next page.
        list().scrollBy(0, 100000);
        // After page 2 every server post is listed in server order, with no repeats.
        TestWait.until(() -> names().equals(serverNames(0)));
        // the last page is in: scrolling to the end asks for no further page
        list().scrollBy(0, -100000);
        list().scrollBy(0, 100000);
        // The footer reports that everything has loaded.
        assertEquals("已全部加载", ((TextView) list().findViewById(R.id.tv_more)).getText().toString());

        // The new post is the newest, so after a refresh it must come first.
        GymServer.data().getJSONArray("sparring").put(new JSONObject().put("id", "99").put("mem_name", "新来的").put("mem_sex", 2)
                .put("create_time", 2000000000L).put("pic_array", new JSONArray().put("a.png").put("b.png")));
        // The pull only refreshes at the top of the list.
        list().scrollBy(0, -100000);
        drag(shown().findViewById(R.id.swipeRefreshLayout), 10, 400);
        // A refresh starts again from page 1: 5 rows, with the new post first.
        TestWait.until(() -> names().size() == 5 && names().get(0).equals("新来的"));

        // Taps the post's second picture.
        list().getChildAt(0).findViewById(R.id.iv_img2).performClick();
        Intent intent = shadowOf(circle).getNextStartedActivity();
        assertEquals(ImageShowerActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the post's full picture list.
        assertEquals(List.of("a.png", "b.png"), intent.getSerializableExtra(ImageShowerActivity.EXTRA_IMAGES));
        Activity shower = Robolectric.buildActivity(ImageShowerActivity.class, intent).setup().get();
        // The viewer opens at index 1, the picture that was tapped.
        assertEquals(1, ((ViewPager) ((ViewGroup) shower.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void statusViewRetriesAfterFailureAndTellsOfAnEmptyTab() throws Exception {
        // Every request is closed with no answer, so the first load fails.
        serve(HttpExchange::close);
        openCircle();
        TestWait.until(() -> "加载失败，点击重试".equals(status()));
        // The retry below expects normal answers again.
        GymServer.start();
        JSONArray posts = GymServer.data().getJSONArray("sparring");
        // Removes every mem_sex 2 post, walking from the end so that each removal leaves the
        // indexes still to visit unchanged.
        for (int i = posts.length() - 1; i >= 0; i--) if (posts.getJSONObject(i).getInt("mem_sex") == 2) posts.remove(i);
        // Tapping the failure view retries the load.
        shown().findViewById(R.id.ms903).performClick();
        // The status view hides and all posts are shown.
        TestWait.until(() -> status() == null && names().equals(serverNames(0)));
        circle.findViewById(R.id.partner_rb_3).performClick();
        // Runs the main looper's pending work so that the tab switch is done before shown() is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        shown().findViewById(R.id.ms903).performClick();
        // The tab with no posts shows its empty message.
        TestWait.until(() -> "还没有教练哟".equals(status()));
    }

    private AlertDialog reserve(String mobile) throws Exception {
        // Reserves the first post on the list.
        list().getChildAt(0).findViewById(R.id.btn_reservation).performClick();
        // The mobile below is padded with spaces; a successful save with the plain number shows
        // the form trims it.
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.et_mobile)).setText(" " + mobile + " ");
        ((TextView) form.findViewById(R.id.et_content)).setText("周六上午");
        form.findViewById(R.id.btn_submit).performClick();
        // Waits until the form has closed and a new alert, not the form, is the latest dialog.
        TestWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != form && !form.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void reservationShowsSuccessOrTheServersMsg() throws Exception {
        openCircle();
        TestWait.until(() -> names().size() == 5);
        JSONObject post = GymServer.data().getJSONArray("sparring").getJSONObject(0);
        int before = post.getInt("reservation");
        // A 7-digit number is refused with a message in the result dialog.
        assertEquals("请输入正确的手机号", shadowOf(reserve("1380000")).getMessage().toString());
        // The refused reservation was not stored.
        assertEquals(0, GymServer.data().getJSONArray("reserves").length());

        assertEquals("预约成功", shadowOf(reserve("13900000000")).getMessage().toString());
        JSONObject saved = GymServer.data().getJSONArray("reserves").getJSONObject(0);
        assertEquals(post.getString("id"), saved.getString("sparring_id"));
        assertEquals("13900000000", saved.getString("mobile"));
        assertEquals("周六上午", saved.getString("message"));
        // A stored reservation also raises the post's reservation count by one.
        assertEquals(before + 1, post.getInt("reservation"));
    }

    /** Waits until the token spinner and the three upload dialogs shown since n dialogs are closed. */
    private static List<Dialog> uploaded(int n) throws Exception {
        // Reads the shown-dialog list once; the condition below checks its size on each try, as it
        // grows while dialogs are shown.
        List<Dialog> d = ShadowDialog.getShownDialogs();
        // Expects 4 new dialogs: the token spinner at index n, then three upload dialogs, all
        // closed. With n = 7 it waits for 11 and returns indexes 8 to 10.
        TestWait.until(() -> d.size() == n + 4 && d.stream().skip(n).noneMatch(Dialog::isShowing));
        return d.subList(n + 1, n + 4);
    }

    /** The upload keys are made in JoinSparringActivity on a clock that stands still, as it does for uploads started in one millisecond. */
    @Test
    @Config(instrumentedPackages = "com.tellatra.fitness.activity.JoinSparringActivity")
    public void applicationUploadsCertificatesSubmitsAndReloadsCircleFromPageOne() throws Exception {
        // Writes three PNGs of widths 8, 9 and 10, so each file's bytes differ and each served
        // upload can be matched to one file.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        List<byte[]> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = new File(pictures, i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(Files.readAllBytes(f.toPath()));
        }
        openCircle();
        TestWait.until(() -> names().size() == 5);
        list().scrollBy(0, 100000);
        // The list holds both pages before applying, so the reload at the end can be checked
        // against it.
        TestWait.until(() -> names().equals(serverNames(0))); // page 2 is in
        circle.findViewById(R.id.header_right0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.numberPicker)).setValue(1);
        sheet.findViewById(R.id.tv_save).performClick();
        Intent intent = shadowOf(circle).getNextStartedActivity();
        Activity join = Robolectric.buildActivity(JoinSparringActivity.class, intent).setup().get();
        assertEquals("欢迎加入女神陪练团队", ((TextView) join.findViewById(R.id.tv_title)).getText().toString());
        int[] fields = {R.id.et_nick_name, R.id.et_name, R.id.et_mobile, R.id.et_card};
        String[] values = {"小美", "王美丽", "13911112222", "110101199001011234"};
        // Fills nickname, real name, mobile and ID card in that order.
        for (int i = 0; i < 4; i++) ((TextView) join.findViewById(fields[i])).setText(values[i]);

        // a token the upload service no longer takes (its key changed once it was handed out): no picture is kept
        int n = ShadowDialog.getShownDialogs().size();
        // Picking a certificate first fetches an upload token behind a spinner.
        join.findViewById(R.id.iv_img1).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Runs the main looper one task at a time until the spinner closes, so the token is handed
        // out before the key changes.
        while (wait.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        JSONObject keys = GymServer.data().getJSONObject("upload");
        String sk = keys.getString("sk");
        // The key is changed after the token was given, so the uploads using it are refused.
        keys.put("sk", "changed");
        uploaded(n);
        // The failed uploads end in a failure toast.
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        // Restores the key so that the later uploads succeed.
        keys.put("sk", sk);
        join.findViewById(R.id.header_right0).performClick();
        // With no certificate kept, submitting is refused.
        TestWait.until(() -> "请上传资质证书".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(join.isFinishing());

        // a second pick replaces the first
        n = ShadowDialog.getShownDialogs().size();
        join.findViewById(R.id.iv_img1).performClick();
        // The first pick's uploads finish first.
        uploaded(n);
        n = ShadowDialog.getShownDialogs().size();
        join.findViewById(R.id.iv_img1).performClick();
        // The second pick's three uploads each reach 100.
        for (Dialog d : uploaded(n)) assertEquals(100, ((ProgressDialog) d).getProgress());
        // A post for the new coach, newest of all, which the reload must show first.
        GymServer.data().getJSONArray("sparring").put(new JSONObject().put("id", "99").put("mem_name", "小美").put("mem_sex", 2)
                .put("create_time", 2000000000L));
        join.findViewById(R.id.header_right0).performClick();
        // A complete application finishes the screen.
        TestWait.until(join::isFinishing);
        JSONObject applied = GymServer.data().getJSONArray("applications").getJSONObject(0);
        assertEquals("王美丽", applied.getString("real_name"));
        // The stored record has the sex for the screen chosen with the picker.
        assertEquals(2, applied.getInt("mem_sex"));
        JSONArray urls = applied.getJSONArray("certificate");
        // Three certificate URLs, from the second pick only.
        assertEquals(3, urls.length());
        for (int i = 0; i < 3; i++) {
            try (InputStream in = new URL(urls.getString(i)).openStream()) {
                byte[] served = in.readAllBytes();
                // Each URL serves one written file; removeIf drops the match, so the same file
                // cannot match twice.
                assertTrue(files.removeIf(b -> Arrays.equals(b, served)));
            }
        }
        // reloaded from page 1: the new post first, each post once
        TestWait.until(() -> names().equals(serverNames(0)));
    }
}
