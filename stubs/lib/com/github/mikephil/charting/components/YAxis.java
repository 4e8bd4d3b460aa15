// Stand-in for MPAndroidChart 2.x YAxis (not served): value labels, axis line, lower bound and limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mDrawLabels = true;
    private boolean mDrawAxisLine = true;
    private Float mAxisMinValue;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /**
     * Gives null until setAxisMinValue is called, whereas MPAndroidChart returns, as a plain
     * float, the minimum it computed for the axis.
     */
    public Float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
