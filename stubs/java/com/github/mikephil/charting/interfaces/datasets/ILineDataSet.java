/* Stand-in for MPAndroidChart 2.x's ILineDataSet (not served by any registry here): the type LineData holds
   its data sets as. */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
