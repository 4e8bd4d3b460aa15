/*
 * Robolectric tests drive the training record tab on the main screen, the add-by-category and
 * search screens hosted by ContainerActivity, the picture viewer and sharing, all against data
 * served by GymServer. Each test asserts on screen text and also on the server's JSON, which some
 * tests edit to set up a case. Activities are opened through open(), which keeps every controller
 * so close() can tear them down newest first after each test. openTab() must run before the tab
 * helpers rows(), radar() and pick(), since it sets the main, tab and list fields they read.
 * Touches, pulls, dialog confirms and IME searches are built by hand, so each flow runs through
 * the app's own listeners.
 */
package com.tellatra.fitness.record;

import a.b.c.TestWait;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.ImageShowerActivity;
import com.tellatra.fitness.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gymserver.GymServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training record tab: a day's record, deleting and adding records (by category or search), the day's pictures, share. */
@RunWith(RobolectricTestRunner.class)
public class TrainingRecordTest {

    /**
     * The application context, used to build ContainerActivity intents for screens the tests open
     * directly rather than through a click.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in opening order; tests that finish a screen early remove it here first, so
     * close() never destroys it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Activity main;
    private View tab;
    private RecyclerView list;

    @Before
    public void logIn() throws Exception {
        Member.logIn();
    }

    @After
    public void close() {
        // Walking from the end keeps the indexes valid while removing and ends child screens
        // before the screens that started them; each controller was resumed by setup(), so it is
        // paused and stopped before destroy.
        for (int i = opened.size() - 1; i >= 0; i--) opened.remove(i).pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and makes it visible, so its
        // views are laid out and can be found and touched straight away.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    private Activity screen(Intent intent) {
        // Every screen other than the main one is a ContainerActivity; which page it shows comes
        // from the intent's extras.
        return open(ContainerActivity.class, intent).get();
    }

    /** The main screen on the record tab, today's record loaded. */
    private void openTab() throws Exception {
        main = open(MainActivity.class, null).get();
        ((RadioButton) main.findViewById(R.id.radioGroup).findViewById(R.id.rb_1)).setChecked(true);
        tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("TabFragment_1").getView();
        list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        // Child 0 of the record list is not a record (rows() skips it), so more than one child
        // means at least one record row is bound.
        TestWait.until(() -> list.getChildCount() > 1);
    }

    /** The next screen started from the activity (requests with no component or action skipped). */
    private static Intent next(Activity activity) {
        // Drains the queue of started intents in order; an intent with neither a component nor an
        // action is passed over, so the first real screen or send request is returned, or null
        // once the queue is empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null || i.getAction() != null) return i;
        }
        return null;
    }

    private List<String> rows() {
        List<String> l = new ArrayList<>();
        // Starts at 1 to skip the list's first child; each row becomes "name count value", as in
        // "杠铃卧推 4 60千克".
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            l.add(text(row, R.id.txt_name) + " " + text(row, R.id.txt_time) + " " + text(row, R.id.txt_value));
        }
        return l;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        // A dialog's views are searched through its window's decor view.
        return text(d.getWindow().getDecorView(), id);
    }

    private List<Float> radar() {
        List<Float> l = new ArrayList<>();
        // Reads the y values of the first data set in x order, one per action type; the tests
        // expect six values lined up with the server's action_types.
        for (Entry e : ((RadarChart) tab.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getYVals()) l.add(e.getVal());
        return l;
    }

    private static void touch(RecyclerView rv, int position, boolean hold) {
        View row = rv.getChildAt(position);
        // The touch point sits one pixel inside the row's top-left corner, so the list routes it
        // to that child.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper a second between DOWN and UP lets the long-press timer fire,
        // so hold=true gives a long press and hold=false a plain tap.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pulls down the SwipeRefreshLayout around v. */
    private static void pull(View v) {
        while (!(v instanceof SwipeRefreshLayout)) v = (View) v.getParent();
        long t = SystemClock.uptimeMillis();
        // DOWN at y=1, MOVE to y=500 and UP at y=500 make a 499-pixel downward drag at x=1, all
        // stamped with the same time; the tests rely on this to start a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 1, e[1], 0));
        }
    }

    private static void confirm() {
        // Clicks the positive button of whichever dialog was shown last, so callers must confirm
        // before any other dialog appears.
        ShadowDialog.getLatestDialog().findViewById(a.b.c.R.id.abc_positive).performClick();
    }

    /** Fills the record dialog and confirms it; answers the unit it showed. */
    private static String record(String count, String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_count)).setText(count);
        ((TextView) d.findViewById(R.id.edit_times)).setText(value);
        // The unit is read before confirming, while the dialog is still showing its views.
        String unit = text(d, R.id.txt_unit);
        confirm();
        return unit;
    }

    private static void toast(String text) throws Exception {
        // ShadowToast only reports the latest toast, so this waits until that one carries the
        // expected text.
        TestWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Local midnight of today moved by offset days; for example, day(-1) is yesterday at
     * 00:00:00.000, and add() carries over month and year ends.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** Picks a day in the DatePicker and waits for it to load. */
    private void pick(Calendar c) throws Exception {
        tab.findViewById(R.id.txt_date).performClick();
        // Matches the picker's month header: a four-digit year, 年, a two-digit month, 月.
        String month = String.format("%tY年%<tm月", c);
        // Plain string comparison works here because the year is fixed width and the month
        // zero-padded; a shown month that sorts later than the wanted one steps left, an earlier
        // one steps right, until they match.
        for (String shown; !(shown = text(tab, R.id.tv_month)).equals(month); ) {
            tab.findViewById(shown.compareTo(month) > 0 ? R.id.iv_month_left : R.id.iv_month_right).performClick();
        }
        // The month grid has 42 buttons, rb_0 to rb_41 (six weeks of seven days); a button is
        // taken only if it is enabled and shows the wanted day number.
        for (int i = 0; i < 42; i++) {
            RadioButton rb = (RadioButton) tab.findViewById(main.getResources().getIdentifier("rb_" + i, "id", main.getPackageName()));
            if (rb.isEnabled() && rb.getText().toString().equals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))) {
                rb.performClick();
                // The state view's third child holds its status text.
                TextView state = (TextView) ((ViewGroup) tab.findViewById(R.id.ms903)).getChildAt(2);
                // Done when the state view is hidden (records came back) or its text no longer
                // starts with the loading prefix, such as when the empty message replaced it.
                TestWait.until(() -> !((View) state.getParent()).isShown() || !state.getText().toString().startsWith("加载"));
                return;
            }
        }
        // Reached when no enabled button in the target month shows that day.
        throw new AssertionError("no day " + c.getTime());
    }

    private static void search(Activity screen, String key) {
        TextView et = (TextView) screen.findViewById(R.id.search_et_key);
        et.setText(key);
        // Sends the search IME action directly, as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void dayShowsRecordsNotePicturesAndRadarOrTheEmptyState() throws Exception {
        openTab();
        assertEquals("今天", text(tab, R.id.txt_date));
        assertEquals(List.of("杠铃卧推 4 60千克", "杠铃深蹲 5 80千克", "跑步 1 5千米"), rows());
        assertEquals("今天练了胸和腿，状态不错", text(tab, R.id.tv_content));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_img2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.iv_img3).getVisibility());
        // One value per action type: this day's records give 4, 5 and 1 in the first, fifth and
        // sixth slots, and the type names are then checked slot by slot against action_types.
        assertEquals(List.of(4f, 0f, 0f, 0f, 5f, 1f), radar());
        JSONArray types = GymServer.data().getJSONArray("action_types");
        for (int i = 0; i < 6; i++) {
            assertEquals(types.getJSONObject(i).getString("type_name"), ((RadarChart) tab.findViewById(R.id.chart)).getData().getXVals().get(i));
        }

        pick(day(-1));
        // A day other than today is labelled as yyyy-MM-dd (%tF) instead of the today text.
        assertEquals(String.format("%tF", day(-1)), text(tab, R.id.txt_date));
        assertEquals(List.of("引体向上 3 10个", "动感单车 1 30分钟"), rows());
        assertEquals(List.of(0f, 3f, 0f, 0f, 0f, 1f), radar());
        assertEquals("", text(tab, R.id.tv_content));
        assertEquals(View.GONE, tab.findViewById(R.id.iv_img1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_time).getVisibility());

        View stateView = tab.findViewById(R.id.ms903);
        // Picks two days back, or two days ahead on the 1st or 2nd, so the target stays in the
        // current month; for example, on the 2nd it picks the 4th.
        pick(day(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 2 ? -2 : 2));
        assertTrue(stateView.isShown());
        // With no records the state view shows its empty text in child 2, and the list and radar
        // are emptied too.
        assertEquals("暂无运动记录哟", ((TextView) ((ViewGroup) stateView).getChildAt(2)).getText().toString());
        assertEquals(List.of(), rows());
        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 0f), radar());

        pick(day(0));
        assertEquals("今天", text(tab, R.id.txt_date));
        // Going back to today hides the state view again.
        assertEquals(View.GONE, stateView.getVisibility());
    }

    @Test
    public void longPressOnARecordDeletesItAfterConfirm() throws Exception {
        openTab();
        // The latest dialog is kept so the test can show that long-pressing position 0 opens no
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        touch(list, 0, true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Position 2 is the second record, the one with data_id 2 on the server.
        touch(list, 2, true);
        assertEquals("是否删除此数据？", text(ShadowDialog.getLatestDialog(), a.b.c.R.id.abc_msg));
        confirm();
        toast("删除成功");
        TestWait.until(() -> rows().size() == 2);
        assertEquals(List.of("杠铃卧推 4 60千克", "跑步 1 5千米"), rows());
        // find() gives null once no record carries data_id 2, so the record is gone on the server
        // too.
        assertEquals(null, find("records", "data_id", "2"));
    }

    @Test
    public void deleteConfirmedAfterAPullRemovesThePressedRecord() throws Exception {
        openTab();
        // The delete confirmation for row 2 stays open while the list changes underneath it.
        touch(list, 2, true);
        // Moving record 1 to yesterday on the server makes the refreshed day show two rows, so the
        // pressed record moves to another position.
        find("records", "data_id", "1").put("fitness_time", day(-1).getTimeInMillis() / 1000);
        pull(list);
        TestWait.until(() -> rows().size() == 2);
        // Confirming now must still delete data_id 2, the record that was pressed, and not the
        // record now at position 2.
        confirm();
        toast("删除成功");
        TestWait.until(() -> rows().size() == 1);
        assertEquals(null, find("records", "data_id", "2"));
    }

    @Test
    public void picturesShowAgainAfterADayWhoseNoteHasNone() throws Exception {
        // A note for yesterday with no pic_array, so that day shows no picture row.
        GymServer.data().getJSONArray("notes").put(new JSONObject().put("member", "1").put("create_time", day(-1).getTimeInMillis() / 1000));
        openTab();
        pick(day(-1));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_pic).getVisibility());
        pick(day(0));
        // The picture row comes back for today, whose note has pictures.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_pic).getVisibility());
    }

    @Test
    public void pullWithNoExercisesLeftLeavesNoRows() throws Exception {
        // Opens the exercise list for type "6" directly, with no date extra.
        Activity add = screen(ContainerActivity.newIntent(app, ContainerActivity.FRAG_COURSE_ADD).putExtra(ContainerActivity.ARG_ID, "6"));
        RecyclerView actions = (RecyclerView) add.findViewById(R.id.recyclerView);
        TestWait.until(() -> actions.getChildCount() == 3);
        // Emptying the server's exercises makes the pull-refresh return nothing.
        GymServer.data().put("exercises", new JSONArray());
        pull(actions);
        TestWait.until(() -> add.findViewById(a.b.c.R.id.abc_empty).isShown());
        // The old rows must be cleared, not kept, when the reload is empty.
        assertEquals(0, actions.getChildCount());
    }

    private static JSONObject find(String name, String key, String value) throws Exception {
        JSONArray a = GymServer.data().getJSONArray(name);
        // optString turns a missing key into an empty string, so records without the key never
        // match; the object returned is the one held by the server's array, so put() on it changes
        // the served data.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    @Test
    public void addsARecordByCategoryAndTheDayReloadsWithIt() throws Exception {
        openTab();
        tab.findViewById(R.id.fab).performClick();
        // Item 1 of the add menu is the add-by-category choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = next(main);
        assertEquals(ContainerActivity.FRAG_COURSE_SORT, intent.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        // The date extra is local midnight of the shown day, in milliseconds.
        assertEquals(day(0).getTimeInMillis(), intent.getLongExtra(ContainerActivity.ARG_DATE, 0));
        ActivityController<ContainerActivity> sort = open(ContainerActivity.class, intent);
        RecyclerView types = (RecyclerView) sort.get().findViewById(R.id.recyclerView);
        TestWait.until(() -> types.getChildCount() == 7);
        // A tap on position 5 of the type list must ask for the exercises of type "5".
        touch(types, 5, false);
        intent = next(sort.get());
        assertEquals(ContainerActivity.FRAG_COURSE_ADD, intent.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        assertEquals("5", intent.getStringExtra(ContainerActivity.ARG_ID));
        RecyclerView actions = (RecyclerView) screen(intent).findViewById(R.id.recyclerView);
        TestWait.until(() -> actions.getChildCount() == 2);
        assertEquals("箭步蹲", text(actions.getChildAt(1), R.id.txt_course));
        touch(actions, 1, false);
        // The dialog shows the exercise's unit; count 3 and value 12 later give the row "箭步蹲 3
        // 12个".
        assertEquals("个", record("3", "12"));
        toast("记录成功");
        // The category screen counts records added since it opened.
        assertEquals("+1", text(sort.get().getWindow().getDecorView(), R.id.txt_count));
        // Taken out of opened before being destroyed, so close() does not end it again; returning
        // to the tab makes the day reload with four rows.
        opened.remove(sort);
        sort.pause().stop().destroy();
        TestWait.until(() -> rows().size() == 4);
        // The new record is listed first.
        assertEquals("箭步蹲 3 12个", rows().get(0));
    }

    @Test
    public void recordDialogChecksBothFieldsAndShowsTheUnitOfTheExercise() throws Exception {
        RecyclerView actions = (RecyclerView) screen(ContainerActivity.newIntent(app, ContainerActivity.FRAG_COURSE_ADD)
                .putExtra(ContainerActivity.ARG_ID, "6").putExtra(ContainerActivity.ARG_DATE, day(0).getTimeInMillis()))
                .findViewById(R.id.recyclerView);
        TestWait.until(() -> actions.getChildCount() == 3);
        // The record total before; none of the invalid entries may add one.
        int records = GymServer.data().getJSONArray("records").length();
        List<String> units = new ArrayList<>();
        // Empty count, empty value, then both empty: the third case shows the count message, so
        // the count is checked first.
        String[][] inputs = {{"", "5"}, {"1", ""}, {"", ""}};
        for (int i = 0; i < 3; i++) {
            touch(actions, i, false);
            units.add(record(inputs[i][0], inputs[i][1]) + " " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("千米 请输入次数", "分钟 请输入单位", "千卡 请输入次数"), units);
        assertEquals(records, GymServer.data().getJSONArray("records").length());
    }

    @Test
    public void searchFindsExercisesByKeywordAndRecordsAResult() throws Exception {
        Activity sort = screen(ContainerActivity.newIntent(app, ContainerActivity.FRAG_COURSE_SORT)
                .putExtra(ContainerActivity.ARG_DATE, day(-1).getTimeInMillis()));
        RecyclerView types = (RecyclerView) sort.findViewById(R.id.recyclerView);
        TestWait.until(() -> types.getChildCount() == 7);
        // The first child of the type list opens the search screen.
        types.getChildAt(0).performClick();
        Intent intent = next(sort);
        assertEquals(ContainerActivity.FRAG_SEARCH, intent.getIntExtra(ContainerActivity.EXTRA_FRAG, 0));
        Activity search = screen(intent);
        ViewGroup results = (ViewGroup) search.findViewById(R.id.search_ll_container);
        search(search, "杠铃");
        // The result area starts with the history list; a search swaps its first child for the
        // results list.
        TestWait.until(() -> results.getChildAt(0).getId() != R.id.listView);
        ListView found = (ListView) results.getChildAt(0);
        assertEquals(3, found.getCount());
        // Position 2 is the third result, the squat.
        found.performItemClick(null, 2, 0);
        assertEquals("杠铃深蹲", text(ShadowDialog.getLatestDialog(), R.id.txt_name));
        assertEquals("千克", record("4", "70"));
        toast("记录成功");
        assertEquals("+1", text(sort.getWindow().getDecorView(), R.id.txt_count));
        JSONArray recs = GymServer.data().getJSONArray("records");
        JSONObject last = recs.getJSONObject(recs.length() - 1);
        // The stored record holds the exercise id, the count as time_value, the value as
        // data_value, and the day in seconds, not milliseconds.
        assertEquals("9 4 70 " + day(-1).getTimeInMillis() / 1000, last.getString("action_id") + " " + last.getString("time_value")
                + " " + last.getString("data_value") + " " + last.getLong("fitness_time"));

        // A keyword with no hits only shows a toast and leaves the previous results in place.
        search(search, "瑜伽");
        toast(search.getString(R.string.discover_search_no_data));
        assertEquals(3, found.getCount());
    }

    @Test
    public void searchHistoryKeepsNewestFirstOnceEachAndClearsAfterConfirm() throws Exception {
        Intent intent = ContainerActivity.newIntent(app, ContainerActivity.FRAG_SEARCH).putExtra(ContainerActivity.ARG_DATE, day(0).getTimeInMillis());
        Activity first = screen(intent);
        // 杠铃 is searched twice and 跑步 once.
        for (String key : new String[]{"杠铃", "跑步", "杠铃"}) search(first, key);
        // A second screen reads the saved history; getPreferences is keyed by activity class, so
        // both screens share it.
        ListView history = (ListView) screen(intent).findViewById(R.id.listView);
        List<String> keys = new ArrayList<>();
        // The last item is left out because it is the clear entry; each other item is a map
        // holding a keyword and its search count.
        for (int i = 0; i < history.getCount() - 1; i++) keys.add(((Map<?, ?>) history.getItemAtPosition(i)).get("key_keywords") + "×" + ((Map<?, ?>) history.getItemAtPosition(i)).get("key_times"));
        assertEquals(List.of("杠铃×2", "跑步×1"), keys);
        // Position 2 follows the two keywords, so it is the clear entry.
        history.performItemClick(null, 2, 0);
        assertEquals("是否确认清除历史记录？", text(ShadowDialog.getLatestDialog(), a.b.c.R.id.abc_msg));
        confirm();
        assertEquals(1, history.getCount());
        // The history is kept in preferences as JSON array text, emptied to [] on clearing.
        assertEquals("[]", first.getPreferences(Context.MODE_PRIVATE).getString("spf_history_arr", null));
    }

    @Test
    public void thumbnailOpensThePictureViewerAtThatPicture() throws Exception {
        openTab();
        // iv_img2 shows the note's second picture.
        tab.findViewById(R.id.iv_img2).performClick();
        Intent intent = next(main);
        assertEquals(ImageShowerActivity.class.getName(), intent.getComponent().getClassName());
        JSONArray pics = find("notes", "member", "1").getJSONArray("pic_array");
        // The viewer gets every picture of the note, in order, not just the one tapped.
        assertEquals(List.of(pics.getString(0), pics.getString(1)), intent.getSerializableExtra(ImageShowerActivity.EXTRA_IMAGES));
        ViewGroup content = (ViewGroup) open(ImageShowerActivity.class, intent).get().findViewById(android.R.id.content);
        // The pager opens at index 1, the picture that was tapped.
        assertEquals(1, ((ViewPager) content.getChildAt(0)).getCurrentItem());
    }

    @Test
    public void shareCarriesTheShownDaysLink() throws Exception {
        openTab();
        pick(day(-1));
        tab.findViewById(R.id.header_right0).performClick();
        // Item 0 of the share menu sends text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = next(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link carries the member id and the shown day's midnight in seconds.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share_record.jsp?userid=1&record_date=" + day(-1).getTimeInMillis() / 1000));
    }
}
