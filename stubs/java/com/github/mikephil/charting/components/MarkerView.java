/* Stand-in for MPAndroidChart 2.x's MarkerView (not served by any registry here): the view a chart shows over
   a highlighted value, its layout inflated into itself. Subclasses fill it in refreshContent and place it with
   the offsets. The chart stand-ins never highlight, so they never call these. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Only inflates, whereas MPAndroidChart also measures the inflated layout and lays it out.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);
}
