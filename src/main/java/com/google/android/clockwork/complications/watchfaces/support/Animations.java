/*
 * Builds a float ObjectAnimator that drives one property of a target to a given value over a given
 * duration, and sets an interpolator only when one is passed.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.util.FloatProperty;
import android.view.animation.Interpolator;

public final class Animations {

    public static <T> ObjectAnimator getAnimator(T target, FloatProperty<T> property, float to,
                                                 long duration, @Nullable Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // With auto-cancel on, starting this animator cancels any running animator on the same
        // target and property, so repeated calls don't fight each other.
        animator.setAutoCancel(true);
        return animator;
    }

    private Animations() {}
}
