/*
 * Stand-in for the wearable support library's CanvasWatchFaceService: a WatchFaceService whose
 * Engine draws on the surface holder's canvas when invalidated (written for this project from its
 * callers).
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mDrawPending;

        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                draw();
            }
        };

        public void onDraw(Canvas canvas, Rect bounds) {}

        /** Posts one draw to the main thread, unless one is already pending. */
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                mHandler.post(mDrawRunnable);
            }
        }

        private void draw() {
            SurfaceHolder holder = mSurfaceHolder;
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
