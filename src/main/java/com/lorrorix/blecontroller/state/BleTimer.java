/*
 * Times one BLE step. timeingBegins re-arms a single delayed task that calls the owner's postState
 * with (order, TIME_OUT), reset cancels that task and clears the count, and stepping counts
 * failures against the limit.
 */
package com.lorrorix.blecontroller.state;

import android.os.Handler;
import android.os.Looper;

import com.lorrorix.blecontroller.core.BleBase;

/**
 * 一步操作的超时计时：超时后向 owner 报 (order, TIME_OUT)；stepping 记一次失败，到 steps 次即放弃。
 */
public class BleTimer {

    private final int timeout;
    private final int steps;
    private final BleBase owner;
    private final int order;
    private int step;
    /**
     * Bound to the main looper, so the timeout report runs on the main thread whichever thread
     * armed the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            owner.postState(new BleState(order, BleStateCodeState.TIME_OUT));
        }
    };

    public BleTimer(int timeout, int steps, BleBase owner, int order) {
        this.timeout = timeout;
        this.steps = steps;
        this.owner = owner;
        this.order = order;
    }

    //开始计时（重新计时）
    public void timeingBegins() {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeout);
    }

    //记一次失败，返回 true 表示次数已用完
    public boolean stepping() {
        // The increment comes before the compare, so with steps = 3 the calls return false, false,
        // true. The count keeps rising until reset.
        return ++step >= steps;
    }

    public void reset() {
        handler.removeCallbacks(timeoutTask);
        step = 0;
    }
}
