/*
 * Turns raw watch face tap events into complication single-tap and double-tap actions.
 * onTapCommand records which complication a touch-down landed on. A tap on that same complication
 * either queues the tap action, delayed by the double-tap timeout, or, if it repeats the previous
 * tap within that timeout, cancels the queued action and posts the provider chooser instead. A
 * Handler runs these queued actions and also ends highlighting 300 ms after it starts. Subclasses
 * supply hit testing, complication data, supported types and highlight drawing.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.WatchFaceService;
import android.util.Log;
import android.view.ViewConfiguration;

public abstract class ComplicationTapActionController {

    private final class OnTapHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the complication id that the posting method set on the message.
            final int complicationId = msg.arg1;
            switch (msg.what) {
                case ACTION_TRIGGER_PROVIDER_CHOOSER:
                    triggerProviderChooserActivity(complicationId);
                    break;
                case ACTION_CLOSE_COMPLICATION_HIGHLIGHTING:
                    onComplicationHighlightedCancel(complicationId);
                    break;
                case ACTION_TRIGGER_COMPLICATION_ACTION:
                    triggerComplicationAction(complicationId);
                    break;
            }
        }
    }

    private static final int ACTION_CLOSE_COMPLICATION_HIGHLIGHTING = 1;

    private static final int ACTION_TRIGGER_COMPLICATION_ACTION = 2;

    private static final int ACTION_TRIGGER_PROVIDER_CHOOSER = 3;

    private Context mContext;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this controller, and messages run on that thread.
     */
    private Handler mHandler = new OnTapHandler();

    /**
     * Id under the most recent TAP_TYPE_TOUCH, or null. A following tap only counts if it hits the
     * same id.
     */
    private Integer mLastTouchedComplicationId;

    /**
     * Id and time of the last single tap. Both are reset to null and 0 after a double tap or a
     * mismatched tap, so a third tap starts a new sequence.
     */
    private Integer mLastTappedComplicationId;

    private long mLastTappedTime;

    public ComplicationTapActionController(Context context) {
        mContext = context;
    }

    public void onTapCommand(int tapType, int x, int y, long eventTime) {

        switch (tapType) {
            case WatchFaceService.TAP_TYPE_TOUCH:
                mLastTouchedComplicationId = getTappedComplicationId(x, y);
                break;

            // Any other tap type, for example a touch cancel, clears the recorded touch, so the
            // tap that may follow is ignored.
            default:
                mLastTouchedComplicationId = null;
                break;

            case WatchFaceService.TAP_TYPE_TAP:
                // If the tap is within an active complication, notify the subclass.
                Integer tappedComplicationID = getTappedComplicationId(x, y);

                // A tap that misses every complication, or lands on a different one than the
                // preceding touch, triggers nothing and resets double-tap tracking.
                if (tappedComplicationID == null
                        || !tappedComplicationID.equals(mLastTouchedComplicationId)) {

                    mLastTappedComplicationId = null;
                    mLastTappedTime = 0;
                } else {
                    // Example: a single tap at time 1000 stores 1000. A second tap on the same id
                    // at 1200 gives 200, which is a double tap if the timeout is larger. After a
                    // reset the stored time is 0, so the elapsed time equals eventTime, which is
                    // normally far above the timeout.
                    long elapsedTime = eventTime - mLastTappedTime;
                    if (tappedComplicationID.equals(mLastTappedComplicationId)
                            && elapsedTime < ViewConfiguration.getDoubleTapTimeout()) {
                        onComplicationDoubleTap(tappedComplicationID);
                        mLastTappedTime = 0;
                        mLastTappedComplicationId = null;
                    } else {
                        onComplicationSingleTap(tappedComplicationID);
                        mLastTappedTime = eventTime;
                        mLastTappedComplicationId = tappedComplicationID;
                    }
                }
                break;
        }
    }

    /** Determines if tap inside a complication area or returns null. */
    @SuppressWarnings("unused")
    abstract public Integer getTappedComplicationId(int x, int y);

    /** Will be called right away on highlight and canceled after a short delay. */
    @SuppressWarnings("unused")
    abstract public void onComplicationHighlighted(int complicationId);

    /** Will be called about 300 ms
     * or later (depending on system's scheduling) after {@link #onComplicationHighlighted(int)}.
     */
    @SuppressWarnings("unused")
    abstract public void onComplicationHighlightedCancel(int complicationId);

    /**
     * Retrieves the complication types supported by the complication with complicationId.
     */
    @SuppressWarnings("unused")
    abstract public int[] getComplicationSupportedTypes(int complicationId);

    /**
     * Retrieves {@link ComplicationData} for the complication with complicationId.
     */
    @SuppressWarnings("unused")
    abstract public ComplicationData getComplicationData(int complicationId);

    /**
     * Highlights complication with complicationId.
     */
    private void highlightComplication(int complicationId) {

        // The subclass draws the highlight immediately. A close message is posted to end it 300 ms
        // later.
        onComplicationHighlighted(complicationId);
        Message highlightMessage = Message.obtain(mHandler,
                ACTION_CLOSE_COMPLICATION_HIGHLIGHTING);
        highlightMessage.arg1 = complicationId;
        // Earlier close messages are not removed, so calling this twice quickly gives two cancel
        // callbacks, the first arriving 300 ms after the first highlight.
        mHandler.sendMessageDelayed(
                highlightMessage, 300L);
    }

    /**
     * Brings up provider chooser screen for complication with id complicationId.
     */
    private void triggerProviderChooserActivity(int complicationId) {

        // The ComponentName is built from mContext's own class, so the chooser is told the watch
        // face is the class of the context this controller was given.
        mContext.startActivity(
                ComplicationHelperActivity.createProviderChooserHelperIntent(
                        mContext,
                        new ComponentName(mContext, mContext.getClass()),
                        complicationId,
                        getComplicationSupportedTypes(complicationId))
        );
        highlightComplication(complicationId);
    }

    /**
     * Triggers action associated with complication with id complicationId. For example, launch a
     * specific intent when a user taps a complication.
     */
    private void triggerComplicationAction(int complicationId) {

        // The result is dereferenced without a check, so the subclass must return non-null data
        // for any id that can be tapped.
        ComplicationData complicationData = getComplicationData(complicationId);

        if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
            mContext.startActivity(
                    ComplicationHelperActivity.createPermissionRequestHelperIntent(
                            mContext, new ComponentName(mContext, mContext.getClass())));
        } else {
            PendingIntent pendingIntent = complicationData.getTapAction();
            // A complication without a tap action does nothing, not even highlighting.
            if (pendingIntent != null) {
                highlightComplication(complicationId);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A canceled PendingIntent is only logged, and the tap is otherwise dropped.
                    Log.w("TapActionController", "On complication tap action error " + e);
                }
            }
        }
    }

    private void onComplicationDoubleTap(int complicationId) {
        Message message = Message.obtain(mHandler,
                ACTION_TRIGGER_PROVIDER_CHOOSER);
        message.arg1 = complicationId;
        // Removes the single-tap action queued by the first tap, so a double tap runs only the
        // chooser. The chooser message is sent without delay.
        mHandler.removeMessages(ACTION_TRIGGER_COMPLICATION_ACTION);
        mHandler.sendMessage(message);
    }

    private void onComplicationSingleTap(int complicationId) {
        Message message = Message.obtain(mHandler,
                ACTION_TRIGGER_COMPLICATION_ACTION);
        message.arg1 = complicationId;
        // Removes any earlier queued action so only the latest tap's action can run. The delay
        // leaves time for a second tap to cancel it through onComplicationDoubleTap.
        mHandler.removeMessages(ACTION_TRIGGER_COMPLICATION_ACTION);
        mHandler.sendMessageDelayed(
                message,
                ViewConfiguration.getDoubleTapTimeout());
    }
}
