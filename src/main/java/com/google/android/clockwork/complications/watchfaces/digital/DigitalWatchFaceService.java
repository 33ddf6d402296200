/*
 * Runs a digital watch face that draws the time and a set of complications through a painter
 * object, switching between interactive and ambient rendering. The engine feeds the painter with
 * time, display properties, complication data, unread counts and style settings, then calls
 * invalidate so the framework redraws. The painter and a per-second handler drive redraws in
 * interactive mode, and a TimeAnimator keeps redrawing every frame while ambient transition
 * animations run. A flag set by the enter-ambient animation listener decides when the painter
 * switches to ambient drawing. Taps are resolved against painter bounds and handed to a shared tap
 * controller that reads the cached complication data.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.clockwork.complications.watchfaces.support.ComplicationTapActionController;

import java.util.Calendar;
import java.util.TimeZone;

/** Digital watch face with complications. */
public final class DigitalWatchFaceService extends CanvasWatchFaceService {

    // Complications that respond to taps.
    public static final int[] TAPPABLE_COMPLICATION_IDS = {0, 2, 3, 1};

    /**
     * Every id is passed to setActiveComplications; id 4 appears here but not in the tappable
     * list, so it receives data but never resolves as a tap target.
     */
    public static final int[] COMPLICATION_IDS = {3, 1, 0, 2, 4};

    /**
     * Maps each complication id to the data types it accepts; the tap controller looks ids up
     * here, and an id not put below yields null.
     */
    public static final SparseArray<int[]> COMPLICATION_SUPPORTED_TYPES =
            initializeComplicationTypes();

    /**
     * Builds the table once at class load; ids 0 and 2 also accept long text, while ids 3 and 1 do
     * not.
     */
    private static SparseArray<int[]> initializeComplicationTypes() {
        SparseArray<int[]> returnVal = new SparseArray<>();
        returnVal.put(
                0,
                new int[] {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_NO_PERMISSION
                });
        returnVal.put(
                2,
                new int[] {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_NO_PERMISSION
                });

        returnVal.put(
                3,
                new int[] {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_NO_PERMISSION
                });
        returnVal.put(
                1,
                new int[] {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_NO_PERMISSION
                });
        // Id 4 only accepts large images, unlike every other slot.
        returnVal.put(
                4,
                new int[] {ComplicationData.TYPE_LARGE_IMAGE});
        return returnVal;
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Each engine owns its own calendar, painter, animators and receivers; onCreate must run
     * before any other callback because they dereference these fields.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        /**
         * The only message type the update handler understands; other message codes are ignored.
         */
        private static final int MSG_UPDATE_TIME = 0;
        private final Handler mUpdateTimeHandler = new UpdateTimeHandler();

        /**
         * One Calendar is reused for every frame and only has its time and time zone overwritten.
         */
        private Calendar mCalendar;

        /**
         * Tracks registration so register and unregister are idempotent and unregisterReceiver is
         * never called for a receiver that is not registered.
         */
        private boolean mTimeZoneReceiverRegistered;

        /**
         * Display capabilities read from onPropertiesChanged and passed unchanged to every painter
         * draw.
         */
        private boolean mLowBitAmbient;
        private boolean mBurnInProtection;

        private DigitalTapActionController mTapActionController;

        private DigitalWatchFaceHelper mWatchFaceHelper;
        private DigitalWatchFacePainter mDigitalPainter;

        private AnimatorSet mEnterAmbientAnimation;
        private AnimatorSet mExitAmbientAnimation;
        private TimeAnimator mTimeAnimator;

        /**
         * Latest data per complication id, kept so the tap controller can read what the painter
         * was given; an id with no update yet maps to null.
         */
        private SparseArray<ComplicationData> mComplicationsData;

        /**
         * True while interactive, false from the moment ambient is entered until the enter
         * animation ends or is cancelled, so the painter keeps drawing interactive content during
         * that animation.
         */
        private boolean mEnterAmbientFinished;

        // Handler to the settings changes coming from the activity.
        private final BroadcastReceiver mSettingsUpdateReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The extra names which setting changed; only the two keys below trigger
                        // work, and any other key is ignored.
                        String updateSettingKey = intent.getStringExtra("extra_update_field");
                        if (updateSettingKey.equals("key_styles")) {
                            // Reloads the whole style from the helper rather than reading it from
                            // the intent.
                            mDigitalPainter.updateStyle(
                                    mWatchFaceHelper.getCurrentStyle());
                        } else if (updateSettingKey.equals(
                                "key_indicator_settings")) {
                            mDigitalPainter.setShowNotificationIndicator(
                                    mWatchFaceHelper.getNotificationIndicatorStatus());
                        }
                    }
                };

        /**
         * Keeps the calendar's zone in step with the system default while the face is visible.
         */
        private final BroadcastReceiver mTimeZoneReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mCalendar.setTimeZone(TimeZone.getDefault());
                        invalidate();
                    }
                };

        /**
         * Separate from the update-time handler so posting the delayed stop never interferes with
         * MSG_UPDATE_TIME messages.
         */
        private final Handler mTimeAnimatorHandler = new Handler();

        /**
         * Posted on entering ambient to stop per-frame redraws after a fixed delay even if the
         * enter animation has not ended.
         */
        private final Runnable mStopTimeListener =
                new Runnable() {
                    @Override
                    public void run() {
                        mTimeAnimator.cancel();
                    }
                };

        private final Animator.AnimatorListener mAmbientEnterListener =
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Marking the transition finished makes the next onDraw use ambient
                        // rendering, and cancelling the frame animator stops further redraws.
                        mEnterAmbientFinished = true;
                        mTimeAnimator.cancel();
                        // Since the ambient mode animation was interrupted, just reset
                        // the view as if it were in the final desired ambient mode.
                        invalidate();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mEnterAmbientFinished = true;
                        mTimeAnimator.cancel();
                        invalidate();
                    }
                };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Asks for protection behind the status bar and hotword indicator, enables tap events
            // and short card peeks.
            setWatchFaceStyle(
                    new WatchFaceStyle.Builder(DigitalWatchFaceService.this)
                            .setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR
                                    | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                            .setAcceptsTapEvents(true)
                            .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                            .build());

            // The painter must exist before the animator sets are built, since both factory
            // methods ask the painter for its animators.
            mCalendar = Calendar.getInstance();
            mWatchFaceHelper = new DigitalWatchFaceHelper(DigitalWatchFaceService.this);
            mDigitalPainter = new DigitalWatchFacePainter(
                    DigitalWatchFaceService.this,
                    mWatchFaceHelper.getCurrentStyle());
            // Sized to the number of active complications.
            mComplicationsData = new SparseArray<>(COMPLICATION_IDS.length);
            // Settings changes arrive as local broadcasts and are applied immediately by
            // mSettingsUpdateReceiver.
            LocalBroadcastManager.getInstance(DigitalWatchFaceService.this)
                    .registerReceiver(
                            mSettingsUpdateReceiver,
                            new IntentFilter("action_update_setting"));
            activateComplications();

            mTapActionController = new DigitalTapActionController(DigitalWatchFaceService.this);
            mEnterAmbientAnimation = createAmbientEnterAnimation();
            mExitAmbientAnimation = createAmbientExitAnimation();
            // The frame listener is a field initializer, so it already exists here even though it
            // is declared at the end of the class.
            mTimeAnimator = new TimeAnimator();
            mTimeAnimator.setTimeListener(mTimeListener);

            setDefaultComplicationProviders();
        }

        /**
         * Each call pairs a complication id with a system provider number and the type it should
         * supply; the type chosen for each id appears in that id's supported list above.
         */
        private void setDefaultComplicationProviders() {
            setDefaultSystemComplicationProvider(
                    0,
                    5,
                    ComplicationData.TYPE_SHORT_TEXT);

            setDefaultSystemComplicationProvider(
                    1,
                    2,
                    ComplicationData.TYPE_SHORT_TEXT);

            setDefaultSystemComplicationProvider(
                    2,
                    9,
                    ComplicationData.TYPE_LONG_TEXT);

            setDefaultSystemComplicationProvider(
                    3,
                    1,
                    ComplicationData.TYPE_RANGED_VALUE);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            // Both flags default to false when the bundle lacks the property.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);

            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Update the painter to make sure the latest time is displayed.
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // Ambient rendering needs both the system ambient state and a finished enter
            // animation; for example, in the first frames after entering ambient the flag is
            // false, so interactive content is still drawn while the animation plays.
            mDigitalPainter.draw(
                    canvas,
                    bounds,
                    mCalendar,
                    isInAmbientMode() & mEnterAmbientFinished,
                    mLowBitAmbient,
                    mBurnInProtection);
        }

        @Override
        public void onDestroy() {
            // Receivers are released before the base class tears the engine down.
            unregisterTimeZoneReceiver();
            LocalBroadcastManager.getInstance(DigitalWatchFaceService.this)
                    .unregisterReceiver(mSettingsUpdateReceiver);
            super.onDestroy();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // The chosen set either plays the painter's enter or exit animator.
            AnimatorSet animation =
                    inAmbientMode ? mEnterAmbientAnimation : mExitAmbientAnimation;
            /*
            If we're entering ambient mode, we delay stopping the time animator.
            */
            // A stop still pending from an earlier entry would cut the exit animation short.
            mTimeAnimatorHandler.removeCallbacks(mStopTimeListener);
            if (inAmbientMode) {
                // Only the enter path schedules a stop; after exit the frame animator keeps
                // running until visibility is lost.
                mTimeAnimatorHandler.postDelayed(mStopTimeListener, 433 /* ms */);
            }
            // Exiting sets the flag true at once, so interactive drawing resumes in the next
            // frame; entering clears it until the enter listener fires.
            mEnterAmbientFinished = !inAmbientMode;
            // Starting the frame animator makes every animation frame trigger invalidate, so the
            // painter's animated values are redrawn.
            mTimeAnimator.start();
            animation.start();
            mDigitalPainter.setInAmbientMode(inAmbientMode);
            // Stops the per-second ticks on entering ambient and restarts them on leaving it, per
            // shouldTimerBeRunning.
            updateTimer();
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Per-frame redraws are started only for interactive mode; in ambient the face
                // relies on onTimeTick.
                if (!isInAmbientMode()) {
                    mTimeAnimator.start();
                }
                registerTimeZoneReceiver();
                // Update time zone in case it changed while we weren't visible.
                mCalendar.setTimeZone(TimeZone.getDefault());
            } else {
                // Hidden faces stop all redraw sources and the zone receiver.
                mTimeAnimator.cancel();
                unregisterTimeZoneReceiver();
            }
            updateTimer();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Current bounds are determined to cover this initial area.
            Rect newBounds = holder.getSurfaceFrame();
            // An empty surface frame, zero or negative width or height, is replaced with the full
            // display size.
            if ((newBounds.width() <= 0) || (newBounds.height() <= 0)) {
                // Update the bounds with screen size (this happens in case
                // current bounds are empty).
                setBoundsToScreenSize(newBounds);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        private void updateTimer() {
            // Clearing pending messages first keeps at most one chain of update messages alive,
            // however often this is called.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                // Sending immediately causes a redraw now; the handler then schedules each
                // following tick itself.
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
            if (Log.isLoggable("ElementsDigitalWF", Log.DEBUG)) {
                Log.d(
                        "ElementsDigitalWF",
                        "onComplicationDataUpdate " + complicationId + " " + complicationData);
            }
            // Data is given to the painter for drawing and cached for tap handling, so both see
            // the same value.
            mDigitalPainter.setComplicationData(complicationId, complicationData);
            mComplicationsData.put(complicationId, complicationData);
        }

        @Override
        public void onUnreadCountChanged(int count) {
            // The painter receives the count directly, and the next draw shows it.
            mDigitalPainter.updateUnreadNotificationCount(count);
        }

        private AnimatorSet createAmbientEnterAnimation() {
            AnimatorSet enterAmbient = new AnimatorSet();
            enterAmbient.play(mDigitalPainter
                    .getAmbientEnterAnimator(DigitalWatchFaceService.this.getApplicationContext()));
            // Only the enter animation gets a listener, because only that transition gates ambient
            // drawing.
            enterAmbient.addListener(mAmbientEnterListener);
            return enterAmbient;
        }

        private AnimatorSet createAmbientExitAnimation() {
            AnimatorSet exitAmbient = new AnimatorSet();
            exitAmbient.play(mDigitalPainter
                    .getAmbientExitAnimator(DigitalWatchFaceService.this.getApplicationContext()));
            return exitAmbient;
        }

        private void activateComplications() {
            // Activates every id in COMPLICATION_IDS at once.
            setActiveComplications(COMPLICATION_IDS);
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // All tap handling is delegated; the controller calls back into the overrides below.
            mTapActionController.onTapCommand(tapType, x, y, eventTime);
        }

        /**
         * Overwrites the given Rect in place with the default display's full size starting at 0,0.
         */
        private void setBoundsToScreenSize(Rect bounds) {
            WindowManager windowManager =
                    (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            bounds.set(0, 0, screenSize.x, screenSize.y);
        }

        private void registerTimeZoneReceiver() {
            if (mTimeZoneReceiverRegistered) {
                return;
            }
            mTimeZoneReceiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterTimeZoneReceiver() {
            if (!mTimeZoneReceiverRegistered) {
                return;
            }
            mTimeZoneReceiverRegistered = false;
            DigitalWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        private boolean shouldTimerBeRunning() {
            // Per-second updates are wanted only when the face is both visible and interactive.
            return isVisible() && !isInAmbientMode();
        }

        /** Handler to update the time periodically in interactive mode. */
        private final class UpdateTimeHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        // Each tick redraws first, then decides whether to schedule the next one,
                        // so a state change stops the chain after one last draw.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns ticks to whole seconds: at 12,345,678 ms the remainder is
                            // 678, the delay 322, so the next tick lands at 12,346,000; exactly on
                            // a boundary the delay is a full 1000.
                            long delayMs = 1000 - (timeMs % 1000);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        }

        /** Handles tap events on watchface complications. */
        private final class DigitalTapActionController
                extends ComplicationTapActionController {

            public DigitalTapActionController(Context context) {
                super(context);
            }

            @Override
            public ComplicationData getComplicationData(int complicationId) {
                // Returns null for an id that has had no data update yet.
                return mComplicationsData.get(complicationId);
            }

            @Override
            public int[] getComplicationSupportedTypes(int complicationId) {
                // Returns null for ids absent from the supported-types table.
                return COMPLICATION_SUPPORTED_TYPES.get(complicationId);
            }

            @Override
            public Integer getTappedComplicationId(int x, int y) {
                // Ids are checked in list order and the first bounds containing the point win, so
                // with overlapping bounds the earlier id takes the tap.
                for (int i = 0; i < TAPPABLE_COMPLICATION_IDS.length; i++) {
                    Rect complicationBounds =
                            mDigitalPainter.getComplicationBounds(
                                    TAPPABLE_COMPLICATION_IDS[i]);
                    // Slots for which the painter gives no bounds are skipped rather than matched.
                    if (complicationBounds != null && complicationBounds.contains(x, y)) {
                        return TAPPABLE_COMPLICATION_IDS[i];
                    }
                }
                // Null signals that the tap hit no tappable complication.
                return null;
            }

            @Override
            public void onComplicationHighlightedCancel(int complicationId) {
                // Clears the highlight and redraws so the press feedback disappears.
                mDigitalPainter.setComplicationHighlighted(complicationId, false);
                invalidate();
            }

            @Override
            public void onComplicationHighlighted(int complicationId) {
                // Highlights the pressed slot and redraws so feedback shows before the tap action
                // runs.
                mDigitalPainter.setComplicationHighlighted(complicationId, true);
                invalidate();
            }
        }

        /**
         * Redraws on every animator frame, which is how ambient transition animations become
         * visible while mTimeAnimator is running.
         */
        private TimeAnimator.TimeListener mTimeListener =
                new TimeAnimator.TimeListener() {
                    @Override
                    public void onTimeUpdate(TimeAnimator animation, long totalTimeMs,
                            long deltaTimeMs) {
                        invalidate();
                    }
                };
    }
}
