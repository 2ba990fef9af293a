/* Stand-in for MPAndroidChart's YAxis (not served by any registry here): keeps the settings it is given,
   under the obfuscated names the code calls them by. */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private Float axisMaxValue;
    private Float axisMinValue;
    private boolean startAtZero = true;
    private boolean drawLimitLinesBehindData;

    /* removeAllLimitLines: nothing ever adds a limit line to this stand-in, so there is none to remove. */
    public void h() {
    }

    /* setAxisMaxValue */
    public void b(float max) {
        axisMaxValue = max;
    }

    /* setAxisMinValue */
    public void a(float min) {
        axisMinValue = min;
    }

    /* setStartAtZero */
    public void c(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /* setDrawLimitLinesBehindData */
    public void a(boolean behind) {
        drawLimitLinesBehindData = behind;
    }

    /* setEnabled */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }
}
