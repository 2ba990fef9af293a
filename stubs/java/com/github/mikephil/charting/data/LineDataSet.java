/* Stand-in for MPAndroidChart 2.x's LineDataSet (not served by any registry here): keeps its entries, label
   and the settings it is given, under the obfuscated names the code calls them by. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int color;
    private int circleColor;
    private float lineWidth;
    private float circleRadius;
    private boolean drawCircleHole = true;
    private float valueTextSize;
    private boolean drawFilled;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /* setColor */
    public void b(int color) {
        this.color = color;
    }

    /* setCircleColor */
    public void h(int color) {
        circleColor = color;
    }

    /* setLineWidth */
    public void c(float width) {
        lineWidth = width;
    }

    /* setCircleRadius */
    public void b(float radius) {
        circleRadius = radius;
    }

    /* setDrawCircleHole */
    public void b(boolean enabled) {
        drawCircleHole = enabled;
    }

    /* setValueTextSize */
    public void a(float size) {
        valueTextSize = size;
    }

    /* setDrawFilled */
    public void c(boolean filled) {
        drawFilled = filled;
    }

    /* setDrawValues */
    public void a(boolean enabled) {
        drawValues = enabled;
    }
}
