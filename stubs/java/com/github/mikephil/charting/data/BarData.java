/* Stand-in for MPAndroidChart 2.x's BarData (not served by any registry here): the x labels and the bar data
   set a BarChart is given. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSets = Collections.singletonList(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
