/*
 * Shows a body-test summary fetched from the server. onCreateView sets up a pull-to-refresh layout
 * and calls onRefresh right away, and onRefresh issues a GET whose success callback hands the JSON
 * to parse. parse rebuilds the container from scratch on every call: one header view, then four
 * status rows, each with a low, normal or high icon chosen from the response. The fragment stays
 * on the event bus from onCreate to onDestroy, so an update posted from BodyFatNewActivity can
 * start another load. Tapping the "more" view opens the measurements screen.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.BodyFatNewActivity;
import com.tellatra.fitness.activity.ContainerActivity;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class ProfileBodyTestFragment extends BaseFragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Saved in onCreateView so that parse, which runs later from a network callback, can inflate
     * rows.
     */
    private LayoutInflater layoutInflater;
    private LinearLayout llContainer;
    /**
     * May be null if the layout lacks this id, so every use of it is null-checked.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public ProfileBodyTestFragment() {
    }

    public static ProfileBodyTestFragment newInstance() {
        // The bundle is empty, but setting it means getArguments returns a bundle instead of null.
        Bundle args = new Bundle();
        ProfileBodyTestFragment fragment = new ProfileBodyTestFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the bus subscription to the
        // fragment's lifetime, so eventUpdate is only delivered between the two.
        EventManager.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        mRootView = inflater.inflate(R.layout.fragment_profile_body_test, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        // Reads colorPrimary from the activity theme and falls back to black if it is unset. The
        // TypedArray is recycled as soon as the colour is read.
        int[] attrs = {R.attr.colorPrimary};
        TypedArray array = mActivity.obtainStyledAttributes(attrs);
        int colorPrimary = array.getColor(0, Color.BLACK);
        array.recycle();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeColors(colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        llContainer = (LinearLayout) mRootView.findViewById(R.id.body_ll_container);
        // Loads data as soon as the views exist. onRefresh does not turn the spinner on, so this
        // first load shows no refresh indicator.
        onRefresh();

        mRootView.findViewById(R.id.body_tv_more).setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.body_tv_more:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_MEASUREMENTS);
                break;
        }
    }


    private void get() {
        // The call is kept in mCall. Both callbacks stop the refresh spinner first, so it stops
        // whether the request succeeds or fails.
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getFileTice")
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Picks the toast by connectivity: a request-failure message when a
                        // network is present, a no-network message otherwise.
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Only a JSON object whose "type" is true is parsed. If "type" is false,
                        // the server's "msg" is shown, or the unknown-error text when "msg" is
                        // absent. A body that gives no object shows the unknown-error text.
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            if (object.optBoolean("type", false)) {
                                parse(object);
                            } else {
                                LogManager.tS(mActivity,
                                        object.optString("msg", getString(R.string.http_unknown)));
                            }
                        } else {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }
                    }
                });
    }

    private void parse(JSONObject object) {
        // Clearing first means a refresh replaces the previous rows instead of adding a second set
        // below them.
        llContainer.removeAllViews();
        View headView = layoutInflater.inflate(R.layout.layout_value_integrated, null);
        // Any missing text field is shown as "--".
        String fen = object.optString("fen", "--");
        ((TextView) headView.findViewById(R.id.tv_fen)).setText(fen);
        // The suffix is added only when "sui" is present and non-empty. For example, "30" gets the
        // suffix, while a missing key shows only the default "--".
        String sui = object.optString("sui", "--") + (TextUtils.isEmpty(object.optString("sui", "")) ? "" : "岁");
        ((TextView) headView.findViewById(R.id.tv_sui)).setText(sui);
        String jianyi = object.optString("jianyi", "--");
        ((TextView) headView.findViewById(R.id.tv_jianyi)).setText(jianyi);
        llContainer.addView(headView);

        View bmiRow = layoutInflater.inflate(R.layout.layout_value_status, null);
        // The BMI icon is chosen from the number itself, not from a server code. Below 18.5 is
        // low, from 18.5 up to but not including 25 is normal, and 25 or more is high. For
        // example, 22.0 shows normal and 25.0 shows high.
        double bmi = object.optDouble("bmi");
        ((TextView) bmiRow.findViewById(R.id.status_tv_title)).setText(getString(R.string.state_bmi, bmi));
        if (bmi < 18.5) {
            bmiRow.findViewById(R.id.status_iv_low).setVisibility(View.VISIBLE);
        } else if (bmi < 25) {
            bmiRow.findViewById(R.id.status_iv_normal).setVisibility(View.VISIBLE);
        } else {
            bmiRow.findViewById(R.id.status_iv_high).setVisibility(View.VISIBLE);
        }
        llContainer.addView(bmiRow);

        View weightRow = layoutInflater.inflate(R.layout.layout_value_status, null);
        double weight = object.optDouble("weight");
        // Weight status is a server code: 1 is low, 2 is normal, 3 is high. Any other value leaves
        // all three icons as the layout has them, including the 0 that optInt returns when the key
        // is missing.
        int weightStatus = object.optInt("weightType");
        ((TextView) weightRow.findViewById(R.id.status_tv_title))
                .setText(getString(R.string.state_weight, weight));
        if (weightStatus == 1) {
            weightRow.findViewById(R.id.status_iv_low).setVisibility(View.VISIBLE);
        } else if (weightStatus == 2) {
            weightRow.findViewById(R.id.status_iv_normal).setVisibility(View.VISIBLE);
        } else if (weightStatus == 3) {
            weightRow.findViewById(R.id.status_iv_high).setVisibility(View.VISIBLE);
        }
        llContainer.addView(weightRow);

        View fatRateRow = layoutInflater.inflate(R.layout.layout_value_status, null);
        // Uses the same 1/2/3 status codes as weight, read from "tizhilvType".
        double tizhilv = object.optDouble("tizhilv");
        int tizhilvStatus = object.optInt("tizhilvType");
        ((TextView) fatRateRow.findViewById(R.id.status_tv_title))
                .setText(getString(R.string.state_fat_rate, tizhilv));
        if (tizhilvStatus == 1) {
            fatRateRow.findViewById(R.id.status_iv_low).setVisibility(View.VISIBLE);
        } else if (tizhilvStatus == 2) {
            fatRateRow.findViewById(R.id.status_iv_normal).setVisibility(View.VISIBLE);
        } else if (tizhilvStatus == 3) {
            fatRateRow.findViewById(R.id.status_iv_high).setVisibility(View.VISIBLE);
        }
        llContainer.addView(fatRateRow);

        View muscleRateRow = layoutInflater.inflate(R.layout.layout_value_status, null);
        // Uses the same 1/2/3 status codes, read from "jiroulvType".
        double jiroulv = object.optDouble("jiroulv");
        int jiroulvStatus = object.optInt("jiroulvType");
        ((TextView) muscleRateRow.findViewById(R.id.status_tv_title))
                .setText(getString(R.string.state_muscle_rate, jiroulv));
        if (jiroulvStatus == 1) {
            muscleRateRow.findViewById(R.id.status_iv_low).setVisibility(View.VISIBLE);
        } else if (jiroulvStatus == 2) {
            muscleRateRow.findViewById(R.id.status_iv_normal).setVisibility(View.VISIBLE);
        } else if (jiroulvStatus == 3) {
            muscleRateRow.findViewById(R.id.status_iv_high).setVisibility(View.VISIBLE);
        }
        llContainer.addView(muscleRateRow);


    }

    @Override
    public void onRefresh() {
        get();
    }

    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        // Handles only updates sent from BodyFatNewActivity and addressed to this exact class. All
        // other bus updates are ignored.
        if (update._fromClass.equals(BodyFatNewActivity.class)
                && update._toClass.equals(getClass())) {
            // A null payload, or an integer of zero or less, reloads the data. For example, 0 or
            // -1 refreshes but 3 does nothing. A non-null payload that is not an Integer makes the
            // cast throw ClassCastException.
            if (update._object != null) {
                int i = (int) update._object;
                if (i <= 0) {
                    onRefresh();
                }
            } else {
                onRefresh();
            }
        }
    }
}
