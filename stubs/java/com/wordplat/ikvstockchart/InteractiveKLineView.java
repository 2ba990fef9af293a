/* Stand-in for ikvStockChart's InteractiveKLineView (not served by any registry here): keeps the entry set it
   is given, draws nothing. */
package com.wordplat.ikvstockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wordplat.ikvstockchart.entry.EntrySet;

public class InteractiveKLineView extends View {
    private EntrySet entrySet;

    public InteractiveKLineView(Context context) {
        super(context);
    }

    public InteractiveKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntrySet(EntrySet entrySet) {
        this.entrySet = entrySet;
    }

    public EntrySet getEntrySet() {
        return entrySet;
    }

    /* Redraws from the entry set. */
    public void notifyDataSetChanged() {
        invalidate();
    }
}
