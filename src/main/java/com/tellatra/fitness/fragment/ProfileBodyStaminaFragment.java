/*
 * Shows a member's history for five stamina tests as a bar chart, with two rows of five radio
 * buttons and a text line giving the standard range. A GET request from get() returns one JSON
 * object, which is kept in data and drawn by parse(). parse() charts whichever test is checked in
 * the value row and writes each test's latest result into that row's buttons. setData(position)
 * draws the dashed standard lines and bars for one test, and it reuses the chart's first data set
 * after the first draw. The value row's listener keeps the tag row in step with it, and the last
 * response is saved to the Bundle so a recreated view can redraw without a request.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体质
 */
public class ProfileBodyStaminaFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the last server response, stored as JSON text by onSaveInstanceState and read
     * back in onCreateView.
     */
    private static final String KEY_DATA = "key_data";
    /**
     * Index-aligned with titles, rbValues, the body_rb_tag ids and the setData positions: index i
     * names the response array whose entries are charted and summarised for test i.
     */
    private static final String[] keys = new String[]{"blArray", "tjArray", "fwcArray", "fhlArray", "zwtArray"};
    private static final String[] titles = new String[]{"背力测试", "台阶测试", "俯卧撑", "肺活量", "坐位体前屈"};

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RadioGroup rgTag;
    private RadioGroup rgValue;
    /**
     * Value-row buttons, filled in onCreateView in the same order as keys, so rbValues[i] shows
     * the latest result for keys[i].
     */
    private RadioButton[] rbValues = new RadioButton[5];
    private BarChart barChart;
    private TextView tvStandard;

    /**
     * Last successful response, shared by parse, setData and onSaveInstanceState, and null until a
     * response or a restore arrives.
     */
    private JSONObject data;
    /**
     * Set by setData to the array currently charted; parse and onCreateView use locals of the same
     * name that shadow it.
     */
    private JSONArray array;


    /**
     * The arguments Bundle is empty because the fragment loads all its content itself.
     */
    public static ProfileBodyStaminaFragment newInstance() {
        Bundle args = new Bundle();
        ProfileBodyStaminaFragment fragment = new ProfileBodyStaminaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_body_stamina, container, false);
        // 顶部加载控件
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        // Reads colorPrimary from the activity theme for the refresh spinner, falling back to
        // black, and recycles the TypedArray once the colour is read.
        int[] attrs = new int[]{R.attr.colorPrimary};
        TypedArray array = mActivity.obtainStyledAttributes(attrs);
        int colorPrimary = array.getColor(0, Color.BLACK);
        array.recycle();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeColors(colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        rgTag = (RadioGroup) mRootView.findViewById(R.id.body_rg_tag);
        rgValue = (RadioGroup) mRootView.findViewById(R.id.body_rg_value);
        barChart = (BarChart) mRootView.findViewById(R.id.body_chart_bar);
        tvStandard = (TextView) mRootView.findViewById(R.id.body_tv_standard);
        rbValues[0] = (RadioButton) mRootView.findViewById(R.id.body_rb_value1);
        rbValues[1] = (RadioButton) mRootView.findViewById(R.id.body_rb_value2);
        rbValues[2] = (RadioButton) mRootView.findViewById(R.id.body_rb_value3);
        rbValues[3] = (RadioButton) mRootView.findViewById(R.id.body_rb_value4);
        rbValues[4] = (RadioButton) mRootView.findViewById(R.id.body_rb_value5);
        initBarChart();
        // 恢复数据
        if (savedInstanceState != null && savedInstanceState.getString(KEY_DATA) != null) {
            try {
                data = new JSONObject(savedInstanceState.getString(KEY_DATA));
                parse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A first creation, or a restore from before any data arrived, has nothing to restore,
            // so load from the server.
            onRefresh();
        }
        mRootView.findViewById(R.id.body_tv_more).setOnClickListener(this);
        // The listener is attached only after any restore and its parse() call.
        rgValue.setOnCheckedChangeListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets up the chart once per view; setData later adds limit lines to the left axis and
     * replaces the data.
     */
    private void initBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // no description text
        barChart.setDescription("");
        // 控制显示数据的显示个数
        barChart.setMaxVisibleValueCount(60);
        // 手势操作
        barChart.setPinchZoom(false);
        // Y轴不可缩放
        barChart.setScaleYEnabled(false);
        // 是否显示背景
        barChart.setDrawGridBackground(false);
        XAxis xAxis = barChart.getXAxis();
        // 设置底部轴线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X轴网格线
        xAxis.setDrawGridLines(false);
        // X轴轴线颜色
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorLine));
        // X文字颜色
        xAxis.setTextColor(getResources().getColor(R.color.textSecondary));
        YAxis leftAxis = barChart.getAxisLeft();
        // The left axis draws no labels, line or grid, so only the bars, their value text and the
        // dashed limit lines show up.
        leftAxis.setDrawLabels(false);
        // 是否绘制轴线
        leftAxis.setDrawAxisLine(false);
        // 是否绘制Y轴对应的网格线
        leftAxis.setDrawGridLines(false);
        // Fixing the minimum at zero makes bar heights start at 0 rather than at the smallest
        // value.
        leftAxis.setAxisMinValue(0f);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        // The right axis is disabled outright; its other settings have no visible effect.
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0f);
        Legend l = barChart.getLegend();
        l.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" text has this listener; it opens the container activity on its
        // physical-test page.
        switch (v.getId()) {
            case R.id.body_tv_more:
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_PHYSICAL);
                break;
        }
    }

    /**
     * Sends the GET request for this member's stamina file; the call is kept in mCall, and the
     * callbacks below stop the refresh spinner before anything else.
     */
    private void get() {
        mCall = UrlManager.okHttp(mActivity)
                .path("action/userjson/memberFile.jsp")
                .action("getFileTineng")
                .get(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // The toast depends on whether a network was available: a generic
                        // request-failure message, or a no-network message.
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
                        // A null object leaves the view unchanged and shows no message.
                        JSONObject object = result.jsonObject(false);
                        if (object != null) {
                            // Only a response whose "type" is true replaces data; when "type" is
                            // false or missing, the server's "msg" is shown and the old data and
                            // chart stay.
                            if (object.optBoolean("type", false)) {
                                data = object;
                                parse();
                            } else {
                                LogManager.tS(mActivity, object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Redraws the chart for the test checked in the value row, then labels all five value buttons;
     * with nothing checked, the default case skips the chart and only the labels change.
     */
    private void parse() {
        // 更新数据
        switch (rgValue.getCheckedRadioButtonId()) {
            case R.id.body_rb_value1:
                setData(0);
                barChart.invalidate();
                break;
            case R.id.body_rb_value2:
                setData(1);
                barChart.invalidate();
                break;
            case R.id.body_rb_value3:
                setData(2);
                barChart.invalidate();
                break;
            case R.id.body_rb_value4:
                setData(3);
                barChart.invalidate();
                break;
            case R.id.body_rb_value5:
                setData(4);
                barChart.invalidate();
                break;
            default:
                break;
        }
        // 更新数值
        for (int i = 0; i < keys.length; i++) {
            JSONArray array = data.optJSONArray(keys[i]);
            if (array.length() > 0) {
                // The last entry is taken as the latest result, and its "value" is shown as the
                // raw text sent, while the chart shows optInt of it, so 42.7 appears as "42.7"
                // here but as a bar of 42.
                JSONObject obj = array.optJSONObject(array.length() - 1);
                rbValues[i].setText(obj.optString("value"));
            } else {
                rbValues[i].setText("--");
            }
        }
    }

    /**
     * Keeps the tag row matched to the value row: checking value button i checks tag button i and
     * redraws test i; if that tag is already checked, nothing is redrawn.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.body_rb_value1:
                if (rgTag.getCheckedRadioButtonId() != R.id.body_rb_tag1) {
                    rgTag.check(R.id.body_rb_tag1);
                    setData(0);
                    barChart.invalidate();
                }
                break;
            case R.id.body_rb_value2:
                if (rgTag.getCheckedRadioButtonId() != R.id.body_rb_tag2) {
                    rgTag.check(R.id.body_rb_tag2);
                    setData(1);
                    barChart.invalidate();
                }
                break;
            case R.id.body_rb_value3:
                if (rgTag.getCheckedRadioButtonId() != R.id.body_rb_tag3) {
                    rgTag.check(R.id.body_rb_tag3);
                    setData(2);
                    barChart.invalidate();
                }
                break;
            case R.id.body_rb_value4:
                if (rgTag.getCheckedRadioButtonId() != R.id.body_rb_tag4) {
                    rgTag.check(R.id.body_rb_tag4);
                    setData(3);
                    barChart.invalidate();
                }
                break;
            case R.id.body_rb_value5:
                if (rgTag.getCheckedRadioButtonId() != R.id.body_rb_tag5) {
                    rgTag.check(R.id.body_rb_tag5);
                    setData(4);
                    barChart.invalidate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws test position (0 to 4): it sets the standard text, replaces the left axis's limit
     * lines, then loads that test's entries as bars in array order.
     */
    private void setData(int position) {
        // The standard bounds for all five tests come from this one nested object.
        JSONObject standardJson = data.optJSONObject("standard_json");
        // 设置标准
        switch (position) {
            case 0:
                // optInt returns 0 for a missing key, so a missing bound gives a limit line at 0
                // and a "0kg" label.
                int minLimit = standardJson.optInt("beli_min");
                int maxLimit = standardJson.optInt("beli_max");
                tvStandard.setText("标准：" + minLimit + "kg～" + maxLimit + "kg");
                LimitLine ll1 = new LimitLine(minLimit);
                ll1.setLineColor(getResources().getColor(R.color.colorLine));
                ll1.enableDashedLine(10f, 5f, 0f);
                LimitLine ll2 = new LimitLine(maxLimit);
                ll2.setLineColor(getResources().getColor(R.color.colorLine));
                ll2.enableDashedLine(10f, 5f, 0f);
                YAxis leftAxis = barChart.getAxisLeft();
                // Clearing first stops lines from the previously shown test from building up on
                // the axis.
                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(ll1);
                leftAxis.addLimitLine(ll2);
                break;
            case 1:
                // This test reads doubles, so the label shows a decimal part: a minimum of 12
                // prints as "12.0次".
                float minLimit1 = (float) standardJson.optDouble("taijie_min");
                float maxLimit1 = (float) standardJson.optDouble("taijie_max");
                tvStandard.setText("标准：" + minLimit1 + "次～" + maxLimit1 + "次");
                LimitLine ll11 = new LimitLine(minLimit1);
                ll11.setLineColor(getResources().getColor(R.color.colorLine));
                ll11.enableDashedLine(10f, 5f, 0f);
                LimitLine ll21 = new LimitLine(maxLimit1);
                ll21.setLineColor(getResources().getColor(R.color.colorLine));
                ll21.enableDashedLine(10f, 5f, 0f);
                YAxis leftAxis1 = barChart.getAxisLeft();
                leftAxis1.removeAllLimitLines();
                leftAxis1.addLimitLine(ll11);
                leftAxis1.addLimitLine(ll21);
                break;
            case 2:
                // This test has one threshold, so only one dashed line is drawn.
                int minLimit2 = standardJson.optInt("fuwocheng");
                tvStandard.setText("标准：" + minLimit2 + "次");
                LimitLine ll12 = new LimitLine(minLimit2);
                ll12.setLineColor(getResources().getColor(R.color.colorLine));
                ll12.enableDashedLine(10f, 5f, 0f);
                YAxis leftAxis2 = barChart.getAxisLeft();
                leftAxis2.removeAllLimitLines();
                leftAxis2.addLimitLine(ll12);
                break;
            case 3:
                int minLimit3 = standardJson.optInt("feihuoliang_min");
                int maxLimit3 = standardJson.optInt("feihuoliang_max");
                tvStandard.setText("标准：" + minLimit3 + "ml～" + maxLimit3 + "ml");
                LimitLine ll13 = new LimitLine(minLimit3);
                ll13.setLineColor(getResources().getColor(R.color.colorLine));
                ll13.enableDashedLine(10f, 5f, 0f);
                LimitLine ll23 = new LimitLine(maxLimit3);
                ll23.setLineColor(getResources().getColor(R.color.colorLine));
                ll23.enableDashedLine(10f, 5f, 0f);
                YAxis leftAxis3 = barChart.getAxisLeft();
                leftAxis3.removeAllLimitLines();
                leftAxis3.addLimitLine(ll13);
                leftAxis3.addLimitLine(ll23);
                break;
            case 4:
                int minLimit4 = standardJson.optInt("zuoweitiqianqu_min");
                int maxLimit4 = standardJson.optInt("zuoweitiqianqu_max");
                tvStandard.setText("标准：" + minLimit4 + "cm～" + maxLimit4 + "cm");
                LimitLine ll14 = new LimitLine(minLimit4);
                ll14.setLineColor(getResources().getColor(R.color.colorLine));
                ll14.enableDashedLine(10f, 5f, 0f);
                LimitLine ll24 = new LimitLine(maxLimit4);
                ll24.setLineColor(getResources().getColor(R.color.colorLine));
                ll24.enableDashedLine(10f, 5f, 0f);
                YAxis leftAxis4 = barChart.getAxisLeft();
                leftAxis4.removeAllLimitLines();
                leftAxis4.addLimitLine(ll14);
                leftAxis4.addLimitLine(ll24);
                break;
        }
        // 设置数据
        array = data.optJSONArray(keys[position]);
        // X轴数据
        ArrayList<String> xVals = new ArrayList<>();
        // y轴数据
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // tinengTime is in seconds; the 1000L makes the product a long, so 1,700,000,000 s
            // becomes 1,700,000,000,000 ms without int overflow, and it is then formatted as
            // month-day for the x label.
            xVals.add(DateManager.string(jsonObject.optInt("tinengTime") * 1000L, "MM-dd"));
            // The bar's x index is the entry's position in the array, matching its label in xVals.
            yVals1.add(new BarEntry(jsonObject.optInt("value"), i));
        }
        // After the first draw, the existing data set gets the new values and labels and both are
        // notified; the set keeps its first title, but the legend is off, so that title is not
        // shown.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals1);
            barChart.getData().setXVals(xVals);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            // First draw only: the 70% bar space gives narrow bars, and the colour, text size and
            // formatter set here carry over to later tests.
            BarDataSet set1 = new BarDataSet(yVals1, titles[position]);
            set1.setBarSpacePercent(70f);
            set1.setColor(getResources().getColor(R.color.colorBar));
            BarData data = new BarData(xVals, set1);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // The pattern has no fraction part, so 42.6 is shown as "43".
                    return new DecimalFormat("######").format(value);
                }
            });
            data.setValueTextColor(getResources().getColor(R.color.colorSecondary));
            barChart.setData(data);
        }
        // Runs after data is attached and sets zoom limits, so between 7 and 28 x positions can
        // fit on screen at once.
        barChart.setVisibleXRange(7, 28);
    }

    /**
     * Saves the response only when one has arrived; otherwise nothing is stored, and onCreateView
     * requests the data again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (data != null) {
            outState.putString(KEY_DATA, data.toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the pull gesture and once from onCreateView; the direct call does not turn the
     * spinner on, though the callbacks still turn it off.
     */
    @Override
    public void onRefresh() {
        get();
    }
}
