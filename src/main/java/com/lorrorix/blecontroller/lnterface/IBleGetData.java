/*
 * Callback receiving the raw bytes of each data notification BleDataChannel forwards.
 */
package com.lorrorix.blecontroller.lnterface;

public interface IBleGetData {
	//当接收到设备返回的数据
	void onGetData(byte[] data);
}
