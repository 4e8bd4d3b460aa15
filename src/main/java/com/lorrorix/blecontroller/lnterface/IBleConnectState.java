/*
 * Callback through which connection state changes arrive as BleState values.
 */
package com.lorrorix.blecontroller.lnterface;

import com.lorrorix.blecontroller.state.BleState;

public interface IBleConnectState {
	//连接状态回调
	void onConnectStateChange(BleState state);
}
