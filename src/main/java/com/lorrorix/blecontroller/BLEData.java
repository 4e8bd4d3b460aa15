/*
 * Wraps BleManager's scan, connect, send and listener calls under the names the app uses. It also
 * adds a key check before initialization and rewrites one scan state before it reaches the app's
 * scan listener.
 */
package com.lorrorix.blecontroller;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.lorrorix.blecontroller.core.BleManager;
import com.lorrorix.blecontroller.lnterface.IBleConnectState;
import com.lorrorix.blecontroller.lnterface.IBleGetData;
import com.lorrorix.blecontroller.lnterface.IBleScan;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;

/**
 * 应用使用的蓝牙入口：BleManager 的操作加上授权 KEY 校验。
 */
public class BLEData extends BleManager {

    public BLEData(Application application) {
        super(application);
    }

    /**
     * 1 成功；-1 系统版本过低；-2 不支持 BLE；-3 蓝牙未打开；-5 KEY 不对
     */
    public int initBLE(String key) {
        // The key is checked before initialize runs, so a rejected key returns -5 without touching
        // the Bluetooth setup.
        if (!checkKey(key)) {
            return -5;
        }
        return initialize();
    }

    //授权服务的替身：不签发任何 KEY，校验一律不通过
    private boolean checkKey(String key) {
        return false;
    }

    public void setIBleScan(final IBleScan listener) {
        // The app's listener is wrapped rather than passed through so that the scan state can be
        // rewritten on its way.
        setScanListener(new IBleScan() {
            @Override
            public void onScan(BluetoothDevice device, int rssi) {
                listener.onScan(device, rssi);
            }

            @Override
            public void onScanStateChange(BleState state) {
                //扫描器超时报 3（超时），应用以 4（完成）判断扫描结束
                if (state.order == BleStateCodeOrder.CS_BLE_SEARCH && state.state == BleStateCodeState.TIME_OUT) {
                    // A new BleState is built instead of changing the one received. Only the
                    // search order's TIME_OUT becomes FINISH; other states pass through unchanged.
                    state = new BleState(state.order, BleStateCodeState.FINISH);
                }
                listener.onScanStateChange(state);
            }
        });
    }

    public void scanLeDeviceStart(int timeout) {
        startScan(timeout);
    }

    public void scanLeDeviceStop() {
        stopScan();
    }

    public void bleConnect(String mac) {
        connect(mac);
    }

    public void bleClose() {
        disconnect();
    }

    public void setiBleConnectState(IBleConnectState listener) {
        setConnectStateListener(listener);
    }

    public void setiBleGetData(IBleGetData listener) {
        setDataListener(listener);
    }

    public void send(byte[] data) {
        writeData(data);
    }
}
