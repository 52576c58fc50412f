/*
 * Eases from start to end with a back-out curve that overshoots and then settles. The duration
 * cancels out and only matters when it is not positive, in which case the end value is returned.
 */
package com.bririrex.app.ui.widget.popwindow;

import android.animation.TypeEvaluator;

/**
 * 回弹插值：先冲过终点再回到终点（back ease-out）
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private static final float OVERSHOOT = 1.70158f;
    private float duration;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = duration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = duration;
        if (d <= 0) return endValue;
        t = t / d - 1;
        // Fraction 0 gives the start and fraction 1 gives the end. Fraction 0.8 gives t = -0.2 and
        // about 1.046 of the change, which is the overshoot.
        return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
    }
}
