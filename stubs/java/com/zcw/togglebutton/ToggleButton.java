/* Stand-in for zcweng's ToggleButton (not served by any registry here): an on/off switch that draws nothing.
   A click flips it and tells the listener. */
package com.zcw.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private boolean on;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /* Switches it on and tells the listener. */
    public void toggleOn() {
        set(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        set(!on);
        super.performClick();
        return true;
    }

    private void set(boolean on) {
        this.on = on;
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
