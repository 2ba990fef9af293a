/*
 * Maps animation time to a value by linear interpolation between evenly spaced samples, clamping
 * time outside 0..1 to the ends.
 */
package net.cachapa.expandablelayout.util;

import android.view.animation.Interpolator;

/*pkg*/ abstract class LookupTableInterpolator implements Interpolator {
    private final float[] values;
    private final float stepSize;

    public LookupTableInterpolator(float[] values) {
        this.values = values;
        stepSize = 1f / (this.values.length - 1);
    }

    @Override
    public float getInterpolation(float normalizedTime) {
        if (normalizedTime >= 1) return 1;
        if (normalizedTime <= 0) return 0;

        int numParts = values.length - 1;
        // With five samples, time 0.6 falls in part 2 at fraction 0.4, giving values[2] plus 0.4
        // of the gap to values[3].
        int p = Math.min((int) (normalizedTime * numParts), numParts-1);

        float stepNormalizedTime = normalizedTime - p * stepSize;
        stepNormalizedTime /= stepSize;

        return values[p] + stepNormalizedTime * (values[p + 1] - values[p]);
    }
}
