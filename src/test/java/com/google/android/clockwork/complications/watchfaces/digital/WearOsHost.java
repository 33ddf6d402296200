package com.google.android.clockwork.complications.watchfaces.digital;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowIcon;

import java.time.Duration;

/**
 * Plays Wear OS for the watch face, as a watch binds it: creates the service and its engine,
 * hands the engine a 400 x 400 surface and its display properties, and shows it.
 */
final class WearOsHost {
    static final int SIZE = 400;
    private static final long FRAME_MILLIS = 16;

    final DigitalWatchFaceService service;
    final CanvasWatchFaceService.Engine engine;
    final BitmapSurfaceHolder surface = new BitmapSurfaceHolder(SIZE, SIZE);

    WearOsHost() {
        // Frames follow the clock, so the face's endless frame animator can't hold up idling.
        ShadowChoreographer.setPaused(true);
        // Complication icons and images load at once rather than on a pool thread.
        ShadowIcon.overrideExecutor(Runnable::run);
        service = Robolectric.setupService(DigitalWatchFaceService.class);
        engine = service.onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);
        advance(1);
    }

    /** A copy of a part of the last frame. */
    Bitmap frame(Rect part) {
        return Bitmap.createBitmap(
                surface.bitmap, part.left, part.top, part.width(), part.height());
    }

    /** The colour of one pixel of the last frame. */
    int pixel(int x, int y) {
        return surface.bitmap.getPixel(x, y);
    }

    /** How many pixels of the bitmap have exactly this colour. */
    static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Lets time pass on the watch, running what the face scheduled, in steps of a display frame so
     * that animations get every frame.
     */
    void advance(long millis) {
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, FRAME_MILLIS);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }
}
