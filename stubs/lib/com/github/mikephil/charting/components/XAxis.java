// Stand-in for MPAndroidChart 2.x XAxis (not served): where and in which colours the x labels go.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis extends AxisBase {
    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mAxisLineColor = Color.GRAY;
    private int mTextColor = Color.BLACK;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public enum XAxisPosition {
        /**
         * Only two positions exist here; MPAndroidChart also offers BOTH_SIDED, TOP_INSIDE and
         * BOTTOM_INSIDE.
         */
        TOP, BOTTOM
    }
}
