/*
 * Draws a filled radar chart over six exercise categories. init clears the chart's description,
 * and setData turns a list of numbers into one data set in the app's primary colour and redraws
 * the chart.
 */
package com.tellatra.fitness.handler;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 当日六类运动量雷达图
 */
public class RadarChartHandler {
    /**
     * These are the axis labels. setData pairs value i with label i, so the values must come in
     * this order.
     */
    private static final String[] AXES = {"胸部", "背部", "肩部", "手臂", "腿部", "有氧"};

    private final RadarChart mChart;

    public RadarChartHandler(RadarChart chart) {
        mChart = chart;
    }

    public void init() {
        mChart.setDescription("");
    }

    public void setData(ArrayList<Integer> values) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // The second Entry argument is the x index, which places the value on the AXES label
            // at the same position.
            entries.add(new Entry(values.get(i), i));
        }
        int color = mChart.getResources().getColor(R.color.colorPrimary);
        RadarDataSet set = new RadarDataSet(entries, "");
        set.setColor(color);
        set.setFillColor(color);
        set.setDrawFilled(true);
        mChart.setData(new RadarData(Arrays.asList(AXES), set));
        mChart.invalidate();
    }
}
