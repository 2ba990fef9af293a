/* Stand-in for MPAndroidChart's YAxis (not served by any registry here): keeps the settings it is given. */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private Float axisMaxValue;
    private Float axisMinValue;
    private boolean startAtZero = true;
    private boolean drawLimitLinesBehindData;

    /* No limit line is ever added, so there is none to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        drawLimitLinesBehindData = behind;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
