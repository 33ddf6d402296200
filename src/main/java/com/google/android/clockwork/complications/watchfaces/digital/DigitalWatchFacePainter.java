/*
 * Paints the digital watch face: the style's background colour, the complications through a
 * ComplicationPainter, the clock in the middle through the style's element renderer, and a dot
 * while notifications are unread and the indicator is on. Entering and leaving ambient mode
 * animate the seconds away and back through one DrawProperties that every clock draw reads.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.view.animation.AnimationUtils;

import com.google.android.clockwork.complications.watchfaces.support.Animations;
import com.google.android.clockwork.complications.watchfaces.support.BackgroundComplicationRenderer;
import com.google.android.clockwork.complications.watchfaces.support.CircleComplicationRenderer;
import com.google.android.clockwork.complications.watchfaces.support.ComplicationPainter;
import com.google.android.clockwork.complications.watchfaces.support.DrawProperties;
import com.google.android.clockwork.complications.watchfaces.support.RoundRectComplicationRenderer;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceElementRenderer;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceUtils;

import java.util.Calendar;

/** Draws the digital watch face with its complications. */
final class DigitalWatchFacePainter {

  static final int BACKGROUND_COMPLICATION_ID = 4;

  // Slot sizes as fractions of the face width, as the complication config screen previews them.
  private static final float CIRCLE_COMPLICATION_SIZE_FRACTION = 0.23f;
  private static final float LONG_TEXT_COMPLICATION_WIDTH_FRACTION = 0.65f;
  private static final float LONG_TEXT_COMPLICATION_HEIGHT_FRACTION = 0.2f;

  // The unread dot sits below the bottom slot, centred, with a radius relative to the width.
  private static final float INDICATOR_CENTER_Y_FRACTION = 0.95f;
  private static final float INDICATOR_RADIUS_FRACTION = 0.015f;

  // Shorter than the 433 ms during which the service redraws every frame after entering ambient.
  private static final long AMBIENT_ANIMATION_DURATION_MS = 300;

  private final Context mContext;
  private final ComplicationPainter mComplicationPainter = new ComplicationPainter();
  private final DrawProperties mDrawProperties = new DrawProperties();
  private final Rect mClockBounds = new Rect();
  private final Paint mIndicatorPaint = new Paint();
  private DigitalWatchFaceStyle mStyle;
  private WatchFaceElementRenderer mClockRenderer;
  private boolean mShowNotificationIndicator;
  private int mUnreadNotificationCount;

  DigitalWatchFacePainter(Context context, DigitalWatchFaceStyle style) {
    mContext = context;
    mShowNotificationIndicator = new DigitalWatchFaceHelper(context).getNotificationIndicatorStatus();

    // The background image is added first, so it is drawn beneath the other complications.
    mComplicationPainter.addComplicationRenderer(
        new BackgroundComplicationRenderer(
            context, style.complicationActiveStyle, style.complicationAmbientStyle),
        BACKGROUND_COMPLICATION_ID,
        DigitalWatchFaceService.COMPLICATION_SUPPORTED_TYPES.get(BACKGROUND_COMPLICATION_ID),
        0.5f, 0.5f, 1f, 1f);
    for (int id : DigitalWatchFaceService.COMPLICATION_IDS) {
      if (id != BACKGROUND_COMPLICATION_ID) {
        addSlotRenderers(id, style);
      }
    }
    updateStyle(style);
  }

  /**
   * A slot that accepts long text gets a pill for it, added before the circle that takes the
   * slot's other types.
   */
  private void addSlotRenderers(int id, DigitalWatchFaceStyle style) {
    int[] supportedTypes = DigitalWatchFaceService.COMPLICATION_SUPPORTED_TYPES.get(id);
    float[] center = DigitalConfigurationGetter.COMPLICATION_SLOT_POSITION_FRACTION.get(id);
    if (WatchFaceUtils.arrayContains(supportedTypes, ComplicationData.TYPE_LONG_TEXT)) {
      mComplicationPainter.addComplicationRenderer(
          new RoundRectComplicationRenderer(
              mContext, style.complicationActiveStyle, style.complicationAmbientStyle),
          id,
          new int[] {ComplicationData.TYPE_LONG_TEXT},
          center[0], center[1],
          LONG_TEXT_COMPLICATION_WIDTH_FRACTION, LONG_TEXT_COMPLICATION_HEIGHT_FRACTION);
    }
    mComplicationPainter.addComplicationRenderer(
        new CircleComplicationRenderer(
            mContext, style.complicationActiveStyle, style.complicationAmbientStyle),
        id,
        supportedTypes,
        center[0], center[1],
        CIRCLE_COMPLICATION_SIZE_FRACTION, CIRCLE_COMPLICATION_SIZE_FRACTION);
  }

  void draw(
      Canvas canvas,
      Rect bounds,
      Calendar calendar,
      boolean inAmbientMode,
      boolean lowBitAmbient,
      boolean burnInProtection) {
    DigitalElementStyle elementStyle =
        inAmbientMode ? mStyle.elementAmbientStyle : mStyle.elementActiveStyle;
    canvas.drawColor(elementStyle.backgroundColor);

    mComplicationPainter.setAmbientProperties(lowBitAmbient, burnInProtection);
    mComplicationPainter.draw(canvas, bounds, calendar.getTimeInMillis());

    // The clock is inset on every side as in its preview on the complication config screen.
    int inset =
        (int) (bounds.width() * DigitalComplicationInteractiveConfigFragment.CLOCK_DRAWING_RATIO);
    mClockBounds.set(
        bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    mClockRenderer.onDraw(canvas, mClockBounds, calendar, inAmbientMode, lowBitAmbient,
        burnInProtection, mDrawProperties);

    if (mShowNotificationIndicator && mUnreadNotificationCount > 0) {
      mIndicatorPaint.setColor(elementStyle.mainColor);
      mIndicatorPaint.setAntiAlias(!(inAmbientMode && lowBitAmbient));
      canvas.drawCircle(
          bounds.exactCenterX(),
          bounds.top + bounds.height() * INDICATOR_CENTER_Y_FRACTION,
          bounds.width() * INDICATOR_RADIUS_FRACTION,
          mIndicatorPaint);
    }
  }

  /** Takes the new style's colours for the clock and every complication. */
  void updateStyle(DigitalWatchFaceStyle style) {
    mStyle = style;
    mClockRenderer = style.createElementRenderer(mContext);
    mComplicationPainter.updateStyle(style.complicationActiveStyle, style.complicationAmbientStyle);
  }

  void setShowNotificationIndicator(boolean show) {
    mShowNotificationIndicator = show;
  }

  void updateUnreadNotificationCount(int count) {
    mUnreadNotificationCount = count;
  }

  void setComplicationData(int complicationId, ComplicationData complicationData) {
    mComplicationPainter.setComplicationData(complicationId, complicationData);
  }

  Rect getComplicationBounds(int complicationId) {
    return mComplicationPainter.getComplicationBounds(complicationId);
  }

  void setComplicationHighlighted(int complicationId, boolean highlighted) {
    mComplicationPainter.setComplicationHighlighted(complicationId, highlighted);
  }

  /** Complications switch mode at once; the clock follows the ambient flag given to draw. */
  void setInAmbientMode(boolean inAmbientMode) {
    mComplicationPainter.setInAmbientMode(inAmbientMode);
  }

  /** Shrinks the seconds away. */
  Animator getAmbientEnterAnimator(Context context) {
    return getSecondsScaleAnimator(context, 0f);
  }

  /** Grows the seconds back. */
  Animator getAmbientExitAnimator(Context context) {
    return getSecondsScaleAnimator(context, 1f);
  }

  private Animator getSecondsScaleAnimator(Context context, float to) {
    return Animations.getAnimator(
        mDrawProperties,
        DrawProperties.SECONDS_SCALE,
        to,
        AMBIENT_ANIMATION_DURATION_MS,
        AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in));
  }
}
