/*
 * Renders a digital clock as six cached digit bitmaps and animates each digit that will change
 * within the next second. onDraw first reacts to ambient-mode and bounds changes. It then builds
 * DigitStrings for the current time and for one second later and passes each digit slot to
 * drawDigit. drawDigit either draws the unchanged digit as is, or calls drawDigitWithAnimation for
 * the outgoing and incoming digit; that method takes scale, rotation and opacity from
 * getDrawProperties and getInterpolatedValue. Every size field comes from setDigitTextSize, and
 * any change of size or colours empties the per-slot bitmap cache, so getDigitBitmap rebuilds
 * bitmaps lazily.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.animation.PathInterpolator;

import com.google.android.clockwork.complications.watchfaces.support.DrawProperties;
import com.google.android.clockwork.complications.watchfaces.support.MathUtil;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceElementRenderer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * The default implementation of a watch face renderer for the digital watch face.
 */
final class DefaultDigitalWatchFaceRenderer extends WatchFaceElementRenderer {
  /**
   * Identifies the six digit slots. The values double as keys into the two SparseArray caches and
   * select size, colour and animation offset in the switch statements below, so each must stay
   * unique.
   */
  @IntDef({
    DigitType.HOUR_TENS,
    DigitType.HOUR_UNITS,
    DigitType.MINUTE_TENS,
    DigitType.MINUTE_UNITS,
    DigitType.SECOND_TENS,
    DigitType.SECOND_UNITS
  })
  @interface DigitType {
    int HOUR_TENS = 1;
    int HOUR_UNITS = 2;
    int MINUTE_TENS = 3;
    int MINUTE_UNITS = 4;
    int SECOND_TENS = 5;
    int SECOND_UNITS = 6;
  }

  // The ratio between the gap width (between hours and minutes) and the width of a large digit.
  private static final float DIGIT_GAP_TO_DIGIT_WIDTH_RATIO = 0.1F;

  // The ratio between the small digit text size and the large digit text size.
  private static final float SMALL_DIGIT_SIZE_FRACTION = 0.45F;

  // The ratio between the vertical padding (between baseline and edge) to the large digit height.
  private static final float DIGIT_VERTICAL_PADDING_FRACTION = 0.05F;

  // The ratio between digit width and height. This should not be altered unless the font is
  // changed.
  private static final float DIGIT_WIDTH_TO_HEIGHT_RATIO = 0.65F;

  // The ratio between small digit width and height. This should not be altered unless the font is
  // changed.
  private static final float SMALL_DIGIT_WIDTH_TO_HEIGHT_RATIO = 0.7F;

  // The divisor applied to the bounds width when limiting the text size by the available width.
  private static final float CLOCK_WIDTH_TO_MAX_DIGIT_TEXT_WIDTH_RATIO = 1.995F;

  // The percentage of digit height and non-digit height that the text should occupy.
  private static final float CLOCK_TEXT_HEIGHT_FRACTION = 0.9F;

  // The opacity with which incoming digits start their animation.
  private static final float INCOMING_DIGIT_START_OPACITY = 0.07F;

  // The fractions of a second between which the "centre adjustment" for a changing number of hour
  // digits is animated.
  private static final float CENTRE_ADJUST_START_TIME = 0.0833F;
  /**
   * Together with the start constant, the shift for a changing hour-digit count animates over half
   * a second, from 0.0833 to 0.5833 of the way into the second.
   */
  private static final float CENTRE_ADJUST_END_TIME = 0.5833F;

  // The fraction of a second from when the outgoing digits start to move.
  private static final float OUTGOING_DIGITS_START_TIME = 0.5F;

  // The fraction of a second when the outgoing digits stop moving and the incoming digits start.
  private static final float OUTGOING_DIGITS_END_TIME = 0.667F;

  // End of the fling (when the incoming digit reaches final position) .
  private static final float FLING_END_TIME = 1.0F;

  // The maximum amount that digits will be compressed when they fling in/out.
  private static final float DIGIT_MAX_SCALE_COMPRESSION = 0.65F;

  // The orientation (degrees) relative to the horizontal when incoming digits start.
  private static final float INCOMING_DIGIT_START_ORIENTATION = -97.0F;

  // The orientation (degrees) relative to the horizontal when outgoing digits stop.
  private static final float OUTGOING_DIGIT_FINISH_ORIENTATION = 82.0F;

  // The time offset of each digit's animation, in fractions of a second.
  private static final float HOURS_TENS_DIGIT_START_TIME = -0.4166667F;
  /**
   * Offsets step by one twelfth of a second from right to left: with the seconds units digit at 0,
   * the hours tens digit runs its whole animation about 0.42 s earlier. getDrawProperties adds the
   * offset to every start and end time.
   */
  private static final float HOURS_UNITS_DIGIT_START_TIME = -0.33333334F;
  private static final float MINUTES_TENS_DIGIT_START_TIME = -0.25F;
  private static final float MINUTES_UNITS_DIGIT_START_TIME = -0.16666667F;
  private static final float SECONDS_TENS_DIGIT_START_TIME = -0.083333336F;
  private static final float SECONDS_UNITS_DIGIT_START_TIME = 0.0F;

  /**
   * One instance is reused for every animated digit. getDrawProperties overwrites all four fields
   * before each use, so nothing carries over from one digit to the next.
   */
  private static class DigitDrawProperties {
    /**
     * The opacity [0,1] of the digit.
     */
    public float opacity;

    /**
     * The scale of the digit.
     */
    public float scale;

    /**
     * The digit's rotation (in degrees).
     */
    public float rotation;

    /**
     * <code>true</code> if the digit should be rendered.
     */
    public boolean shouldDraw;
  }

  /**
   * Utility class for extracting the 6 digits required for the watch face. This is parameterized by
   * the 12/24 setting in the system parameter.
   */
  private static class DigitStrings {
    /**
     * Indexed by a value from 0 to 9, this table lets set() reuse the same String instances on
     * every frame instead of allocating new ones.
     */
    private static final String[] DIGITS = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };

    /**
     * Only mHourTens can be null, which happens in 12-hour mode for hours 1 to 9; the other fields
     * always hold a digit once set() has run.
     */
    private String mHourTens;
    private String mHourUnits;
    private String mMinuteTens;
    private String mMinuteUnits;
    private String mSecondTens;
    private String mSecondUnits;

    /**
     * Splits the calendar's hour, minute and second into tens and units strings. For example,
     * 9:05:07 in 12-hour mode gives hour tens null, hour units "9", minutes "0" and "5", and
     * seconds "0" and "7"; in 24-hour mode the hour tens would be "0".
     */
    public void set(Calendar time, boolean is24Hour) {
      if (is24Hour) {
        int hour = time.get(Calendar.HOUR_OF_DAY);
        mHourTens = getTensDigitString(hour, true);
        mHourUnits = getUnitsDigitString(hour);
      } else {
        // Calendar.HOUR runs from 0 to 11, so midnight and noon read 0 and are shown as 12.
        int hour = time.get(Calendar.HOUR);
        if (hour == 0) {
          hour = 12;
        }
        mHourTens = getTensDigitString(hour, false);
        mHourUnits = getUnitsDigitString(hour);
      }

      int minute = time.get(Calendar.MINUTE);
      mMinuteTens = getTensDigitString(minute, true);
      mMinuteUnits = getUnitsDigitString(minute);

      int second = time.get(Calendar.SECOND);
      mSecondTens = getTensDigitString(second, true);
      mSecondUnits = getUnitsDigitString(second);
    }

    /**
     * Returns the string held for the slot, which can be null only for HOUR_TENS; any value
     * outside the six constants throws.
     */
    public String get(@DigitType int digitType) {
      switch (digitType) {
        case DigitType.HOUR_TENS:
          return mHourTens;
        case DigitType.HOUR_UNITS:
          return mHourUnits;
        case DigitType.MINUTE_TENS:
          return mMinuteTens;
        case DigitType.MINUTE_UNITS:
          return mMinuteUnits;
        case DigitType.SECOND_TENS:
          return mSecondTens;
        case DigitType.SECOND_UNITS:
          return mSecondUnits;
      }
      throw new IllegalArgumentException("Unexpected digit type: " + digitType);
    }

    /**
     * Counts the hour tens slot only when set() gave it a digit, so this returns 1 for 12-hour
     * times 1 to 9 and 2 otherwise; onDraw uses it for the centre adjustment.
     */
    public int getNumberOfHoursDigits() {
      return (mHourTens == null) ? 1 : 2;
    }

    @Nullable
    private String getTensDigitString(int number, boolean showLeadingZeros) {
      // Only 12-hour hours ask to drop the leading zero, which makes the tens slot disappear
      // rather than show 0.
      if (number < 10 && !showLeadingZeros) {
        return null;
      }
      // Taking the result modulo 10 keeps the index inside the table even for numbers of 100 or
      // more.
      return DIGITS[(number / 10) % 10];
    }

    private String getUnitsDigitString(int number) {
      return DIGITS[number % 10];
    }
  }

  /**
   * Used only to read the system 12/24-hour setting on each draw.
   */
  private Context mContext;
  private DigitalElementStyle mNonAmbientStyle;
  private DigitalElementStyle mAmbientStyle;
  /**
   * Always one of the two styles above. updateStyleIfModeChanged swaps it, and getDigitBitmap
   * reads it for the text colour.
   */
  private DigitalElementStyle mCurrentStyle;

  // Reusable paint objects. These are reused in the draw method for performance.
  private final Paint mDigitTextPaint;

  // Height & width of a digit. These also determine the size of the cached bitmaps.
  private int mDigitHeight;
  private int mDigitWidth;
  private float mDigitTextSize;

  // The padding between the edge of the digits and the edge of the digit bitmap. This keeps the
  // text from reaching the edge of the bitmap.
  private int mDigitVerticalPadding;

  // Height & width of a small digit (minutes and seconds).
  private int mSmallDigitHeight;
  private int mSmallDigitWidth;
  private float mSmallDigitTextSize;
  private float mGapWidth;

  /**
   * Holds one bitmap per digit slot, keyed by DigitType. Bitmaps are redrawn in place and are
   * dropped when sizes or colours change or when the hour tens slot goes empty.
   */
  private final SparseArray<Bitmap> mDigitBitmapCache;
  /**
   * Records the digit string currently rendered into each slot's bitmap. getDigitBitmap compares
   * against it to decide whether that bitmap must be erased and redrawn.
   */
  private final SparseArray<String> mCurrentCachedDigits;
  private final Paint mDigitBitmapPaint;

  // The time of the next second. Kept as a GregorianCalendar object so it can be updated in place
  // on every draw.
  private GregorianCalendar mNextSecondTime = new GregorianCalendar();

  // Current and next digit strings at the current point in time.
  private DigitStrings mCurrentDigitStrings = new DigitStrings();
  /**
   * Filled from mNextSecondTime; any slot whose string differs from mCurrentDigitStrings is
   * animated during this second.
   */
  private DigitStrings mNextDigitStrings = new DigitStrings();

  // Reusable objects that get set with the current digit animation properties (i.e. scale,
  // opacity & rotation). Reused for performance.
  private DigitDrawProperties mDigitDrawProperties = new DigitDrawProperties();

  // These perform the transformations (scale, opacity and rotation) of the digits to be drawn as
  // well as the transformation for the centre adjustment.
  private TimeInterpolator mCurrentDigitScaleInterpolator =
      new PathInterpolator(0.4f, 0f, 0.67f, 1f);
  private TimeInterpolator mCurrentDigitRotationInterpolator = new PathInterpolator(
      0.57f, 0f, 0.73f, 0.49f);
  private TimeInterpolator mCurrentDigitOpacityInterpolator =
      new PathInterpolator(0.4f, 0f, 1f, 1f);
  private TimeInterpolator mNextDigitScaleInterpolator =
      new PathInterpolator(0.33f, 0f, 0.2f, 1f);
  private TimeInterpolator mNextDigitRotationInterpolator = new PathInterpolator(
      0.15f, 0.49f, 0.37f, 1f);
  private TimeInterpolator mNextDigitOpacityInterpolator =
      new PathInterpolator(0f, 0f, 0.2f, 1f);
  /**
   * Shapes the hour-count shift in onDraw; the six interpolators above shape the outgoing
   * (current) and incoming (next) digit curves in getDrawProperties.
   */
  private TimeInterpolator mCenteringAdjustmentInterpolator =
      new PathInterpolator(0.4f, 0f, 0.2f, 1f);

  /**
   * Holds the mode seen on the previous draw. onDraw compares against it before
   * updateStyleIfModeChanged overwrites it.
   */
  private boolean mInAmbientMode;
  private boolean mLowBitAmbient;

  // These store the size of the drawing area in the last draw update. This is used to determine
  // when the size of the draw area has changed so we can calculate the text size to fit.
  private int mClockBoundsWidth;
  /**
   * Both start at 0, so the first draw with non-empty bounds always triggers the text-size
   * calculation.
   */
  private int mClockBoundsHeight;

  // Scratch rect used for measuring the text bounds of the digits.
  private final Rect mDigitBounds;

  /**
   * Creates a renderer on {@code context}.
   *
   * @param nonAmbient style for non-ambient (interactive) mode.
   * @param ambient style used while the watch is in ambient mode.
   */
  public DefaultDigitalWatchFaceRenderer(
      Context context,
      DigitalElementStyle nonAmbient,
      DigitalElementStyle ambient) {

    // The renderer starts in the interactive style; the first ambient draw switches it through
    // updateStyleIfModeChanged.
    mContext = context;

    mNonAmbientStyle = nonAmbient;
    mAmbientStyle = ambient;
    mCurrentStyle = mNonAmbientStyle;

    mDigitTextPaint = new Paint();
    mDigitTextPaint.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
    mDigitTextPaint.setAntiAlias(true);

    // Cached digit bitmaps and the digit each one currently shows, keyed by digit type.
    mDigitBitmapCache = new SparseArray<>();
    mCurrentCachedDigits = new SparseArray<>();

    mDigitBitmapPaint = new Paint();
    // Bitmap filtering smooths the digit bitmaps when drawDigitWithAnimation scales and rotates
    // them.
    mDigitBitmapPaint.setFilterBitmap(true);

    mDigitBounds = new Rect();
  }

  /**
   * Draws the time given by {@code calendar}, animating the digits that change in the next second.
   */
  @Override
  public void onDraw(
      Canvas canvas,
      Rect bounds,
      Calendar calendar,
      boolean inAmbientMode,
      boolean lowBitAmbient,
      boolean burnInProtection,
      DrawProperties drawProperties) {

    // Destroy cached digit bitmaps upon mode change, since the bitmaps are created with the colors
    // of the current style.
    if (mInAmbientMode != inAmbientMode) {
      // This check must run before updateStyleIfModeChanged updates mInAmbientMode. Otherwise the
      // mode change would go unnoticed here, and bitmaps drawn in the old colours would be reused.
      clearDigitBitmapCache();
    }

    // Stored before updateStyleIfModeChanged runs, so that updatePaint sees the current low-bit
    // flag when the mode flips.
    mLowBitAmbient = lowBitAmbient;

    // Recalculate the text size if the bounds have changed.
    recalculateTextSizeIfNeeded(bounds);

    // Updates color paints if entering/exiting ambient mode.
    updateStyleIfModeChanged(inAmbientMode);

    // We use the system setting to determine whether we should use 12 or 24 hour time so it
    // matches the rest of the system.
    final boolean is24Hour = DateFormat.is24HourFormat(mContext);

    // The digits animate from the time now to the time one second from now.
    mNextSecondTime.setTimeInMillis(calendar.getTimeInMillis());
    // The time zone is copied too, so the hour fields of the next-second calendar match those of
    // the given calendar.
    mNextSecondTime.setTimeZone(calendar.getTimeZone());
    // Adding through the calendar rolls minutes and hours over, so 12:59:59 becomes 1:00:00 in
    // 12-hour mode and the hour tens slot animates out.
    mNextSecondTime.add(Calendar.SECOND, 1);
    // Progress is milliseconds divided by 1000, so 750 ms gives 0.75; every animation window is
    // compared against this value.
    final float progressIntoSecond = calendar.get(Calendar.MILLISECOND) / 1000f;

    mCurrentDigitStrings.set(calendar, is24Hour);
    mNextDigitStrings.set(mNextSecondTime, is24Hour);

    // Total width of the hour digits, the gap and the minute digits.
    float totalWidth =
        2.0f * mDigitWidth + mGapWidth + 2.0f * mSmallDigitWidth;

    // Centre adjustment is interpolated between the number of hour digits now and in the next
    // second, shifting the digits by one digit width when only 1 hour digit is shown.
    float centreAdjustment =
        getInterpolatedValue(
            2 - mCurrentDigitStrings.getNumberOfHoursDigits() /* start value */,
            2 - mNextDigitStrings.getNumberOfHoursDigits() /* end value */,
            CENTRE_ADJUST_START_TIME,
            CENTRE_ADJUST_END_TIME,
            progressIntoSecond,
            mCenteringAdjustmentInterpolator)
            * mDigitWidth;
    // The adjustment is 0 when both the current and next second show two hour digits, and
    // mDigitWidth when both show one. When the count changes, it moves between those values over
    // the centre-adjust window, and adding it to totalWidth moves the computed left edge by half
    // of it.
    totalWidth += centreAdjustment;

    // Centres the row horizontally in the bounds and centres the large digit height vertically.
    float left = bounds.exactCenterX() - (totalWidth * 0.5F);
    float top = bounds.exactCenterY() - (0.5F * mDigitHeight);

    int saveCount = canvas.save();
    try {
      // Time scaling pivots on the bounds centre, so the clock shrinks or grows in place; the
      // finally block restores the canvas even if a draw throws.
      canvas.scale(
          drawProperties.getTimeScale(),
          drawProperties.getTimeScale(),
          bounds.exactCenterX(),
          bounds.exactCenterY());

      drawDigit(canvas, left, top, mCurrentDigitStrings, mNextDigitStrings, DigitType.HOUR_TENS,
          progressIntoSecond);
      // Hour units always sits one large digit width to the right of the tens slot, whether or not
      // the tens digit is drawn.
      drawDigit(canvas, left + (1.0F * mDigitWidth), top, mCurrentDigitStrings, mNextDigitStrings,
          DigitType.HOUR_UNITS, progressIntoSecond);

      // Skips both hour digits and the gap. Minutes and seconds then share this x position, with
      // the seconds drawn lower.
      left += (2.0F * mDigitWidth) + mGapWidth;

      drawDigit(canvas, left, top, mCurrentDigitStrings, mNextDigitStrings, DigitType.MINUTE_TENS,
          progressIntoSecond);
      drawDigit(canvas,
          left + (1.0F * mSmallDigitWidth), top, mCurrentDigitStrings, mNextDigitStrings,
          DigitType.MINUTE_UNITS, progressIntoSecond);

      // A seconds scale below 1 means the seconds are mid-transition; in ambient mode they are
      // drawn only then.
      boolean isScaled = drawProperties.getSecondsScale() < 1.0F;

      // Do not draw seconds if ambient (when it's not yet scaling) or scale is 0
      if (drawProperties.getSecondsScale() > 0.0f &&
          (!mInAmbientMode || isScaled)) {
        int secondsSaveCount = canvas.save();
        if (isScaled) {
          // Pivots on the vertical middle of the small-digit row, at the boundary between the two
          // seconds digits, so both digits shrink toward one shared point.
          canvas.scale(drawProperties.getSecondsScale(), drawProperties.getSecondsScale(),
              left + (1.0F * mSmallDigitWidth), top + mDigitHeight - (mSmallDigitHeight / 2));
        }

        // Moves top so the bottom edge of the small seconds digits lines up with the bottom of the
        // large digits, below the minutes, which start at the top.
        top += mDigitHeight - mSmallDigitHeight;
        drawDigit(canvas, left, top, mCurrentDigitStrings, mNextDigitStrings,
            DigitType.SECOND_TENS, progressIntoSecond);
        drawDigit(canvas, left + (1.0F * mSmallDigitWidth), top, mCurrentDigitStrings,
            mNextDigitStrings, DigitType.SECOND_UNITS, progressIntoSecond);

        canvas.restoreToCount(secondsSaveCount);
      }
    } finally {
      canvas.restoreToCount(saveCount);
    }
  }

  /**
   * Sizes the clock text to maximum proportion of the available draw area. This should only be
   * called if the bounds change (avoids recalculation on every draw). Once the text size has been
   * calculated the text size is set on the main paint.
   */
  private void recalculateTextSizeIfNeeded(Rect bounds) {
    // Returns when the size matches the last one computed, which keeps the measuring and cache
    // clearing out of every frame.
    if (bounds.width() == mClockBoundsWidth && bounds.height() == mClockBoundsHeight) {
      return;
    }

    mClockBoundsWidth = bounds.width();
    mClockBoundsHeight = bounds.height();

    // Measure the digits at a sample text size to find the text size whose digits fill the bounds
    // height.
    float textSampleHeight = bounds.height();
    // The paint is sized to the bounds height only as a probe; setDigitTextSize replaces this size
    // afterwards.
    mDigitTextPaint.setTextSize(textSampleHeight);
    mDigitTextPaint.getTextBounds("0123456789", 0, "0123456789".length(), mDigitBounds);
    // Scales the sample size by how much taller the bounds are than the measured glyphs. For 200
    // by 200 bounds whose digits measure 150 px high, this gives 200 × 200 / 150 ≈ 266.7, and the
    // desired height below is 90% of that, 240.
    float actualTextHeight = bounds.height() * textSampleHeight / mDigitBounds.height();

    final float desiredTextHeight = actualTextHeight * CLOCK_TEXT_HEIGHT_FRACTION;

    // Limit the text size so that the clock text also fits the bounds width.
    float textHeightRatio = actualTextHeight / bounds.height();
    // Continuing the example, the height ratio is 266.7 / 200 ≈ 1.333, so this width cap is 200 /
    // 1.995 × 1.333 ≈ 133.7, and the smaller value, 133.7, becomes the text size.
    float maxDigitTextWidth = bounds.width() / CLOCK_WIDTH_TO_MAX_DIGIT_TEXT_WIDTH_RATIO
        * textHeightRatio;
    float maxDigitTextSize =
        Math.min(desiredTextHeight, maxDigitTextWidth);

    setDigitTextSize(maxDigitTextSize);
  }

  /**
   * Empties both arrays together, so a cached bitmap is never matched against a stale digit
   * string.
   */
  private void clearDigitBitmapCache() {
    mCurrentCachedDigits.clear();
    mDigitBitmapCache.clear();
  }

  /**
   * Updates digit size-dependent properties (text size, digit sizes, padding and gap) and clears
   * out the digit bitmap cache.
   */
  public void setDigitTextSize(float textSize) {
    // The cached bitmaps were sized for the old text size, so they are discarded before any size
    // field changes.
    clearDigitBitmapCache();

    mDigitTextSize = textSize;
    mDigitTextPaint.setTextSize(mDigitTextSize);

    // Measure a single digit to size the large digits.
    mDigitTextPaint.getTextBounds("0123456789", 0, 1, mDigitBounds);
    // All sizes come from one measured glyph height h: padding 0.05h, large width 0.65h, and large
    // height h plus twice the padding, each truncated to whole pixels. With h = 100 this gives
    // padding 5, width 65 and height 110.
    mDigitVerticalPadding =
        (int) (mDigitBounds.height() * DIGIT_VERTICAL_PADDING_FRACTION);
    mDigitWidth = (int) (
        mDigitBounds.height() * DIGIT_WIDTH_TO_HEIGHT_RATIO);
    mDigitHeight = mDigitBounds.height() + (2 * mDigitVerticalPadding);

    // The small text size is truncated to a whole number. The small digits reuse the large
    // padding, so their height is their own glyph height plus the same two paddings.
    mSmallDigitTextSize = (int) (textSize * SMALL_DIGIT_SIZE_FRACTION);
    mDigitTextPaint.setTextSize(mSmallDigitTextSize);
    mDigitTextPaint.getTextBounds("0123456789", 0, 1, mDigitBounds);
    mSmallDigitHeight = mDigitBounds.height() + (2 * mDigitVerticalPadding);
    mSmallDigitWidth = (int) (
        mDigitBounds.height() * SMALL_DIGIT_WIDTH_TO_HEIGHT_RATIO);

    // The gap is a tenth of the large digit width; a width of 65 gives 6 after truncation.
    mGapWidth = (int) (mDigitWidth * DIGIT_GAP_TO_DIGIT_WIDTH_RATIO);
  }

  /**
   * Converts a number (0-9) digit to a (cached) bitmap of that digit with the correct fonts and
   * colors for the {@code digitType}.
   */
  private Bitmap getDigitBitmap(String number, @DigitType int digitType) {
    int width;
    int height;
    float textSize;
    int color;
    // Hours use the large size, while minutes and seconds use the small size; only the seconds
    // take the secondary colour.
    switch (digitType) {
      case DigitType.HOUR_TENS:
      case DigitType.HOUR_UNITS:
        width = mDigitWidth;
        height = mDigitHeight;
        textSize = mDigitTextSize;
        color = mCurrentStyle.mainColor;
        break;
      case DigitType.MINUTE_TENS:
      case DigitType.MINUTE_UNITS:
        width = mSmallDigitWidth;
        height = mSmallDigitHeight;
        textSize = mSmallDigitTextSize;
        color = mCurrentStyle.mainColor;
        break;
      case DigitType.SECOND_TENS:
      case DigitType.SECOND_UNITS:
        width = mSmallDigitWidth;
        height = mSmallDigitHeight;
        textSize = mSmallDigitTextSize;
        color = mCurrentStyle.secondaryColor;
        break;
      default:
        throw new IllegalArgumentException("Unexpected digit type: " + digitType);
    }

    // A bitmap is created once per slot at the current size and kept until the cache is cleared.
    Bitmap bitmap = mDigitBitmapCache.get(digitType);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      mDigitBitmapCache.put(digitType, bitmap);
    }

    // Redraws only when the slot's digit differs from what the bitmap already shows, so an
    // unchanged digit costs nothing beyond drawing the bitmap.
    if (!number.equals(mCurrentCachedDigits.get(digitType))) {
      mCurrentCachedDigits.put(digitType, number);

      // Make the bitmap "empty" but keep the actual bitmap object.
      bitmap.eraseColor(Color.TRANSPARENT);

      // The shared text paint is reused here, so colour and size are set again on every redraw,
      // since another slot may have changed them.
      Canvas canvas = new Canvas(bitmap);
      mDigitTextPaint.setColor(color);
      mDigitTextPaint.setTextSize(textSize);
      // Centres the glyph horizontally; the baseline sits one padding above the bottom edge.
      float textWidth = mDigitTextPaint.measureText(number);
      canvas.drawText(
          number,
          (width - textWidth) / 2.0F, // Centre x-position
          (height - mDigitVerticalPadding), // Text y-position (baseline)
          mDigitTextPaint);
    }

    return bitmap;
  }

  /**
   * Fetches the bitmap digit for the {@code digitType} and renders it onto a {@code canvas} at the
   * {@code left} and {@code top} position. If the outgoing and incoming digits are the same (steady
   * state) then only one digit is drawn.
   */
  private void drawDigit(
      Canvas canvas,
      float left,
      float top,
      DigitStrings currentDigit,
      DigitStrings nextDigit,
      @DigitType int digitType,
      float progressIntoSecond) {

    // Either lookup can return null only for HOUR_TENS.
    String currentDigitString = currentDigit.get(digitType);
    String nextDigitString = nextDigit.get(digitType);

    // Cases
    //  1. Show incoming and outgoing digits with animation
    //    a. Current second digit has not yet animated off yet so needs to be drawn still.
    //    b. Next second digit (becomes current second) starts animating in.
    //  2. Show only next second (incoming and transformation completed)
    //  3. Show only current (outgoing but no transformation applied yet).
    //  4. No digit (only when tens hours digit not rendered)
    if (!Objects.equals(currentDigitString, nextDigitString)) {
      // Case 1: Current & next digits different (animation).
      if (currentDigitString != null) {
        // The outgoing and incoming windows meet at a single instant, so at most one of these two
        // calls draws in a given frame: the outgoing digit before that instant, the incoming digit
        // from it onward.
        drawDigitWithAnimation(
            canvas, left, top, progressIntoSecond, currentDigitString, digitType, true);
      }
      if (nextDigitString != null) {
        drawDigitWithAnimation(
            canvas, left, top, progressIntoSecond, nextDigitString, digitType, false);
      }
      return;
    }

    // Equal strings mean the digit doesn't change this second, so the cached bitmap is drawn with
    // full alpha and no transform.
    if (currentDigitString != null) {
      // Case 2 & 3: Show only one of the digits (current or next, they are the same). This
      // section is for the steady state where no animation is being shown (either the animation
      // has finished or hasn't started yet).
      Bitmap currentDigitBitmap = getDigitBitmap(currentDigitString, digitType);
      canvas.drawBitmap(currentDigitBitmap, left, top, mDigitBitmapPaint);
    } else {
      // Current and next are both null (case 4).
      mDigitBitmapCache.delete(digitType);
      // An empty hour tens slot releases its bitmap and remembered digit, so a later digit is
      // rendered into a fresh bitmap.
      mCurrentCachedDigits.delete(digitType);
    }
  }

  /**
   * Draws a digit at the {@code left} and {@code top} position using {@link Canvas} with the
   * animation (scale, rotation and opacity) properties for the {@code progressIntoSecond} and
   * whether this is the outgoing or incoming digit.
   */
  private void drawDigitWithAnimation(
      Canvas canvas,
      float left,
      float top,
      float progressIntoSecond,
      String digit,
      @DigitType int digitType,
      boolean isOutgoingDigit) {

    // The slot's offset shifts the shared timing, so digits animate one after another from right
    // to left.
    float timeOffset = getTimeOffset(digitType);
    getDrawProperties(
        progressIntoSecond,
        timeOffset,
        isOutgoingDigit,
        mDigitDrawProperties);
    // Returns before the bitmap is fetched, so a hidden digit never triggers a redraw of its
    // slot's cache.
    if (!mDigitDrawProperties.shouldDraw) {
      return;
    }

    Bitmap currentDigitBitmap = getDigitBitmap(digit, digitType);

    // The digit center is required in order to apply scaling or rotating transformations.
    float digitCenterX = left + (currentDigitBitmap.getWidth() / 2.0f);
    // Uses the bitmap's own size, large or small depending on the slot, so the pivot is the middle
    // of that digit.
    float digitCenterY = top + (currentDigitBitmap.getHeight() / 2.0f);

    // Scale is applied before rotation, about the same centre, and the save and restore keep both
    // transforms from leaking into the next digit.
    int saveCount = canvas.save();

    // The steps in this animation for each digit are:
    //  1. Interpolate and apply scale transformation
    //  2. Interpolate and apply rotation transformation using new bitmap center coordinates
    //  3. Draw digit bitmap at left/top coordinates after transformation.

    canvas.scale(
        mDigitDrawProperties.scale,
        mDigitDrawProperties.scale,
        digitCenterX,
        digitCenterY);

    canvas.rotate(mDigitDrawProperties.rotation, digitCenterX, digitCenterY);

    // Opacity from 0 to 1 maps to alpha from 0 to 255, truncated. The shared paint goes back to
    // 255 right after the draw, because the steady-state path in drawDigit uses it without setting
    // alpha.
    mDigitBitmapPaint.setAlpha((int) (255 * mDigitDrawProperties.opacity));

    canvas.drawBitmap(currentDigitBitmap, left, top, mDigitBitmapPaint);

    // Reset the paint alpha so later bitmaps are drawn opaque.
    mDigitBitmapPaint.setAlpha(255);

    canvas.restoreToCount(saveCount);
  }

  /**
   * Returns the animation time offset specific to this digit's position. Each digit to the left
   * starts its animation a twelfth of a second earlier than the one to its right.
   */
  private float getTimeOffset(@DigitType int digitType) {
    // Returns the per-slot constant that getDrawProperties adds to every animation time; any
    // unknown type throws.
    switch (digitType) {
      case DigitType.HOUR_TENS:
        return HOURS_TENS_DIGIT_START_TIME;
      case DigitType.HOUR_UNITS:
        return HOURS_UNITS_DIGIT_START_TIME;
      case DigitType.MINUTE_TENS:
        return MINUTES_TENS_DIGIT_START_TIME;
      case DigitType.MINUTE_UNITS:
        return MINUTES_UNITS_DIGIT_START_TIME;
      case DigitType.SECOND_TENS:
        return SECONDS_TENS_DIGIT_START_TIME;
      case DigitType.SECOND_UNITS:
        return SECONDS_UNITS_DIGIT_START_TIME;
    }
    throw new IllegalArgumentException("Unexpected digit type: " + digitType);
  }

  /**
   * Returns the digit properties for the {@code progressIntoSecond} (the progress into the current
   * second for which to render the watch face).
   */
  private void getDrawProperties(
      float progressIntoSecond,
      float timeOffset,
      boolean isCurrentSecond,
      DigitDrawProperties digitDrawProperties) {

    // Calculate the start and the end time of animating both the current and next digits in and
    // out. This is calculated using the second progress and the standard animation timings.
    float incomingDigitStartTime = OUTGOING_DIGITS_END_TIME + timeOffset;
    // For the seconds units digit (offset 0), the outgoing digit animates from 0.5 to 0.667 and
    // the incoming one from 0.667 to 1.0. For the hours tens digit (offset −0.4167), the same
    // windows become 0.083 to 0.25 and 0.25 to 0.583.
    float incomingDigitEndTime = FLING_END_TIME + timeOffset;
    float outgoingDigitStartTime = OUTGOING_DIGITS_START_TIME + timeOffset;
    float outgoingDigitEndTime = OUTGOING_DIGITS_END_TIME + timeOffset;

    float startTime = isCurrentSecond ? outgoingDigitStartTime : incomingDigitStartTime;
    float endTime = isCurrentSecond ? outgoingDigitEndTime : incomingDigitEndTime;
    // Outgoing digits vanish at their end time and incoming ones appear at their start time, which
    // is the same instant, so the two are never drawn together.
    if (isCurrentSecond) { // Outgoing digit
      digitDrawProperties.shouldDraw = progressIntoSecond < endTime;
    } else { // Incoming digit
      digitDrawProperties.shouldDraw = progressIntoSecond >= startTime;
    }

    // Outgoing digits shrink from 1 to 0.65, and incoming ones grow from 0.65 back to 1.
    digitDrawProperties.scale = getInterpolatedValue(
        isCurrentSecond ? 1.0f : DIGIT_MAX_SCALE_COMPRESSION /* start value */,
        isCurrentSecond ? DIGIT_MAX_SCALE_COMPRESSION : 1.0f /* end value */,
        startTime,
        endTime,
        progressIntoSecond,
        isCurrentSecond
            ? mCurrentDigitScaleInterpolator
            : mNextDigitScaleInterpolator);

    // Outgoing digits turn from 0 to 82 degrees, and incoming ones from −97 degrees to 0.
    digitDrawProperties.rotation = getInterpolatedValue(
        isCurrentSecond ? 0.0f : INCOMING_DIGIT_START_ORIENTATION /* start value */,
        isCurrentSecond ? OUTGOING_DIGIT_FINISH_ORIENTATION : 0.0f /* end value */,
        startTime,
        endTime,
        progressIntoSecond,
        isCurrentSecond
            ? mCurrentDigitRotationInterpolator
            : mNextDigitRotationInterpolator);

    // Outgoing opacity fades from 1 to 0, while incoming opacity rises from 0.07 to 1.
    digitDrawProperties.opacity = getInterpolatedValue(
        isCurrentSecond ? 1.0f : INCOMING_DIGIT_START_OPACITY /* start value */,
        isCurrentSecond ? 0.0f : 1.0f /* end value */,
        startTime,
        endTime,
        progressIntoSecond,
        isCurrentSecond
            ? mCurrentDigitOpacityInterpolator
            : mNextDigitOpacityInterpolator);
  }

  /**
   * Interpolates between {@code startValue} and {@code endValue} according to where
   * {@code currentTime} lies between {@code startTime} and {@code endTime}, using the
   * {@code interpolator}.
   */
  private float getInterpolatedValue(
      float startValue,
      float endValue,
      float startTime,
      float endTime,
      float currentTime,
      TimeInterpolator interpolator) {
    float interpolatedValue;
    // Before the window the start value is returned and after it the end value, without calling
    // the interpolator. For example, with start 1, end 0.65 and window 0.5 to 0.667, time 0.4
    // gives 1 and time 0.8 gives 0.65; inside the window, the interpolator first maps the 0-to-1
    // position.
    if (currentTime < startTime) {
      interpolatedValue = 0.0f;
    } else if (currentTime > endTime) {
      interpolatedValue = 1.0f;
    } else {
      // Linearly scale the time to between 0 and 1.
      interpolatedValue = interpolator.getInterpolation(
          MathUtil.lerpInv(startTime, endTime, currentTime));
    }

    return MathUtil.lerp(startValue, endValue, interpolatedValue);
  }

  /**
   * Changes colors according to whether the device is in ambient mode.
   */
  private void updateStyleIfModeChanged(boolean inAmbientMode) {
    // Returns early when the mode is unchanged, so the style and anti-aliasing are applied again
    // only on a transition.
    if (inAmbientMode == mInAmbientMode) {
      return;
    }

    mInAmbientMode = inAmbientMode;
    mCurrentStyle = (inAmbientMode ? mAmbientStyle : mNonAmbientStyle);
    updatePaint();
  }

  /**
   * Disables anti-aliasing on the digit paints if in ambient mode on a low-bit ambient device.
   */
  private void updatePaint() {
    // Anti-aliasing is off only in ambient mode on low-bit displays; both the text paint that
    // renders the bitmaps and the paint that draws them follow this setting.
    boolean disableAntiAliasing = mInAmbientMode && mLowBitAmbient;
    mDigitBitmapPaint.setAntiAlias(!disableAntiAliasing);
    mDigitTextPaint.setAntiAlias(!disableAntiAliasing);
  }
}
