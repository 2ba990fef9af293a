/* Stand-in for ikvStockChart's InteractiveKLineView (not served by any registry here): keeps the entry set it
   is given, draws nothing. a() is the obfuscated notifyDataSetChanged. */
package com.wordplat.ikvstockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wordplat.ikvstockchart.c.b_2;

public class InteractiveKLineView extends View {
    private b_2 entrySet;

    public InteractiveKLineView(Context context) {
        super(context);
    }

    public InteractiveKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntrySet(b_2 entrySet) {
        this.entrySet = entrySet;
    }

    public b_2 getEntrySet() {
        return entrySet;
    }

    /* notifyDataSetChanged: redraws from the entry set */
    public void a() {
        invalidate();
    }
}
