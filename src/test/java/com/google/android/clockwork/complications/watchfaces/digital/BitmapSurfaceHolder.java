/*
 * Implements SurfaceHolder over one ARGB_8888 bitmap. Each lockCanvas returns a new Canvas that
 * draws straight into that bitmap, and posting does nothing, so whatever the engine drew can be
 * read back from the bitmap field. The frame stays at the size given to the constructor, and
 * callback, sizing, format and screen-on requests have no effect.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The surface that Wear OS hands a watch face, played by a bitmap that tests can read. */
final class BitmapSurfaceHolder implements SurfaceHolder {
    /**
     * Tests read its pixels, and some erase it to a colour to see whether a later frame was drawn.
     */
    final Bitmap bitmap;
    private final Rect mFrame;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFrame = new Rect(0, 0, width, height);
    }

    @Override
    public Canvas lockCanvas() {
        // A fresh Canvas each time, so no clip or matrix left from one frame carries into the
        // next.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored, and the whole bitmap stays drawable.
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {}

    @Override
    public Rect getSurfaceFrame() {
        return mFrame;
    }

    @Override
    public void addCallback(Callback callback) {}

    @Override
    public void removeCallback(Callback callback) {}

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {}

    @Override
    public void setFixedSize(int width, int height) {}

    @Override
    public void setSizeFromLayout() {}

    @Override
    public void setFormat(int format) {}

    @Override
    public void setKeepScreenOn(boolean screenOn) {}

    @Override
    public Surface getSurface() {
        return null;
    }
}
