/*
 * Stand-in for the wearable support library's WatchFaceService: a Service whose Engine receives
 * the watch face callbacks and keeps the ambient and visibility state (written for this project
 * from its callers). The system that calls the on-methods is the host; a harness plays it.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends Service {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public abstract Engine onCreateEngine();

    /** Wear OS's binding to the watch face is the host and is not rebuilt. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        SurfaceHolder mSurfaceHolder;
        private boolean mInAmbientMode;
        private boolean mVisible;

        public void onCreate(SurfaceHolder holder) {
            mSurfaceHolder = holder;
        }

        public void onDestroy() {}

        public void onSurfaceCreated(SurfaceHolder holder) {}

        public void onPropertiesChanged(Bundle properties) {}

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onTimeTick() {}

        public void onTapCommand(int tapType, int x, int y, long eventTime) {}

        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {}

        public void onUnreadCountChanged(int count) {}

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public boolean isVisible() {
            return mVisible;
        }

        // The next three talk to the system in the real library; the host applies them.

        public void setWatchFaceStyle(WatchFaceStyle style) {}

        public void setActiveComplications(int... watchFaceComplicationIds) {}

        public void setDefaultSystemComplicationProvider(
                int watchFaceComplicationId, int systemProvider, int type) {}
    }
}
