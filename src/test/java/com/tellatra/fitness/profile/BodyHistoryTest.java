/*
 * Robolectric tests of three history screens: body measurements and fitness tests shown as grids
 * with one column per test and one row per item, and posture records spread over four child tabs
 * of photos, videos, and back and side findings. Each screen is opened with Screens.open, and
 * Screens.destroyAll runs after every test. Helpers turn a grid's adapter into a string, check
 * that a row label lines up with the row's cells, delete a column by long press, and detach then
 * re-attach the screen's fragment to rebuild its view. Tests edit GymServer.data() before opening
 * a screen to remove items, blank media or add records.
 */
package com.tellatra.fitness.profile;

import a.b.c.TestWait;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.activity.WebpageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static com.tellatra.fitness.profile.Screens.*;
import static com.tellatra.fitness.activity.ContainerActivity.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The history screens behind "see more": body tests (113), fitness tests (115) and posture records (112). */
@RunWith(RobolectricTestRunner.class)
public class BodyHistoryTest {

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    @After
    public void close() {
        // Runs after every test, including failed ones.
        Screens.destroyAll();
    }

    /** Cell texts of a grid, row by row, columns split by "," and rows by "|". */
    private static String cells(GridView grid) {
        // Each item is a HashMap whose KEY_VALUE entry is the cell text; a missing entry prints as
        // "null".
        ListAdapter a = grid.getAdapter();
        String s = "";
        for (int i = 0; i < a.getCount(); i++) {
            // After item i comes "|" when i + 1 is a multiple of the column count, otherwise ",";
            // with 3 columns, items 28, 29, 30, 175 give "28,29,30|175,".
            s += ((HashMap<?, ?>) a.getItem(i)).get("KEY_VALUE") + ((i + 1) % grid.getNumColumns() == 0 ? "|" : ",");
        }
        return s;
    }

    private static String texts(ViewGroup parent) {
        String s = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Every child must be a TextView; each text is followed by one space, the last one
            // included.
            s += ((TextView) parent.getChildAt(i)).getText() + " ";
        }
        return s;
    }

    /** The row's label and the row's first value stand at the same height on the screen. */
    private static void assertLinesUp(FragmentActivity activity, GridView grid, int row) {
        // Runs the main looper for 100 ms so that pending layout passes give the views their
        // positions.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int[] label = new int[2];
        int[] value = new int[2];
        ((ViewGroup) activity.findViewById(R.id.ll_add_item)).getChildAt(row).getLocationOnScreen(label);
        // The grid fills row by row, so the first cell of a row is at row times the column count.
        grid.getChildAt(row * grid.getNumColumns()).getLocationOnScreen(value);
        // Only index 1, the y coordinate, is compared.
        assertEquals(label[1], value[1]);
    }

    /** Long-presses a cell of the grid and confirms the delete. */
    private static void delete(GridView grid, int cell) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A long press on any cell is expected to offer deleting that cell's test, and the
        // positive button confirms it.
        grid.getChildAt(cell).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Destroys and re-creates the view of the screen's fragment, as a return to it from the back stack does. */
    private static Fragment recreateView(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.container);
        // Each commit is run at once, so the detach destroys the view before the attach builds a
        // new one; detach keeps the fragment instance, so the same object is returned.
        fm.beginTransaction().detach(screen).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(screen).commit();
        fm.executePendingTransactions();
        return screen;
    }

    @Test
    public void measurementsGridReportAndDeleteLeavesTheGrid() throws Exception {
        FragmentActivity activity = open(FRAG_MEASUREMENTS);
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        final ViewGroup dates = (ViewGroup) activity.findViewById(R.id.ll_add_time);
        // Three date columns appear once the tests have loaded.
        TestWait.until(() -> dates.getChildCount() == 3);
        String all = cells(grid);
        // 42 cells are 14 rows of 3 columns, matching the 14 labels counted at the end.
        assertEquals(42, grid.getAdapter().getCount());
        // The first 36 characters are exactly the first three rows: 9 + 12 + 15.
        assertEquals("28,29,30|175,175,175|20.9,21.6,22.5|", all.substring(0, 36));
        // The last 9 characters are the final row.
        assertEquals("82,79,76|", all.substring(all.length() - 9));
        assertLinesUp(activity, grid, 9); // 体重(kg)

        activity.findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report link carries id 3; the tice_id values left after the middle delete below are
        // 1 and 3.
        assertEquals(WebpageView.class.getName() + " http://www.fitness-app.example/user/analyseReport.html?id=3",
                report.getComponent().getClassName() + " " + report.getStringExtra(WebpageView.EXTRA_URL));

        delete(grid, 4); // the middle test, second row
        TestWait.until(() -> dates.getChildCount() == 2);
        assertEquals("28,30|175,175|20.9,22.5|", cells(grid).substring(0, 24));
        // The middle entry is gone from the server's tice array, leaving ids 1 and 3 in order,
        // joined here to "13".
        JSONArray tests = GymServer.data().getJSONArray("tice");
        assertEquals("13", tests.getJSONObject(0).getString("tice_id") + tests.getJSONObject(1).getString("tice_id"));
        // Each delete of cell 0 removes the column that is first at that moment, one at a time.
        delete(grid, 0);
        TestWait.until(() -> dates.getChildCount() == 1);
        delete(grid, 0);
        TestWait.until(() -> dates.getChildCount() == 0 && grid.getAdapter().getCount() == 0);
        activity.findViewById(R.id.tv_report).performClick();
        // With no tests left, the report button only shows a toast.
        assertEquals("没有体测数据", ShadowToast.getTextOfLatestToast());
        recreateView(activity);
        // The rebuilt view with no data still has 14 labels, the same row count the 42-cell grid
        // had.
        assertEquals(14, ((ViewGroup) activity.findViewById(R.id.ll_add_item)).getChildCount());
    }

    @Test
    public void physicalGridHasItemRowsDateColumnsAndSummary() throws Exception {
        FragmentActivity activity = open(FRAG_PHYSICAL);
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // 18 cells are 6 item rows of 3 dates.
        TestWait.until(() -> grid.getAdapter().getCount() == 18);
        assertEquals("背力 台阶测试 俯卧撑 肺活量 坐位体前屈 总建议 ", texts((ViewGroup) activity.findViewById(R.id.ll_add_item)));
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_add_time)).getChildCount());
        assertEquals("125kg,110kg,95kg|62次,58次,52次|30次,26次,20次|3900ml,3700ml,3400ml|4cm,8cm,6cm|"
                + "坐位体前屈偏低,各项达标,背力偏低，俯卧撑偏低，肺活量偏低|", cells(grid));
        assertLinesUp(activity, grid, 5); // 总建议

        // Index 2 shows in the first column, so that column's cell turns empty and its summary
        // changes.
        GymServer.data().getJSONArray("tineng").getJSONObject(2).remove("zwt"); // the latest test lacks an item
        // A fresh screen is opened so the edited data is loaded from the start.
        final GridView again = (GridView) open(FRAG_PHYSICAL).findViewById(R.id.gridView);
        TestWait.until(() -> again.getAdapter().getCount() == 18);
        assertEquals("125kg,110kg,95kg|62次,58次,52次|30次,26次,20次|3900ml,3700ml,3400ml|,8cm,6cm|"
                + "各项达标,各项达标,背力偏低，俯卧撑偏低，肺活量偏低|", cells(again));
    }

    private static View tab(FragmentActivity activity, int radio, String tag) {
        // Clicks a posture radio button, runs the looper so the child switch happens, then returns
        // the view of the child fragment found by tag; a wrong tag throws NullPointerException.
        activity.findViewById(radio).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Fragment posture = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return posture.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tap(final View tab, final int position) throws Exception {
        final GridView grid = (GridView) tab.findViewById(R.id.gridView);
        // Waits until the adapter has an item at position, then runs layout so the child at that
        // index exists before it is clicked.
        TestWait.until(() -> grid.getAdapter().getCount() > position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Joins the latest dialog's title and message with a colon.
        return ((TextView) d.findViewById(R.id.abc_title)).getText() + ":" + ((TextView) d.findViewById(R.id.abc_msg)).getText();
    }

    @Test
    public void postureTabsOpenPhotosVideosAndFindings() throws Exception {
        FragmentActivity activity = open(FRAG_POSTURE);
        // The expected media paths share the base of the version URL, with app.apk removed.
        String files = GymServer.data().getJSONObject("version").getString("url").replace("app.apk", "");
        // photos: 4 views (rows) x 2 records (newest first); the second row's older photo
        tap(tab(activity, R.id.rb_0, "PosturePhotoFragment1"), 3);
        // Cell 3 of a two-column grid is row 1, column 1; the viewer gets that row's two photos
        // and starts at position 1.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("[" + files + "titai2_2.png, " + files + "titai1_2.png]", shown.getStringArrayListExtra("extra_images").toString());
        assertEquals(1, shown.getIntExtra("extra_pos", -1));

        tap(tab(activity, R.id.rb_1, "PostureActionFragment2"), 2);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(files + "titai2_tv2.mp4", video.getDataString());

        // A finding cell opens a dialog with the body part as the title and the finding and advice
        // as the message.
        tap(tab(activity, R.id.rb_2, "PostureBackFragment3"), 4);
        assertEquals("肩部:高低肩\n加强肩部稳定性训练，避免单肩背包", dialog());
        tap(tab(activity, R.id.rb_3, "PostureSideFragment4"), 1);
        assertEquals("头部:头前伸\n做收下巴练习，加强颈深屈肌", dialog());
    }

    /** 31 records (a page holds 30); the latest lacks its back photo and its first video. Tabs re-created before loading. */
    @Test
    public void postureTabsFollowThePageWithGapsAfterTheViewIsRecreated() throws Exception {
        JSONArray records = GymServer.data().getJSONArray("titai");
        for (int i = 0; i < 29; i++) {
            // Copies of record 0 with increasing tice_time values bring the total to 31, two
            // seeded plus 29, one more than a page holds.
            records.put(new JSONObject(records.getJSONObject(0).toString()).put("tice_time", 1700000000 + i));
        }
        // Setting entries to JSONObject.NULL keeps the array length, so the photos and videos
        // after them keep their indexes.
        records.getJSONObject(1).getJSONArray("pics").put(1, JSONObject.NULL);
        records.getJSONObject(1).getJSONArray("tvs").put(0, JSONObject.NULL);
        FragmentActivity activity = open(FRAG_POSTURE);
        // The fragment's view is rebuilt right after opening, before the tabs load, so the loaded
        // data must reach the tabs in the new view.
        View posture = recreateView(activity).getView();
        String files = GymServer.data().getJSONObject("version").getString("url").replace("app.apk", "");
        View photos = tab(activity, R.id.rb_0, "PosturePhotoFragment1");
        // Four child tabs, not eight, show that re-attaching did not add the tabs again.
        assertEquals(4, ((ViewGroup) posture.findViewById(R.id.container)).getChildCount());
        tap(photos, 90); // the latest record's right side
        ArrayList<String> row = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("extra_images");
        // With 30 columns, one per record on the first page, cell 90 is row 3, column 0, and the
        // viewer gets all 30 photos of that row.
        assertEquals(30 + " " + files + "titai2_4.png", row.size() + " " + row.get(0));
        // Cell 30 is row 1, column 0, the latest record's blanked back photo, which the adapter
        // holds as an empty string.
        assertEquals("", ((GridView) photos.findViewById(R.id.gridView)).getAdapter().getItem(30));

        // Cell 1 is row 0, column 1, a record other than the latest, so its first video is still
        // there.
        tap(tab(activity, R.id.rb_1, "PostureActionFragment2"), 1);
        assertEquals(files + "titai1_tv1.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
        // With 30 columns, cell 60 is row 2, column 0.
        tap(tab(activity, R.id.rb_2, "PostureBackFragment3"), 60);
        assertEquals("肩部:高低肩\n加强肩部稳定性训练，避免单肩背包", dialog());
        // Cell 150 is row 5, column 0.
        tap(tab(activity, R.id.rb_3, "PostureSideFragment4"), 150);
        assertEquals("胸部肌肉是否过紧:紧张\n多做拉伸放松", dialog());
    }
}
