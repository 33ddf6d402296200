/*
 * Declares the per-frame drawing hook for a watch face element, given canvas, bounds, time,
 * display mode flags and DrawProperties.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Calendar;

public abstract class WatchFaceElementRenderer {
    public abstract void onDraw(
            Canvas canvas,
            Rect bounds,
            Calendar calendar,
            boolean inAmbientMode,
            boolean lowBitAmbient,
            boolean burnInProtection,
            DrawProperties drawProperties);
}
