/*
 * Callback for each scanned device with its RSSI, and for scan state changes such as a timeout.
 */
package com.lorrorix.blecontroller.lnterface;

import android.bluetooth.BluetoothDevice;

import com.lorrorix.blecontroller.state.BleState;

public interface IBleScan {
	//到了一个设备
	void onScan(BluetoothDevice device, int rssi);
	//扫描状态改变：TIME_OUT、超时
	void onScanStateChange(BleState state);
}
