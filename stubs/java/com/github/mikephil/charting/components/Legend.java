/* Stand-in for MPAndroidChart's Legend (not served by any registry here): keeps the form it is given. */
package com.github.mikephil.charting.components;

public class Legend {
    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public enum LegendForm {
        LINE
    }
}
