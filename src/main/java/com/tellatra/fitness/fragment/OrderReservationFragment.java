/*
 * Shows a web page whose URL comes from the fragment arguments. onCreateView builds a
 * JavaScript-enabled WebView, calls OkHttpManager.webCookie and then loads the URL, and subclasses
 * reach the view through the protected webView field.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.OkHttpManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 商城预约记录网页
 */
public class OrderReservationFragment extends BaseFragment {
    protected static final String ARG_URL = "arg_url";
    protected WebView webView;

    public static OrderReservationFragment newInstance(String url) {
        OrderReservationFragment fragment = new OrderReservationFragment();
        fragment.setArguments(urlArgs(url));
        return fragment;
    }

    /**
     * Package-private so that OrderBuyFragment's factory stores its URL under the same key that
     * onCreateView reads.
     */
    static Bundle urlArgs(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing the URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        OkHttpManager.webCookie(mActivity);
        // Expects the arguments set by a newInstance factory; with no arguments, getArguments
        // returns null and this line throws.
        webView.loadUrl(getArguments().getString(ARG_URL));
        mRootView = webView;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
