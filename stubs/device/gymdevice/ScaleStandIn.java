// Stand-in for a Bluetooth LE body-fat scale (name "BDE…", service ffb0, characteristic ffb2): it shows up in the
// phone's LE scans and, once connected, answers the 12-byte start command with its 68-byte result in 20-byte
// notifications, through Robolectric's BluetoothAdapter, BluetoothDevice and BluetoothGatt shadows.
package gymdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public final class ScaleStandIn {

    /** A measured value: where its big-endian u16 sits in the result and how many counts make one unit. */
    public enum Value {
        FAT(17, 10), WATER(19, 10), MUSCLE(21, 10), VISCERAL(23, 10), BMI(25, 10), BMR(27, 1), BONE(29, 10),
        WEIGHT(31, 10), SCORE(35, 10), BODY_AGE(37, 10), UPPER_LIMB(60, 1000), TRUNK(62, 1000), LOWER_LIMB(64, 1000);

        final int at;
        final int counts;

        Value(int at, int counts) {
            this.at = at;
            this.counts = counts;
        }
    }

    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFB2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The next result: byte 2 = 63 marks its first packet, byte 66 = 0x14 its end; byte 8 echoes the age sent. */
    public final byte[] result = new byte[68];
    /** The last start command received (null before one). */
    public byte[] command;
    /** When false the scale takes the connection but answers nothing, not even service discovery. */
    public boolean answers = true;
    /** When false its characteristic has no notification descriptor, so notifications cannot be turned on. */
    public boolean notifies = true;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScaleStandIn(String mac, String name) {
        result[2] = 63;
        result[66] = 0x14;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public ScaleStandIn set(Value value, double amount) {
        int counts = (int) Math.round(amount * value.counts);
        result[value.at] = (byte) (counts >> 8);
        result[value.at + 1] = (byte) counts;
        return this;
    }

    /** One advertisement, seen by every LE scan running now. */
    public void advertise(int rssi) {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // The scan record is empty, whereas a real advertisement carries its advertising data.
            scan.onLeScan(device, rssi, new byte[0]);
        }
    }

    private void accept(final BluetoothGatt gatt) {
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic ffb2 = new BluetoothGattCharacteristic(FFB2,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) {
            ffb2.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(ffb2);
        if (answers) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).allowCharacteristicNotification(ffb2);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] written = c.getValue();
                if (answers && written.length == 12) {
                    command = written.clone();
                    result[8] = command[9];
                    // Packets go out whether or not the app has enabled notifications; a real BLE
                    // peripheral notifies only after its 0x2902 descriptor is written.
                    handler.post(() -> {
                        for (int from = 0; from < result.length; from += 20) {
                            byte[] packet = Arrays.copyOfRange(result, from, Math.min(from + 20, result.length));
                            ffb2.setValue(packet);
                            app.onCharacteristicChanged(gatt, ffb2, packet);
                        }
                    });
                }
            }
        });
        handler.post(() -> shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }
}
