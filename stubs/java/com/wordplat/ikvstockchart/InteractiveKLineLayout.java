/* Stand-in for ikvStockChart's InteractiveKLineLayout (not served by any registry here): a layout holding the
   InteractiveKLineView it creates. */
package com.wordplat.ikvstockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InteractiveKLineLayout extends FrameLayout {
    private final InteractiveKLineView kLineView;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kLineView = new InteractiveKLineView(context);
        addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public InteractiveKLineView getKLineView() {
        return kLineView;
    }
}
