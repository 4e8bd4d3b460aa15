/*
 * Renders a BleState as readable Chinese text by looking up its order and state codes in two
 * switches and joining the two labels into a command and status string. Unknown codes do not
 * throw; they fall through to a label that carries the raw number. Each call also logs its input
 * through BLEL.
 */
package com.lorrorix.blecontroller.util;

import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;

public class BleStateUtil {

    /**
     * 把状态码转换成字符串
     *
     * @return 字符
     */
    public static String getState(BleState bleState) {
        BLEL.logInfo("状态字符串", "BGBleClient.getState(" + bleState + ")");
        String stateStr = "";
        // bleState must not be null: reading order here throws a NullPointerException on null
        // input.
        switch (bleState.order) {
            case BleStateCodeOrder.CS_BLE_SEARCH:
                stateStr = "蓝牙搜索";
                break;
            case BleStateCodeOrder.CS_BLE_CONNECT:
                stateStr = "蓝牙连接";
                break;
            case BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES:
                stateStr = "发现服务";
                break;
            case BleStateCodeOrder.CS_DEVICE_VOLTAGE:
                stateStr = "设备电压";
                break;
            case BleStateCodeOrder.CS_GET_DATA:
                stateStr = "数据";
                break;
            case BleStateCodeOrder.CS_GET_SN:
                stateStr = "SN码";
                break;

            default:
                // Unknown orders keep their number, so order 7000 gives 未知order》》》7000 rather than
                // an exception.
                stateStr = "未知order》》》" + bleState.order;
                break;
        }

        String stateDesc;
        switch (bleState.state) {
            case BleStateCodeState.ING:
                stateDesc = "正在进行时";
                break;
            case BleStateCodeState.RESPONSE:
                stateDesc = "操作已响应";
                break;
            case BleStateCodeState.TIME_OUT:
                stateDesc = "操作已超时";
                break;
            case BleStateCodeState.FINISH:
                stateDesc = "操作已完成";
                break;
            case BleStateCodeState.FAILURE:
                stateDesc = "操作已失败";
                break;
            case BleStateCodeState.ERROR:
                stateDesc = "错误";
                break;
            case BleStateCodeState.OUTAGES:
                stateDesc = "意外中断";
                break;
            case BleStateCodeState.CANCEL:
                stateDesc = "操作已取消";
                break;
            default:
                // Same fallback for state, so the default 0 from the no-argument BleState
                // constructor prints 未知state》》》0.
                stateDesc = "未知state》》》" + bleState.state;
                break;
        }

        // Example: new BleState(CS_BLE_CONNECT, ERROR), as built by BleState.newConnectError(),
        // yields 命令：蓝牙连接，状态:错误.
        return "命令：" + stateStr + "，状态:" + stateDesc;
    }
}
