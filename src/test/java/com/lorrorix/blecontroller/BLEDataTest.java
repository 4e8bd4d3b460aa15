/*
 * Drives BLEData through Robolectric's Bluetooth shadows. setUp records every connection state as
 * "order/state" and every received packet. connect() reports BLE support, initializes, connects to
 * a fixed address and builds the service and characteristic that BleDataChannel's UUIDs name, then
 * simulates the link coming up. The tests then compare the exact state sequences for a ready link,
 * unanswered reads, a lost link and a timed scan.
 */
package com.lorrorix.blecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorrorix.blecontroller.core.BleDataChannel;
import com.lorrorix.blecontroller.lnterface.IBleScan;
import com.lorrorix.blecontroller.state.BleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The scale's link as AppContext, ScanDevice and BodyFatNewActivity drive it through BLEData. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLEDataTest {

    private static final String MAC = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BLEData ble = new BLEData(app);
    /**
     * This list is synchronized because in the scan test a callback may add states from another
     * thread while the test thread polls it between sleeps.
     */
    private final List<String> states = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> received = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ffb2;

    @Before
    public void setUp() {
        // Each state is stored as its order and state numbers joined by a slash, e.g. "2000/4".
        ble.setiBleConnectState(s -> states.add(s.order + "/" + s.state));
        ble.setiBleGetData(received::add);
    }

    @Test
    public void theGivenKeyIsRefused() {
        // initBLE answers -5 for this key, so the rest of the connection path is reached through
        // initialize() instead.
        assertEquals(-5, ble.initBLE("YOUR_BLE_KEY"));
    }

    /** Behind the key check: what a good key leads to, BleManager.initialize. */
    private void connect() {
        // Robolectric reports no BLE feature unless asked, and the test expects initialize() to
        // return 1 only after BLE support is reported here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals(1, ble.initialize());
        ble.bleConnect(MAC);
        // The shadow for the same address holds the GATT that bleConnect opened. Index 0 is the
        // first and only connection made in this test.
        ShadowBluetoothDevice device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        gatt = device.getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleDataChannel.SERVICE_UUID, 0);
        ffb2 = new BluetoothGattCharacteristic(BleDataChannel.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, the one written
        // to switch notifications on.
        ffb2.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(ffb2);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(ffb2);
        // The connection change queues callbacks on the main looper. Idling it runs service
        // discovery and the notification setup, so the states reach their final value before
        // connect() returns.
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notifyEnabledMeansReadyThenDataFlowsBothWays() {
        connect();
        // These are the four states connect() produces, in this order. The last one, 2000/4,
        // arrives once notifications on ffb2 are enabled.
        assertEquals("[2000/1, 2000/2, 6000/2, 2000/4]", states.toString());
        ble.send(new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(gatt).getLatestWrittenBytes());
        ffb2.setValue(new byte[]{9, 8});
        // The change callback is called directly with the value. Delivery to the data listener
        // happens on the main looper, so it is idled before checking.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffb2, new byte[]{9, 8});
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{9, 8}, received.get(0));
    }

    @Test
    public void unansweredReadsAreRetriedThenTheLinkIsDropped() {
        connect();
        states.clear();
        // Each of the five 3-second waits produces one 4000/3 retry. After the last one, 4000/5
        // and 2000/6 follow and the GATT is closed.
        ble.readData();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals("[4000/3, 4000/3, 4000/3, 4000/3, 4000/3, 4000/5, 2000/6]", states.toString());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void aLostLinkIsReportedAsAnError() {
        connect();
        states.clear();
        // Losing the link produces 2000/7 followed by 2000/6.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2000/7, 2000/6]", states.toString());
    }

    @Test
    public void aTimedScanEndsWithStateFour() throws InterruptedException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ble.initialize();
        ble.setIBleScan(new IBleScan() {
            @Override
            public void onScan(BluetoothDevice device, int rssi) {
            }

            @Override
            public void onScanStateChange(BleState state) {
                states.add(state.order + "/" + state.state);
            }
        });
        // The 50 ms scan ends without the test idling the main looper, so the test polls on a real
        // clock for up to 100 × 20 ms = 2 s until the state arrives.
        ble.scanLeDeviceStart(50);
        for (int i = 0; i < 100 && states.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("[1000/4]", states.toString());
    }
}
