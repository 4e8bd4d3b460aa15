// Stand-in for MPAndroidChart 2.x ViewPortHandler (not served): the chart's content area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContent = new RectF();

    /**
     * Always an empty rect here; MPAndroidChart sizes it to the chart's content area.
     */
    public RectF getContentRect() {
        return mContent;
    }
}
