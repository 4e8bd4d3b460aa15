// Stand-in for MPAndroidChart 2.x RadarDataSet (not served): radar values with outline and fill colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends DataSet<Entry> {
    private int mFillColor;
    private boolean mDrawFilled;

    public RadarDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mFillColor = getColor();
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
