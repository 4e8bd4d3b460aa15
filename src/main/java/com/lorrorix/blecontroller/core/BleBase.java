/*
 * Manages one GATT connection through the Android Bluetooth API. connect opens the link, and the
 * connection callback schedules service discovery on the handler. A successful discovery reports
 * RESPONSE, starts dataTimer and hands the GATT to the subclass. Timeouts from the two BleTimer
 * instances come back through postState, and sendState with retry set reports a state and then
 * starts discovery again. The manual flag decides whether a disconnect is reported as OUTAGES.
 */
package com.lorrorix.blecontroller.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.lorrorix.blecontroller.lnterface.IBleConnectState;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;
import com.lorrorix.blecontroller.state.BleTimer;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * 一次 GATT 连接：连接、服务发现、写数据；GATT 回调转给子类，状态码经 postState 处理。
 */
public abstract class BleBase {

    protected Context context;
    //服务发现超时 -> 2000/3，通知使能超时 -> 6000/3
    protected BleTimer serviceTimer;
    /**
     * Started once services are discovered. After 5000 ms it reports CS_BLE_DISCOVERED_SERVICES
     * with TIME_OUT. Its step limit is 1, so the first stepping call already returns true.
     */
    protected BleTimer dataTimer;
    /**
     * Set true and false by the connection callback, and cleared again by disconnect; isConnected
     * is left to subclasses.
     */
    protected boolean connected;
    protected BluetoothGatt bluetoothGatt;
    protected BluetoothGattService service;
    protected BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The standard Client Characteristic Configuration descriptor UUID (0x2902), kept for
     * subclasses that enable notifications or indications.
     */
    protected UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    //回调、状态处理都排到同一个 Handler 上，按顺序执行
    protected Executor callbackExecutor, mainExecutor, workExecutor;
    protected IBleConnectState connectListener;
    //服务发现失败重试时上报的状态：重新连接中
    protected BleState failState = new BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.ING);
    /**
     * True when the caller asked for the disconnect; connect resets it to false.
     */
    private boolean manual;

    protected BleBase(Context context, Handler handler) {
        this.context = context;
        // All three executors wrap the same handler's post. Discovery and the post-discovery work
        // are therefore queued in order on that handler's thread instead of running inside the
        // GATT callback.
        mainExecutor = workExecutor = callbackExecutor = handler::post;
        // Each attempt waits 5000 ms, with 3 attempts allowed before stepping reports the limit,
        // and reports against CS_BLE_CONNECT.
        serviceTimer = new BleTimer(5000, 3, this, BleStateCodeOrder.CS_BLE_CONNECT);
        dataTimer = new BleTimer(5000, 1, this, BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect, discovery is posted to the handler rather than run inside the callback.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                workExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        discoverServices();
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // disconnect(true) sets manual before tearing down, so a requested disconnect is
                // not reported as OUTAGES.
                if (!manual) {
                    //意外断开
                    sendState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.OUTAGES);
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return; //由 serviceTimer 超时重试
            }
            sendState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.RESPONSE);
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // dataTimer is armed before the subclass sees the services, so its 5000 ms
                    // window covers whatever the subclass starts in onServicesDiscovered.
                    dataTimer.timeingBegins();
                    BleBase.this.onServicesDiscovered(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleBase.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read results go to the three-argument onCharacteristicChanged overload, together
            // with the read status.
            BleBase.this.onCharacteristicChanged(gatt, characteristic, status);
        }
    };

    public void setConnectStateListener(IBleConnectState listener) {
        this.connectListener = listener;
    }

    public void connect(String address, boolean autoConnect) {
        manual = false;
        sendState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.ING);
        // getRemoteDevice throws IllegalArgumentException for a malformed address. The returned
        // BluetoothGatt is kept so that discovery, writes and disconnect can use it.
        bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(context, autoConnect, gattCallback);
    }

    protected void disconnect(boolean manual) {
        // manual is stored before the GATT is torn down, so a disconnect callback that arrives
        // later sees the caller's choice.
        this.manual = manual;
        connected = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            // After close the reference is nulled, which turns discoverServices and writeData into
            // no-ops until the next connect.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private void discoverServices() {
        if (bluetoothGatt != null) {
            // The timer is armed before the request, so a discovery that never succeeds ends in
            // TIME_OUT for CS_BLE_CONNECT after 5000 ms. Calling again restarts the countdown.
            serviceTimer.timeingBegins();
            bluetoothGatt.discoverServices();
        }
    }

    public void sendState(int order, int state) {
        postState(new BleState(order, state));
    }

    /**
     * 上报状态；retry 为 true 时重新发现服务
     */
    protected void sendState(BleState state, boolean retry) {
        postState(state);
        if (retry) {
            discoverServices();
        }
    }

    public int writeData(byte[] data) {
        return writeData(data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * 写到写特征，返回写出的字节数，未连接时为 0
     */
    public int writeData(byte[] data, int type) {
        if (bluetoothGatt == null || writeCharacteristic == null) {
            return 0;
        }
        writeCharacteristic.setWriteType(type);
        writeCharacteristic.setValue(data);
        // writeCharacteristic returns false when the write cannot be started. A returned length
        // means the write was queued, not that the peer acknowledged it.
        return bluetoothGatt.writeCharacteristic(writeCharacteristic) ? data.length : 0;
    }

    public String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two upper-case hex digits and a space. For example, {0x0A, (byte)
            // 0xFF} gives "0A FF " with a trailing space; a negative byte prints its low two hex
            // digits.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    public abstract boolean isConnected();

    public abstract void onServicesDiscovered(BluetoothGatt gatt);

    public abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Receives the states from sendState and from the timers' timeout tasks; the implementation
     * decides whether to retry, step or give up.
     */
    public abstract void postState(BleState state);
}
