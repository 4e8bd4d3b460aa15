/*
 * Sets up Bluetooth LE and gives one entry point to scan, connect, read, write and disconnect
 * through a BleScanner and a BleDataChannel. Both receive fixed proxy callbacks from initCallbacks
 * that forward to whatever listener fields hold when an event arrives, so listeners can be swapped
 * or cleared at any time. Scan and connect calls are ignored, and the other calls fail, until
 * initialize has succeeded.
 */
package com.lorrorix.blecontroller.core;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.lorrorix.blecontroller.lnterface.IBleConnectState;
import com.lorrorix.blecontroller.lnterface.IBleGetData;
import com.lorrorix.blecontroller.lnterface.IBleScan;
import com.lorrorix.blecontroller.state.BleState;

//扫描、连接的管理
public class BleManager{

	private IBleScan scanListener;//扫描监听器
	private IBleGetData dataListener;//数据接收监听器
	private IBleConnectState connectListener;//连接状态监听器
	private BluetoothAdapter adapter;//适配器
	private BleScanner scanner;//扫描器
	private BleDataChannel dataChannel;
	private Handler handler;
	
	//防止异步调用，出错，导致程序崩溃
	private IBleScan scanProxy;//第一层扫描代理
	private IBleConnectState connectProxy;
	private BleState connectState;//本次连接最近的状态，连接中途才设的监听器先收到它
	private IBleGetData dataProxy;
	
	private Application application;
	
	public BleManager(Application application) {
		this.application = application;
		// new Handler() binds to the Looper of the thread that constructs the manager, so that
		// thread needs one.
		handler = new Handler();
	}
	
	private void initCallbacks() {
		// 设置扫描回调
		scanProxy = new IBleScan() {
			@Override
			public void onScan(BluetoothDevice device, int rssi) {
				if (scanListener != null) {
					scanListener.onScan(device, rssi);
				}
			}
			@Override
			public void onScanStateChange(BleState state) {
				if (scanListener != null) {
					scanListener.onScanStateChange(state);
				}
			}
		};
		//设置连接状态回调
		connectProxy = new IBleConnectState() {
			@Override
			public void onConnectStateChange(BleState state) {
				connectState = state;
				if (connectListener != null) {
					connectListener.onConnectStateChange(state);
				}
			}
		};
		//设置数据回调
		dataProxy = new IBleGetData() {
			@Override
			public void onGetData(byte[] data) {
				if (dataListener != null) {
					dataListener.onGetData(data);
				}
			}
		};
		dataChannel.setConnectStateListener(connectProxy);
		dataChannel.setDataListener(dataProxy);
	}
	
	// 初始化蓝牙组件
	public int initialize(){
		// Results: 1 ready, -1 SDK below 18, -2 no BLE feature, -3 adapter missing or not enabled.
		// Example: an adapter that is off and whose enable() returns false gives -3 and leaves
		// scanner null.
		int result = 1;
		if (Build.VERSION.SDK_INT < 18) {
			// 不支持
			result = -1;
			System.out.println("系统版本不支持");
		} else if (!application.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// 硬件不支持
			result = -2;
			System.out.println("硬件不支持");
		} else {
			BluetoothManager bm = (BluetoothManager) application
					.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = bm.getAdapter();
			//检测蓝牙状态，已经打开继续，否则强制打开
			if (adapter == null || !adapter.isEnabled()) {
				System.out.println("蓝牙未开");
				boolean enable = adapter != null && adapter.enable();
				if (enable) {
					System.out.println("自动打开蓝牙成功");
				} else {
					return -3; //无法打开蓝牙
				}
			}
			
			//创建通道
			if (dataChannel == null) {
				// The channel is kept across calls, while proxies and scanner are rebuilt each
				// time, so a repeated initialize registers new proxies on the same channel.
				dataChannel = new BleDataChannel(application, handler);
			}
			initCallbacks();
			//创建扫描器
			scanner = new BleScanner(adapter, scanProxy);
		}
	    return result;
	}
	
	public void startScan(int timeout){
		if (scanner != null) {
			scanner.startScan(timeout);
		}
	}
	
	/**
	 * The replay runs on the caller's thread, while later states arrive through the channel's
	 * main-executor path.
	 */
	public void setConnectStateListener(IBleConnectState listener){
		this.connectListener = listener;
		if (listener != null && connectState != null) listener.onConnectStateChange(connectState);
	}
	
	public void setDataListener(IBleGetData listener){
		this.dataListener = listener;
	}
	
	public void setScanListener(IBleScan listener){
		this.scanListener = listener;
	}
	
	public void connect(String address){
		if (scanner != null) {
			// Clearing the cached state keeps an earlier attempt's state from being replayed to a
			// listener set during this one.
			connectState = null;
			scanner.stopScan();
			dataChannel.connect(address, false);
		}
	}
	
	public void writeData(byte[] data){
		// writeData, disconnect and readData have no null check, so each needs initialize to
		// have succeeded first.
		dataChannel.writeData(data);
	}
	
	public void stopScan(){
		if (scanner != null) {
			scanner.stopScan();
		}
	}

	public void disconnect(){
		dataChannel.disconnect(true);
	}
	
	public void readData(){
		dataChannel.readData();
	}
	
	public boolean isNotifyEnabled(){
		return dataChannel.isNotifyEnabled();
	}
}
