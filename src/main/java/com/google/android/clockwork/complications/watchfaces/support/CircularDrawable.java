/*
 * Wraps another drawable and draws it clipped to the circle inscribed in its own bounds, with its
 * own alpha and colour filter. With no drawable set it draws nothing.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * Each draw rebuilds one reused path as a circle around the centre of the bounds, with a radius of
 * half the shorter side, and clips the canvas to it. It then passes this drawable's bounds, alpha
 * and colour filter to the wrapped drawable, draws it, and restores the canvas, so any of those
 * three settings made directly on the wrapped drawable are replaced on every draw.
 */
public class CircularDrawable extends Drawable {
    private final Path mClipPath = new Path();
    private Drawable mDrawable;
    private ColorFilter mColorFilter;
    /**
     * Starts at 255, full opacity, so until setAlpha is called the wrapped drawable is drawn at
     * its full strength.
     */
    private int mAlpha = 255;

    public CircularDrawable(@Nullable Drawable drawable) {
        mDrawable = drawable;
    }

    public void setDrawable(@Nullable Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        Rect bounds = getBounds();
        // Clears the previous frame's circle while keeping the path's storage; without this,
        // circles from earlier bounds would pile up in the clip.
        mClipPath.rewind();
        // For 100 x 60 bounds the radius is 30, so the circle touches the top and bottom edges and
        // the sides are cut off.
        mClipPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
        // Restoring to this count removes the clip even if the wrapped drawable leaves saves of
        // its own behind.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        mDrawable.setBounds(bounds);
        mDrawable.setAlpha(mAlpha);
        mDrawable.setColorFilter(mColorFilter);
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mColorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are never drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
