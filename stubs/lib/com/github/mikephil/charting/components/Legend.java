// Stand-in for MPAndroidChart 2.x Legend (not served): whether the chart shows its data sets' colour keys.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
