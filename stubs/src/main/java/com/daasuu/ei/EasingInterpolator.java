/*
 * Stand-in for com.daasuu.ei.EasingInterpolator of the EasingInterpolator library (not on Maven
 * Central), which ShineButton 1.0.0 links against. ShineButton only calls
 * new EasingInterpolator(Ease.QUART_OUT) and hands it to its animators as a TimeInterpolator.
 */
package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * An animation interpolator following one {@link Ease} curve.
 */
public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                // 0 -> 0, 0.5 -> 0.9375, 1 -> 1.
                float t = 1f - input;
                return 1f - t * t * t * t;
        }
    }
}
