/* Stand-in for MPAndroidChart's XAxis (not served by any registry here): keeps the position it is given. */
package com.github.mikephil.charting.components;

public class XAxis {
    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
