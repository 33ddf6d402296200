/*
 * Stand-in for the wearable support library's WatchFaceStyle: the style a watch face asks the
 * system for, kept in public fields for the host (written for this project from its callers).
 */
package android.support.wearable.watchface;

import android.content.Context;

public class WatchFaceStyle {
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;
    public static final int PEEK_MODE_SHORT = 1;

    public final int viewProtectionMode;
    public final boolean acceptsTapEvents;
    public final int cardPeekMode;

    private WatchFaceStyle(int viewProtectionMode, boolean acceptsTapEvents, int cardPeekMode) {
        this.viewProtectionMode = viewProtectionMode;
        this.acceptsTapEvents = acceptsTapEvents;
        this.cardPeekMode = cardPeekMode;
    }

    public static class Builder {
        private int mViewProtectionMode;
        private boolean mAcceptsTapEvents;
        private int mCardPeekMode;

        public Builder(Context context) {}

        public Builder setViewProtectionMode(int viewProtectionMode) {
            mViewProtectionMode = viewProtectionMode;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            mCardPeekMode = cardPeekMode;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mViewProtectionMode, mAcceptsTapEvents, mCardPeekMode);
        }
    }
}
