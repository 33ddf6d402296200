/*
 * Computes the element renderer's preview area on the complication config screen by insetting the
 * canvas by 35% of its width on every side.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.graphics.Rect;

import com.google.android.clockwork.complications.watchfaces.support.ComplicationInteractiveConfigFragment;

/**
 * Digital watch face specific implementation of {@link ComplicationInteractiveConfigFragment} that
 * provides a different preview bound for the watch face element renderer.
 */
public class DigitalComplicationInteractiveConfigFragment extends
    ComplicationInteractiveConfigFragment {

  // Fraction of the canvas width used as padding on each side of the clock preview.
  static final float CLOCK_DRAWING_RATIO = .35f;

  @Override
  public void getElementRendererBounds(Rect canvasBounds, Rect output) {
    // The width sets the padding on all four sides: a 400 px wide canvas gives padding 140 and a
    // 120 by 120 area starting at (140, 140).
    int padding = (int) (canvasBounds.width() * CLOCK_DRAWING_RATIO);
    output.set(
        canvasBounds.left + padding,
        canvasBounds.top + padding,
        canvasBounds.right - padding,
        canvasBounds.bottom - padding);
  }
}
