package com.google.android.clockwork.complications.watchfaces.digital;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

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

    /** Lets time pass on the watch, running what the face scheduled and drawing its frames. */
    void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
