/* Stand-in for MPAndroidChart's Easing (not served by any registry here): the easing options charts are
   animated with. */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuart
    }
}
