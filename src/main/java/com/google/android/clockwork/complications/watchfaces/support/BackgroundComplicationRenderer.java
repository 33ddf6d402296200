/*
 * Draws a large-image complication as a translucent picture filling the canvas, and only outside
 * ambient mode. Other complication types are logged and ignored. The last drawable seen is kept,
 * so its bounds are computed again only when a different drawable arrives.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.util.Log;

import java.util.Objects;

public class BackgroundComplicationRenderer extends ComplicationRenderer {

    private Drawable mBackgroundDrawable;

    public BackgroundComplicationRenderer(Context context,
                                          ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, long currentTimeMillis,
                     boolean inAmbientMode, boolean lowBitAmbient, boolean burnInProtection,
                     boolean showTapHighlight) {
        ComplicationData complicationData = getComplicationData();
        // An inactive complication draws nothing at all.
        if (!complicationData.isActive(currentTimeMillis)) {
            return;
        }

        switch (complicationData.getType()) {
            case ComplicationData.TYPE_LARGE_IMAGE:
                drawLargeImageType(canvas, inAmbientMode);
                break;
            default:
                Log.w("BackgroundComplication", "Unexpected complication type: " +
                        complicationData.getType());
        }
    }

    @Override
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {

    }

    private void drawLargeImageType(Canvas canvas, boolean inAmbientMode) {
        // The image is skipped entirely in ambient mode.
        if (inAmbientMode) {
            return;
        }
        Drawable backgroundDrawable = getLargeImage();
        // Bounds are recomputed only when the drawable differs from the cached one. A null
        // drawable clears the cache, so nothing is drawn until a new image arrives.
        if (!Objects.equals(backgroundDrawable, mBackgroundDrawable)) {
            mBackgroundDrawable = backgroundDrawable;
            if (mBackgroundDrawable != null) {
                recalculateDrawableBounds(canvas, mBackgroundDrawable);
            }
        }
        if (mBackgroundDrawable != null) {
            // 150 of 255 is about 59% opacity. It is set before every draw.
            mBackgroundDrawable.setAlpha(150);
            mBackgroundDrawable.draw(canvas);
        }
    }

    private void recalculateDrawableBounds(Canvas canvas, Drawable backgroundDrawable) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        int sourceWidth = backgroundDrawable.getIntrinsicWidth();
        int sourceHeight = backgroundDrawable.getIntrinsicHeight();
        // Drawables with no intrinsic size report zero or less, for example -1. They then take the
        // canvas size, so the bounds come out as the whole canvas.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            sourceWidth = canvasWidth;
            sourceHeight = canvasHeight;
        }
        backgroundDrawable.setBounds(WatchFaceUtils.calculateCenterCroppedBounds(
                sourceWidth, sourceHeight, canvasWidth, canvasHeight));
    }
}
