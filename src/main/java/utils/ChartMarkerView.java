/*
 * Shows the value of a highlighted chart entry in the layout's tvContent text view, with the
 * marker drawn centred horizontally above the touched point.
 */
package utils;

import android.content.Context;
import android.widget.TextView;

import com.br.talrolor.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartMarkerView extends MarkerView {

    private TextView tvContent;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText("" + e.getVal());
    }

    @Override
    public int getXOffset(float xpos) {
        // Moving left by half the width centres the marker over the point, and moving up by the
        // full height puts its bottom edge at the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
