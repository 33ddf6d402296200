/*
 * Linear interpolation and its inverse, used to place animated values between a start and an end.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class MathUtil {

    /** Returns the value that lies {@code fraction} of the way from start to end. */
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /** Returns how far {@code value} lies from start to end: 0 at start, 1 at end. */
    public static float lerpInv(float start, float end, float value) {
        return (value - start) / (end - start);
    }

    private MathUtil() {}
}
