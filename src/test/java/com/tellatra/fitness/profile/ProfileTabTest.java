/*
 * Tests MainActivity's profile tab against GymServer data: the header, body-test summary with
 * markers, stamina chart, posture advice pager, QR code and orders screen. Before each test the
 * member logs in, MainActivity is built and the third tab button is clicked, and the tab
 * fragment's view is kept in tab. child picks one body section inside that view. summary, chart
 * and pages flatten what a section shows into one string so each check compares a single value,
 * and opened returns the intent a click started. Tests that change server data post an update
 * event or call onRefresh, then wait until the view changes.
 */
package com.tellatra.fitness.profile;

import a.b.c.TestWait;
import a.b.c.User;
import a.b.c.manager.EventManager;
import a.b.c.zxing.encoding.EncodingUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;
import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BodyFatNewActivity;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.OrderActivity;
import com.tellatra.fitness.fragment.ProfileBodyStaminaFragment;
import com.tellatra.fitness.fragment.ProfileBodyTestFragment;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import gymserver.GymServer;

import static com.tellatra.fitness.profile.Screens.*;
import static com.tellatra.fitness.activity.ContainerActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab: header, body test summary, fitness tests, posture advice and what they open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Built fresh for each test; opened reads the intents it starts.
     */
    private FragmentActivity main;
    /**
     * Root view of the fragment tagged TabFragment_2, looked up after its tab button is clicked.
     */
    private View tab;

    @Before
    public void openTab() throws Exception {
        Member.logIn();
        main = build(MainActivity.class, null);
        // the tab bar follows the fragments' container (whose views hold rb_* ids of their own)
        ((ViewGroup) main.findViewById(R.id.container).getParent()).getChildAt(1).findViewById(R.id.rb_2).performClick();
        tab = main.getSupportFragmentManager().findFragmentByTag("TabFragment_2").getView();
    }

    @After
    public void close() {
        Screens.destroyAll();
    }

    /** The body tab's child view: 0 test, 1 stamina, 2 posture. */
    private View child(int index) {
        return ((ViewGroup) tab.findViewById(R.id.profile_fl_container)).getChildAt(index);
    }

    /**
     * Robolectric returns null here when the click started no activity.
     */
    private Intent opened(View view) {
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The summary's rows: score, age, advice, then each value with its marker (L low, N normal, H high). */
    private String summary() {
        // Row 0 is the score block; each later row holds one value title and its three marker
        // images.
        ViewGroup rows = (ViewGroup) child(0).findViewById(R.id.body_ll_container);
        // With fewer than five rows the score, age and advice are left out. When the list has only
        // the score row, the result is empty, which is what tests wait past.
        String s = rows.getChildCount() < 5 ? "" : text(rows, R.id.tv_fen) + " " + text(rows, R.id.tv_sui) + " " + text(rows, R.id.tv_jianyi);
        for (int i = 1; i < rows.getChildCount(); i++) {
            s += "|" + text(rows.getChildAt(i), R.id.status_tv_title) + " ";
            int[] ids = {R.id.status_iv_low, R.id.status_iv_normal, R.id.status_iv_high};
            for (int m = 0; m < 3; m++) {
                // Appends the letter of each visible marker; for example, only the high image
                // visible adds H.
                s += rows.getChildAt(i).findViewById(ids[m]).getVisibility() == View.VISIBLE ? "LNH".charAt(m) : "";
            }
        }
        return s;
    }

    @Test
    public void headerShowsMemberAndRefreshesStoredProfile() throws Exception {
        assertEquals("健身达人", text(tab, R.id.profile_tv_nick));
        final ImageView icon = (ImageView) tab.findViewById(R.id.profile_iv_icon);
        // Waits until the avatar is no longer a plain BitmapDrawable and the stored user's height
        // reads 175.
        TestWait.until(() -> !(icon.getDrawable() instanceof BitmapDrawable) && new User(main).height == 175);
        assertEquals(FRAG_BASE_INFO, opened(icon).getIntExtra(EXTRA_FRAG, 0));
        assertEquals(FRAG_SETTING, opened(tab.findViewById(R.id.header_right0)).getIntExtra(EXTRA_FRAG, 0));
    }

    @Test
    public void bodyTestSummaryShowsLatestTestWithMarkers() throws Exception {
        TestWait.until(() -> !summary().isEmpty());
        // BMI 22.9 follows from 70 kg over 1.75 m squared: 70 / 3.0625 ≈ 22.86.
        assertEquals("82 28岁 体脂率偏高，建议增加有氧运动；|BMI 22.9 N|体重 70.0 kg N|体脂率 20.9% H|肌肉率 43.0% N", summary());
        assertEquals(FRAG_MEASUREMENTS, opened(child(0).findViewById(R.id.body_tv_more)).getIntExtra(EXTRA_FRAG, 0));
    }

    /** BMI is marked by the app at 18.5 and 25; the other rows by the server's *Type (200 cm male: weight 79.2-96.8). */
    @Test
    public void markersFollowBmiCutOffsAndServerTypes() throws Exception {
        // Each case gives weight, body fat, muscle mass, the expected BMI text, and markers for
        // BMI, weight, fat and muscle. At 200 cm, BMI is weight / 4. So 73.6 gives 18.4, just
        // below 18.5, and 100 gives 25.0, at the upper cut-off.
        String[][] cases = {{"73.6", "8", "35", "BMI 18.4", "LLLL"}, {"74", "15", "45", "BMI 18.5", "NLNN"},
                {"99.6", "25", "55", "BMI 24.9", "NHHH"}, {"100", "15", "45", "BMI 25.0", "HHNN"}};
        JSONArray tests = GymServer.data().getJSONArray("tice");
        for (final String[] c : cases) {
            // tice_time grows with the array length, so each added record is the latest one.
            tests.put(new JSONObject().put("member", "1").put("tice_time", 1800000000 + tests.length()).put("mem_height", "200")
                    .put("mem_weight", c[0]).put("tizhilv", c[1]).put("gugejizhongliang", c[2]));
            // Posts the update event that targets the body test fragment; the wait below confirms
            // the new record is shown before markers are read.
            EventManager.get().post(EventManager.newUpdate(BodyFatNewActivity.class, ProfileBodyTestFragment.class));
            TestWait.until(() -> summary().contains(c[3]));
            // Stripping all but L, N and H leaves the four markers in row order; the BMI text
            // serves as the failure message.
            assertEquals(c[3], c[4], summary().replaceAll("[^LNH]", ""));
        }
    }

    /**
     * Result is the bar values of data set 0, then each left-axis limit prefixed with a minus
     * sign, then the standard text. For example: 95.0 110.0 125.0 -100.0 -160.0 标准：100kg～160kg.
     */
    private static String chart(View stamina) {
        BarChart chart = (BarChart) stamina.findViewById(R.id.body_chart_bar);
        String s = "";
        for (BarEntry e : chart.getData().getDataSetByIndex(0).getYVals()) {
            s += e.getVal() + " ";
        }
        for (LimitLine l : chart.getAxisLeft().getLimitLines()) {
            s += "-" + l.getLimit() + " ";
        }
        return s + text(stamina, R.id.body_tv_standard);
    }

    @Test
    public void staminaShowsLatestValuesAndChartAgainstStandards() throws Exception {
        tab.findViewById(R.id.profile_rb_2).performClick();
        final View stamina = child(1);
        // The fifth value reading 4 shows the stamina data has loaded into a visible section.
        TestWait.until(() -> stamina.isShown() && text(stamina, R.id.body_rb_value5).equals("4"));
        String values = "";
        for (int id : new int[]{R.id.body_rb_value1, R.id.body_rb_value2, R.id.body_rb_value3, R.id.body_rb_value4}) {
            values += text(stamina, id) + " ";
        }
        assertEquals("125 62 30 3900 ", values);
        // The first value's chart has two limit lines for a range standard. The third value has
        // one limit for a single target, and the fifth again has two.
        assertEquals("95.0 110.0 125.0 -100.0 -160.0 标准：100kg～160kg", chart(stamina));
        stamina.findViewById(R.id.body_rb_value3).performClick();
        assertEquals("20.0 26.0 30.0 -25.0 标准：25次", chart(stamina));
        stamina.findViewById(R.id.body_rb_value5).performClick();
        assertEquals("6.0 8.0 4.0 -5.0 -15.0 标准：5cm～15cm", chart(stamina));
        assertEquals(FRAG_PHYSICAL, opened(stamina.findViewById(R.id.body_tv_more)).getIntExtra(EXTRA_FRAG, 0));
    }

    @Test
    public void postureShowsAdvicePagesPerBodyPart() throws Exception {
        tab.findViewById(R.id.profile_rb_3).performClick();
        View posture = child(2);
        final ViewPager pager = (ViewPager) posture.findViewById(R.id.body_view_pager);
        TestWait.until(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) posture.findViewById(R.id.body_circle_indicator)).getChildCount());
        String pages = pages(pager, 3);
        assertTrue(pages, pages.contains("腿部：1、足部：足外翻，加强足弓训练，选择合适的鞋|"));
        assertEquals(FRAG_POSTURE, opened(posture.findViewById(R.id.body_tv_more)).getIntExtra(EXTRA_FRAG, 0));

        // the latest record's only hip finding back to normal: the answer has no hip part; a pull reloads
        final Object first = pager.getAdapter();
        GymServer.data().getJSONArray("titai").getJSONObject(1).getJSONArray("side").put(11, "正常");
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentByTag("TabFragment_2")
                .getChildFragmentManager().getFragments().get(2)).onRefresh();
        TestWait.until(() -> pager.getAdapter() != first);
        pages = pages(pager, 2);
        // After the reload only two advice pages lead up to the hip page, which now has no advice.
        assertTrue(pages, pages.contains("臀部：暂无建议|"));
    }

    /** Title and text of the pages the pager holds once it shows page current. */
    private static String pages(ViewPager pager, int current) {
        // Idling briefly before and a full second after setCurrentItem lets the pager lay out and
        // settle.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pager.setCurrentItem(current);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String pages = "";
        // The pager holds only the pages kept around current, in child order, so tests use
        // contains rather than equality.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += text(pager.getChildAt(i), R.id.posture_tv_title) + text(pager.getChildAt(i), R.id.posture_tv_info) + "|";
        }
        return pages;
    }

    /** Rotated before its first answer came, the fitness part has nothing saved and loads again. */
    @Test
    public void staminaRotatedBeforeItsFirstAnswerLoadsAgain() throws Exception {
        // A bare FragmentActivity hosts the fragment alone, and it is recreated right after the
        // transaction executes.
        FragmentActivity host = build(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ProfileBodyStaminaFragment.newInstance()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // recreate finds the host among the built controllers and returns the new activity; the
        // restored fragment must load its values again.
        final View stamina = recreate(host).getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        TestWait.until(() -> text(stamina, R.id.body_rb_value5).equals("4"));
    }

    @Test
    public void qrCodeCarriesMemberIdAndOrdersLoadBothTabs() throws Exception {
        Intent intent = opened(tab.findViewById(R.id.header_left0));
        assertEquals(FRAG_APPOINT_QR_CODE, intent.getIntExtra(EXTRA_FRAG, 0));
        View qr = build(ContainerActivity.class, intent).getWindow().getDecorView();
        assertEquals("健身达人", text(qr, R.id.tv_name));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // A QR code generated for "1" at the same size must match pixel for pixel, so the shown
        // code carries member id 1.
        assertTrue(EncodingUtils.createQRCode("1", code.getWidth(), code.getHeight(), null).sameAs(code));

        FragmentActivity orders = build(OrderActivity.class, opened(tab.findViewById(R.id.ll_order)));
        ViewGroup tabs = (ViewGroup) orders.findViewById(R.id.student_rl_container);
        // Each tab container holds its WebView as its first child; the reservations tab starts
        // shown.
        WebView reservations = (WebView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        WebView bought = (WebView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0);
        assertTrue(reservations.isShown() && !bought.isShown());
        assertEquals("http://www.shop-portal.example/user/mallReserve.html", shadowOf(reservations).getLastLoadedUrl());
        // Clicking the second radio button and idling the looper swaps which WebView is shown.
        orders.findViewById(R.id.rb_1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bought.isShown() && !reservations.isShown());
        assertEquals("http://www.shop-portal.example/user/mallOrders.html", shadowOf(bought).getLastLoadedUrl());
    }
}
