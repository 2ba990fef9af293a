package net.cachapa.expandablelayout.a;

import android.view.animation.Interpolator;

/*pkg*/ abstract class b_2 implements Interpolator {
    private final float[] a;
    private final float b;

    public b_2(float[] values) {
        this.a = values;
        b = 1f / (this.a.length - 1);
    }

    @Override
    public float getInterpolation(float normalizedTime) {
        if (normalizedTime >= 1) return 1;
        if (normalizedTime <= 0) return 0;

        int numParts = a.length - 1;
        int p = Math.min((int) (normalizedTime * numParts), numParts-1);

        float stepNormalizedTime = normalizedTime - p * b;
        stepNormalizedTime /= b;

        return a[p] + stepNormalizedTime * (a[p + 1] - a[p]);
    }
}
