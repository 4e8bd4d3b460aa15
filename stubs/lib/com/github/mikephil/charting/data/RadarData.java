// Stand-in for MPAndroidChart 2.x RadarData (not served): the radar's axis labels and its data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData extends ChartData<RadarDataSet> {
    public RadarData(List<String> xVals, RadarDataSet set) {
        super(xVals, set);
    }
}
