/*
 * Operation codes for BleState.order, spaced 1000 apart; BleStateUtil.getState labels each one and
 * reports any other value as an unknown order.
 */
package com.lorrorix.blecontroller.state;

public class BleStateCodeOrder {
    public static final int CS_BLE_SEARCH = 1000;//一次蓝牙搜索
    public static final int CS_BLE_CONNECT = 2000;//一次蓝牙连接
    public static final int CS_DEVICE_VOLTAGE = 3000;//获取设备电压
    public static final int CS_GET_DATA = 4000;//获取数据
    public static final int CS_GET_SN = 5000;//获取sn码
    public static final int CS_BLE_DISCOVERED_SERVICES = 6000;//蓝牙服务的发现

    public BleStateCodeOrder() {
    }
}
