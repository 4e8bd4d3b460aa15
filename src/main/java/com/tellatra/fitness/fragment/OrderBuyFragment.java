/*
 * Reuses the reservation page's web view for the shop order page and adds back-key handling. The
 * back key walks back through the web history and closes the activity once there is no more
 * history.
 */
package com.tellatra.fitness.fragment;

import android.view.KeyEvent;

/**
 * 商城订单网页; 返回键先在网页中后退, 无可后退时关闭页面
 */
public class OrderBuyFragment extends OrderReservationFragment {

    public static OrderBuyFragment newInstance(String url) {
        OrderBuyFragment fragment = new OrderBuyFragment();
        fragment.setArguments(urlArgs(url));
        return fragment;
    }

    /**
     * This is not an override. Any other key returns false and stays unconsumed, while the back
     * key always returns true, whichever branch runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            mActivity.finish();
        }
        return true;
    }
}
