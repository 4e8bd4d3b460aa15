/*
 * Stage codes 1 to 8 for BleState.state, from in progress through response, timeout, finish,
 * failure, error, interruption and cancel; BleStateUtil.getState flags any other value as unknown.
 */
package com.lorrorix.blecontroller.state;

public class BleStateCodeState {
    /**
     * 进行中
     */
    public static final int ING = 1;
    /**
     * 收到回应
     */
    public static final int RESPONSE = 2;
    /**
     * 超时
     */
    public static final int TIME_OUT = 3;
    /**
     * 完成
     */
    public static final int FINISH = 4;
    /**
     * 失败
     */
    public static final int FAILURE = 5;
    /**
     * 错误
     */
    public static final int ERROR = 6;
    /**
     * 被中断，意外终止
     */
    public static final int OUTAGES = 7;
    /**
     * 取消
     */
    public static final int CANCEL = 8;

}
