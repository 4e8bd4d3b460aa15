/*
 * Holds one BLE progress report as two codes: order names the operation, from BleStateCodeOrder,
 * and state its stage, from BleStateCodeState.
 */
package com.lorrorix.blecontroller.state;

public class BleState {

    /**
     * Both fields default to 0, which matches no order or state constant.
     */
    public int order = 0;
    public int state = 0;

    /**
     * 新建一个蓝牙连接错误的类
     */
    public static BleState newConnectError() {
        return new BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.ERROR);
    }

    public BleState() {
    }

    public BleState(int order, int state) {
        this.order = order;
        this.state = state;
    }

    public BleState(BleState bleState) {
        this.order = bleState.order;
        this.state = bleState.state;
    }

    @Override
    public String toString() {
        return "BleState{" +
                "order=" + order +
                ", state=" + state +
                '}';
    }
}
