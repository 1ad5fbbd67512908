/*
 * Stand-in for com.daasuu.ei.Ease of the EasingInterpolator library (not on Maven Central), which
 * ShineButton 1.0.0 links against. ShineButton only reads Ease.QUART_OUT, so that is the only curve.
 */
package com.daasuu.ei;

/**
 * Easing curves known to {@link EasingInterpolator}.
 */
public enum Ease {
    /**
     * Quartic ease-out: fast start, slow end, 1 - (1 - t)^4.
     */
    QUART_OUT
}
