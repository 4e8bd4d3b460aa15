// Stand-in for MPAndroidChart 2.x AxisBase (not served): what X and Y axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    private boolean mEnabled = true;
    private boolean mDrawGridLines = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
