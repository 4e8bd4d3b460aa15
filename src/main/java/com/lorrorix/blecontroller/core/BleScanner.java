/*
 * Scans for BLE devices by restarting a legacy LE scan on a fixed period, optionally ending it
 * after a timeout, and forwards each device found to the listener. startScan arms the timeout
 * timer and starts the repeat timer, and either the timeout task or stopScan ends the repeating
 * scan. Timer tasks run on each Timer's own thread.
 */
package com.lorrorix.blecontroller.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorrorix.blecontroller.lnterface.IBleScan;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;
import com.lorrorix.blecontroller.util.BLEL;

import java.util.Timer;
import java.util.TimerTask;

//负责单次或者定时扫描的模块
public class BleScanner {
	
	private BluetoothAdapter adapter;
	private IBleScan scanListener;
	private Timer repeatTimer, timeoutTimer;
	protected BluetoothAdapter.LeScanCallback scanCallback;
	
	public BleScanner(BluetoothAdapter adapter, IBleScan listener) {
		this.adapter = adapter;
		scanListener = listener;
		createScanCallback();
	}
	
	private void createScanCallback() {
		scanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// No null check, so the listener given to the constructor must not be null.
				scanListener.onScan(device, rssi);
			}
		};
	}
	
	//疯狂扫描
	private void startRepeatScan(){
		BLEL.logError( "BleBase", "BleManager.crazyScanStart()" );
		if (repeatTimer != null) {
			repeatTimer.cancel();
		}
		// A cancelled Timer cannot be scheduled again, so each start creates a new one.
		repeatTimer = new Timer();
		// First run after 1000 ms, then every 2500 ms, each stopping and restarting the scan: a
		// start at t=0 restarts at 1.0 s, 3.5 s and 6.0 s.
		repeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.stopLeScan(scanCallback);
					adapter.startLeScan(scanCallback);
				}
			}
		}, 1000, 2500);
	}
	
	private void stopRepeatScan(){
		BLEL.logError( "BleBase", "BleManager.crazyScanStop()" );
		if (repeatTimer != null) {
			repeatTimer.cancel();
		}
		if (adapter != null) {
			//虽然是实时中断扫描，但是代表着正在扫描的任何逻辑都将被中断
			adapter.stopLeScan(scanCallback);
		}
	}

	public void stopScan() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		stopRepeatScan();
	}
	
	//定时扫描设备
	public void startScan(int timeout){
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = new Timer();
		//定时取消可能会回调
		if (timeout > 0) {
			// A timeout of zero or less arms nothing, so scanning repeats until stopScan;
			// otherwise TIME_OUT is reported from the timer thread before the repeat scan stops.
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (scanListener != null) {
						//扫描超时
						scanListener.onScanStateChange(
								new BleState(BleStateCodeOrder.CS_BLE_SEARCH, BleStateCodeState.TIME_OUT));
					}
					//停止扫描任务
					stopRepeatScan();
				}
			}, timeout);
		}
		//开始疯狂扫描
		startRepeatScan();
	}
	
}
