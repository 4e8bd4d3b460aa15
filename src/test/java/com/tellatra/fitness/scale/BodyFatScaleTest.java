/*
 * Robolectric tests run the body-fat scale flow started from the profile tab: scanning for scales,
 * picking one, measuring on BodyFatNewActivity and uploading the result to GymServer's "tice"
 * list. setUp logs in, turns on Bluetooth LE, initializes the app's BLEData and opens
 * MainActivity, then waits until the user's height is known; tearDown stops any scan and destroys
 * every opened activity. scan() opens the device dialog, and measure() builds on it by advertising
 * the scale, picking it and opening the measuring screen from the intent the click started.
 * ScaleStandIn objects advertise with a given signal strength, record the command they are sent
 * and hand back a result buffer, and can be set to refuse notifications or never answer.
 */
package com.tellatra.fitness.scale;

import a.b.c.TestWait;
import a.b.c.User;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.blecontroller.BLEData;
import com.tellatra.fitness.Member;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BodyFatNewActivity;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.app.AppContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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

import gymdevice.ScaleStandIn;
import gymserver.GymServer;

import static gymdevice.ScaleStandIn.Value.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The body-fat scale from the profile tab: scan, measure and upload, and a scale that never answers. */
@RunWith(RobolectricTestRunner.class)
public class BodyFatScaleTest {

    /**
     * The scale address most tests use; the retry test looks up its remote device by it.
     */
    private static final String MAC = "A4:C1:38:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Member.logIn();
        // The licence check refuses the app's key; set up what a good key leads to.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // initialize() must return 1 before any scan can work.
        assertEquals(1, ble().initialize());
        main = open(Robolectric.buildActivity(MainActivity.class));
        // The measurement sends the profile's height to the scale, so it must be loaded first.
        TestWait.until(() -> new User(app).height > 0);
    }

    @After
    public void tearDown() {
        // Stops a scan a test left running, so its callbacks do not reach the next test.
        ble().scanLeDeviceStop();
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    private BLEData ble() {
        return ((AppContext) app).getBleData();
    }

    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** The profile tab's scan button; answers the device dialog once the scan runs. */
    private AlertDialog scan() throws Exception {
        // header_left1 on the profile tab starts the scan; the dialog is taken once a LE scan
        // callback is registered, which is when it is on screen.
        main.getSupportFragmentManager().findFragmentByTag("TabFragment_2").getView().findViewById(R.id.header_left1).performClick();
        TestWait.until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(android.widget.Adapter adapter, int position, int id) {
        // Builds a fresh row view from the adapter with no parent and reads one of its texts.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** Picks the scale from the dialog; its link comes up while the measuring screen starts. */
    private BodyFatNewActivity measure(ScaleStandIn scale) throws Exception {
        ListView list = scan().findViewById(R.id.devicelistView);
        // The scale advertises after the dialog is up, so it becomes row 0.
        scale.advertise(-60);
        list.performItemClick(null, 0, 0);
        // Robolectric only records the started intent; the screen is opened by hand below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BodyFatNewActivity.class.getName(), intent.getComponent().getClassName());
        // Runs the queued main-thread work from the click before the measuring screen is created.
        shadowOf(Looper.getMainLooper()).idle();
        return open(Robolectric.buildActivity(BodyFatNewActivity.class, intent));
    }

    @Test
    public void scanListsEachScaleOnceWithItsLatestSignalAndCancelStops() throws Exception {
        ScaleStandIn first = new ScaleStandIn(MAC, "BDE_WEIXIN");
        ScaleStandIn second = new ScaleStandIn("A4:C1:38:00:00:02", "BDE_WEIXIN");
        AlertDialog dialog = scan();
        first.advertise(-70);
        // A scale with another name and one with no name are both stronger but must not be listed.
        new ScaleStandIn("A4:C1:38:00:00:03", "MI_SCALE").advertise(-40);
        new ScaleStandIn("A4:C1:38:00:00:04", null).advertise(-40);
        second.advertise(-80);
        // The first scale advertising again updates its row to -55 instead of adding a second one,
        // and it stays at position 0.
        first.advertise(-55);
        ListView list = dialog.findViewById(R.id.devicelistView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("BDE_WEIXIN", text(list.getAdapter(), 0, R.id.text1));
        assertEquals(MAC, text(list.getAdapter(), 0, R.id.text2));
        assertEquals("RSSI:-55", text(list.getAdapter(), 0, R.id.text3));
        assertEquals("RSSI:-80", text(list.getAdapter(), 1, R.id.text3));

        // Clicking the positive button must close the dialog and remove the scan callback once the
        // main looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void measuringUploadsTheScaleResultAndTheProfileShowsIt() throws Exception {
        ScaleStandIn scale = new ScaleStandIn(MAC, "BDE_WEIXIN").set(FAT, 18.4).set(WATER, 55.1).set(MUSCLE, 30.2)
                .set(VISCERAL, 7.5).set(BMI, 22.4).set(BMR, 1580).set(BONE, 3.2).set(WEIGHT, 68.7).set(SCORE, 83.5)
                .set(UPPER_LIMB, 1.02).set(TRUNK, 0.98).set(LOWER_LIMB, 1.01).set(BODY_AGE, 26);
        // The age the profile gives: the current year minus 1990.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        BodyFatNewActivity body = measure(scale);
        assertEquals("健身达人", ((TextView) body.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("" + age, ((TextView) body.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("175", ((TextView) body.findViewById(R.id.tv_height)).getText().toString());
        TestWait.until(body::isFinishing);
        // Bytes 8 to 11 of the command: 'M', the age, then the height in millimetres low byte
        // first, so 1750 is sent as its low 8 bits and then 1750 >> 8, which is 6.
        assertArrayEquals(new byte[]{'M', (byte) age, (byte) 1750, 1750 >> 8}, Arrays.copyOfRange(scale.command, 8, 12));

        JSONArray tests = GymServer.data().getJSONArray("tice");
        JSONObject stored = tests.getJSONObject(tests.length() - 1);
        String[] expected = {"body_age", "26", "mem_height", "175", "tizhilv", "18.4", "shentishuifen", "55.1",
                "gugejizhongliang", "30.2", "lipid_index", "7.5", "shentizhiliangzhishu", "22.4", "basal_metabolism", "1580",
                "ancient_mine", "3.2", "mem_weight", "68.7", "score", "83.5", "upper_limb", "1.02", "half_body", "0.98", "lower_limb", "1.01"};
        // Walks key/value pairs; the key is also the message if a value differs.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], stored.getString(expected[i]));
        }
        // the profile tab's body test summary reloads with the new weight
        final String weight = app.getString(R.string.state_weight, 68.7);
        final ViewGroup summary = main.findViewById(R.id.body_ll_container);
        // The summary's third child carries the weight line, formatted from state_weight with
        // 68.7.
        TestWait.until(() -> summary.getChildCount() > 2
                && weight.equals(((TextView) summary.getChildAt(2).findViewById(R.id.status_tv_title)).getText().toString()));
        // the history shows it as the newest test
        ContainerActivity history = open(Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtra(ContainerActivity.EXTRA_FRAG, ContainerActivity.FRAG_MEASUREMENTS)));
        final GridView grid = history.findViewById(R.id.gridView);
        // The grid has 14 cells per stored test, grouped by measure with one cell per test, so 2 ×
        // n is the first fat cell and 9 × n the first weight cell, both from the new test.
        TestWait.until(() -> grid.getAdapter().getCount() == 14 * tests.length());
        assertEquals("18.4", text(grid.getAdapter(), 2 * tests.length(), R.id.tv_value));
        assertEquals("68.7", text(grid.getAdapter(), 9 * tests.length(), R.id.tv_value));
    }

    @Test
    public void aResultWithAWrongEndByteIsNotUploaded() throws Exception {
        ScaleStandIn scale = new ScaleStandIn(MAC, "BDE_WEIXIN").set(WEIGHT, 68.7);
        // Byte 66 of the result is set to a value the screen must reject.
        scale.result[66] = 0x15;
        int before = GymServer.data().getJSONArray("tice").length();
        BodyFatNewActivity body = measure(scale);
        // Once the command is recorded the result has been sent; the pause and idle let any late
        // reply reach the main thread before checking.
        TestWait.until(() -> scale.command != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen stays open and no test is stored.
        assertFalse(body.isFinishing());
        assertEquals(before, GymServer.data().getJSONArray("tice").length());
    }

    @Test
    public void aScaleWhoseNotificationsCannotBeTurnedOnIsNotMeasured() throws Exception {
        ScaleStandIn scale = new ScaleStandIn(MAC, "BDE_WEIXIN");
        scale.notifies = false;
        BodyFatNewActivity body = measure(scale);
        // Six seconds passes the five-second discovery timeout, yet no command may have been sent
        // and the close button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, scale.command);
        assertEquals(View.VISIBLE, body.findViewById(R.id.ll_close).getVisibility());
    }

    @Test
    public void anUnansweredScaleIsRetriedThenTheCloseButtonScansAgain() throws Exception {
        ScaleStandIn scale = new ScaleStandIn(MAC, "BDE_WEIXIN");
        scale.answers = false;
        BodyFatNewActivity body = measure(scale);
        View close = body.findViewById(R.id.ll_close);
        // service discovery times out after 5 s; the first two timeouts are retried, the third gives up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // The timeouts fall at 5, 10 and 15 s, so at 14 s the third has not yet happened.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Giving up closes the GATT link to the scale.
        assertTrue(shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0)).isClosed());

        // Kept so the test can see that the close button opens a new device dialog and a new scan.
        final Dialog devices = ShadowDialog.getLatestDialog();
        body.findViewById(R.id.btn_close).performClick();
        assertTrue(body.isFinishing());
        TestWait.until(() -> ShadowDialog.getLatestDialog() != devices && ShadowDialog.getLatestDialog().isShowing()
                && !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
