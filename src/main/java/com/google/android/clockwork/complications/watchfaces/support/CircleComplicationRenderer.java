/*
 * Draws a circular complication: a filled background or a solid or dashed border ring, then
 * content chosen by data type, and an optional tap-highlight disc. Short text and no-permission
 * data place main text, title and icon in top/bottom/center slots. Ranged values add a progress
 * arc. Small images are drawn as a square icon or a circle-clipped picture. Each draw first
 * refreshes layout when the bounds change and refreshes paints when ambient mode flips. Paint and
 * layout state is therefore rebuilt lazily and shared between calls. updateStyle swaps the active
 * and ambient style pair at any time.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.rendering.TextRenderer;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import java.util.Objects;

public class CircleComplicationRenderer extends ComplicationRenderer {

    private float mIconOnlySize;
    private float mIconAndTextSize;
    private float mGapBetweenIconAndText;
    private Rect mIconBoundsSmall;
    private Rect mIconBoundsBig;
    private Rect mOldBounds;
    private PorterDuffColorFilter mActiveIconColorFilter;
    private PorterDuffColorFilter mAmbientIconColorFilter;
    private PorterDuffColorFilter mCurrentIconColorFilter;
    private ColorFilter mImageColorFilter;
    /**
     * Set by setTextSize. Once it is true, bounds changes no longer resize the text.
     */
    private boolean mIsTextSizeSetByUser;
    private boolean mLowBitAmbient;
    private ComplicationStyle mActiveStyle;
    private ComplicationStyle mAmbientStyle;
    private ComplicationStyle mCurrentStyle;
    private boolean mInAmbientMode;
    private final Typeface mTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    private final TextPaint mMainTextPaint;
    private final TextPaint mSubTextPaint;
    private final Paint mBorderPaint;
    private final Paint mInProgressArcPaint;
    private final Paint mRemainingArcPaint;
    private final Paint mHighlightedPaint;
    private final Paint mDashPaint;
    private float mDashLength;
    private float mDashWidth;
    private float mDashGap;
    private final Paint mBackgroundPaint;
    private final TextRenderer mMainTextRenderer;
    private final TextRenderer mSubTextRenderer;
    private float mRingWidth;
    private float mRingPadding;
    /**
     * Inset from the bounds by ring padding plus ring width, so the stroked progress ring sits
     * inside the complication edge.
     */
    private RectF mArcRect;
    private Rect mSmallImageBounds;
    private CircularDrawable mCircularSmallImage;
    /**
     * Computed lazily on first use and reset to null whenever the bounds change.
     */
    private Rect mSmallImageIconStyleBounds;

    public CircleComplicationRenderer(Context context,
                                      ComplicationStyle activeStyle,
                                      ComplicationStyle ambientStyle) {
        super(context);

        Resources res = context.getResources();

        mMainTextPaint = new TextPaint();
        mMainTextPaint.setAntiAlias(true);
        mMainTextPaint.setTypeface(mTypeface);
        mMainTextRenderer = new TextRenderer();
        // Both text renderers keep at least 7 characters visible when space is tight.
        mMainTextRenderer.setMinimumCharactersShown(7);
        mMainTextRenderer.setPaint(mMainTextPaint);

        mSubTextPaint = new TextPaint();
        mSubTextPaint.setAntiAlias(true);
        mSubTextPaint.setTypeface(mTypeface);
        mSubTextRenderer = new TextRenderer();
        mSubTextRenderer.setMinimumCharactersShown(7);
        mSubTextRenderer.setPaint(mSubTextPaint);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(
                res.getDimensionPixelSize(R$dimen.complication_border_stroke));

        mRingWidth = res.getDimensionPixelSize(R$dimen.circle_complication_ranged_value_ring_width);
        mRingPadding = res.getDimensionPixelSize(R$dimen.circle_complication_ranged_value_padding);
        mRemainingArcPaint = new Paint();
        mRemainingArcPaint.setStyle(Paint.Style.STROKE);
        mRemainingArcPaint.setStrokeWidth(mRingWidth);
        mRemainingArcPaint.setAntiAlias(true);

        mInProgressArcPaint = new Paint();
        mInProgressArcPaint.setStyle(Paint.Style.STROKE);
        mInProgressArcPaint.setStrokeWidth(mRingWidth);
        mInProgressArcPaint.setAntiAlias(true);

        mHighlightedPaint = new Paint();
        mHighlightedPaint.setAntiAlias(true);
        mHighlightedPaint.setAlpha(128);

        // Initialize default values.
        mDashLength = res.getDimension(R$dimen.complication_dash_length);
        mDashWidth = res.getDimension(R$dimen.complication_dash_width);
        mDashGap = res.getDimension(R$dimen.complication_dash_gap);
        mDashPaint = new Paint();
        mDashPaint.setStrokeWidth(mDashWidth);
        mDashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDashPaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setAntiAlias(true);

        mArcRect = new RectF();

        mInAmbientMode = false;
        // mInAmbientMode is false here, so the active style becomes current. mLowBitAmbient is
        // still false, so every paint starts anti-aliased.
        updateStyle(activeStyle, ambientStyle);

        mCircularSmallImage = new CircularDrawable(null /* drawable */);
    }


    @Override
    public void draw(Canvas canvas, Rect bounds, long currentTimeMillis,
                     boolean inAmbientMode, boolean lowBitAmbient, boolean burnInProtection,
                     boolean showTapHighlight) {
        // Bounds and mode state are refreshed before the active check, so they stay current even
        // on frames where nothing is drawn.
        mLowBitAmbient = lowBitAmbient;
        recalculateBoundsIfChanged(bounds);
        updateStyleIfModeChanged(inAmbientMode);

        ComplicationData complicationData = getComplicationData();
        if (!complicationData.isActive(currentTimeMillis)) {
            return;
        }

        // If we have a background color, draw a complication background instead of a border.
        if (mCurrentStyle.backgroundColor != Color.TRANSPARENT) {
            drawComplicationBackground(canvas, bounds);
        } else {
            drawComplicationBorder(canvas, bounds);
        }

        switch (complicationData.getType()) {
            case ComplicationData.TYPE_RANGED_VALUE:
                loadText(currentTimeMillis);
                // The flag passed on is true only when in ambient mode with burn-in protection on.
                // It is handed to getIcon.
                drawRangedValueType(canvas, bounds, inAmbientMode & burnInProtection);
                break;
            case ComplicationData.TYPE_ICON:
                drawIconType(canvas, inAmbientMode & burnInProtection);
                break;
            case ComplicationData.TYPE_SHORT_TEXT:
            case ComplicationData.TYPE_NO_PERMISSION:
                loadText(currentTimeMillis);
                drawShortTextType(canvas, bounds, inAmbientMode & burnInProtection);
                break;
            case ComplicationData.TYPE_SMALL_IMAGE:
                // Small images are not drawn at all in ambient mode with burn-in protection.
                if (!(burnInProtection && inAmbientMode)) {
                    drawSmallImageType(canvas, bounds);
                }
            break;
            default:
                Log.w("CircleComplRenderer", "Unsupported complication data type: " + complicationData);
        }

        if (showTapHighlight) {
            drawComplicationHighlight(canvas, bounds);
        }
    }

    @Override
    public void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle) {
        // Both icon filters are rebuilt here, so a mode switch only has to pick one, in
        // updatePaint, which also builds the image filter from the current style.
        this.mActiveStyle = activeStyle;
        this.mAmbientStyle = ambientStyle;
        this.mCurrentStyle = mInAmbientMode ? mAmbientStyle : mActiveStyle;

        // SRC_IN keeps the icon's alpha shape and paints it entirely in the style's icon color.
        this.mActiveIconColorFilter =
                new PorterDuffColorFilter(mActiveStyle.iconColor, PorterDuff.Mode.SRC_IN);
        this.mAmbientIconColorFilter =
                new PorterDuffColorFilter(mAmbientStyle.iconColor, PorterDuff.Mode.SRC_IN);

        updatePaint();
    }

    public void setTextSize(float textSize) {
        // Marks the size as user-chosen so recalculateBoundsIfChanged no longer replaces it with
        // 22.4% of the width. The paint is passed to the renderer again after the change, as
        // everywhere in this class.
        mIsTextSizeSetByUser = true;
        mMainTextPaint.setTextSize(textSize);
        mMainTextRenderer.setPaint(mMainTextPaint);
        mSubTextPaint.setTextSize(textSize);
        mSubTextRenderer.setPaint(mSubTextPaint);
    }

    public void setTypeface(Typeface typeface) {
        mMainTextPaint.setTypeface(typeface);
        mMainTextRenderer.setPaint(mMainTextPaint);
        mSubTextPaint.setTypeface(typeface);
        mSubTextRenderer.setPaint(mSubTextPaint);
    }

    private void loadText(long currentTimeMillis) {
        // Both texts are resolved against the current time, since complication text can change
        // over time. The short text feeds the main renderer and the short title feeds the sub
        // renderer.
        mMainTextRenderer.setText(
                ComplicationText.getText(getContext(), getComplicationData().getShortText(),
                        currentTimeMillis));
        mSubTextRenderer.setText(
                ComplicationText.getText(getContext(), getComplicationData().getShortTitle(),
                        currentTimeMillis));
    }

    private void drawSmallImageType(Canvas canvas, Rect bounds) {
        Drawable smallImageDrawable = getSmallImage();
        if (smallImageDrawable == null) {
            return;
        }

        // Icon-style images are drawn into the square inscribed in the circle. Other styles are
        // drawn through mCircularSmallImage in the bounds inset by 5.25%.
        if (getComplicationData().getImageStyle() == ComplicationData.IMAGE_STYLE_ICON) {
            if (mSmallImageIconStyleBounds == null) {
                mSmallImageIconStyleBounds =
                        WatchFaceUtils.calculateInscribedSquareInCircleBounds(bounds);
            }
            smallImageDrawable.setColorFilter(mImageColorFilter);
            smallImageDrawable.setBounds(mSmallImageIconStyleBounds);
            smallImageDrawable.setFilterBitmap(true);
            smallImageDrawable.draw(canvas);
        } else {
            mCircularSmallImage.setColorFilter(mImageColorFilter);
            mCircularSmallImage.setDrawable(smallImageDrawable);
            mCircularSmallImage.setBounds(mSmallImageBounds);
            mCircularSmallImage.draw(canvas);
        }
    }

    private void drawShortTextType(Canvas canvas, Rect bounds, boolean burnInProtection) {
        Drawable iconDrawable = getIcon(burnInProtection);
        // With a title, the main text goes above the center and the title below it. Without one,
        // an icon goes above and the main text below it. With neither, the main text is centered.
        if (mSubTextRenderer.hasText()) {
            drawTextTop(canvas, bounds, mMainTextRenderer);
            drawTextBottom(canvas, bounds, mSubTextRenderer);
        } else {
            if (iconDrawable != null) {
                iconDrawable.setColorFilter(mCurrentIconColorFilter);
                drawImage(canvas, mIconBoundsSmall, iconDrawable);
                drawTextBottom(canvas, bounds, mMainTextRenderer);
            } else {
                drawTextCenter(canvas, bounds, mMainTextRenderer);
            }
        }
    }

    private void drawIconType(Canvas canvas, boolean burnInProtection) {
        Drawable iconDrawable = getIcon(burnInProtection);
        if (iconDrawable != null) {
            iconDrawable.setColorFilter(mCurrentIconColorFilter);
            drawImage(canvas, mIconBoundsBig, iconDrawable);
        }
    }

    private void drawRangedValueType(Canvas canvas, Rect bounds, boolean burnInProtection) {
        ComplicationData complicationData = getComplicationData();
        // The fraction is left at 0 when max is not above min, which avoids a division by zero.
        // For example, min 0, max 100, value 25 gives 0.25.
        float rangeDifference = complicationData.getMaxValue() -
                complicationData.getMinValue();
        float progressPercentage = 0;
        if (rangeDifference > 0) {
            progressPercentage = (complicationData.getValue() - complicationData.getMinValue()) /
                    rangeDifference;
        }

        // Angles are in degrees, clockwise from 3 o'clock, so -90 + 2 starts just past 12 o'clock.
        // The fill spans at most 356°. For example, a fraction of 0.25 sweeps 89°, from -88° to
        // 1°. The remaining arc then starts 4° later at 5° and sweeps max(0, 360 - 89 - 8) = 263°,
        // ending at 268°. That leaves a 4° gap before the start.
        final float maxGapSwept = 4.0f;
        final float circleCircumference = 360.0f;
        float progressSweep = progressPercentage *
                (circleCircumference - maxGapSwept);
        canvas.drawArc(mArcRect, -90 + 2, progressSweep, false, mInProgressArcPaint);
        // In ambient mode only the filled part of the ring is drawn.
        if (!mInAmbientMode) {
            float progressRemainingSweep =
                    Math.max(0, circleCircumference - progressSweep - maxGapSwept * 2);
            canvas.drawArc(mArcRect,
                    -90 + 2 + progressSweep + maxGapSwept,
                    progressRemainingSweep,
                    false, mRemainingArcPaint);
        }

        Drawable iconDrawable = getIcon(burnInProtection);
        // With an icon, the icon goes in the small upper slot above whichever text exists, or in
        // the big centered slot if there is no text. Without an icon, two texts are split top and
        // bottom, and a single text is centered.
        if (iconDrawable != null) {
            iconDrawable.setColorFilter(mCurrentIconColorFilter);
            if (mMainTextRenderer.hasText()) {
                drawImage(canvas, mIconBoundsSmall, iconDrawable);
                drawTextBottom(canvas, bounds, mMainTextRenderer);
            } else if (mSubTextRenderer.hasText()) {
                drawImage(canvas, mIconBoundsSmall, iconDrawable);
                drawTextBottom(canvas, bounds, mSubTextRenderer);
            } else {
                drawImage(canvas, mIconBoundsBig, iconDrawable);
            }
        } else {
            if (mMainTextRenderer.hasText()) {
                if (mSubTextRenderer.hasText()) {
                    drawTextTop(canvas, bounds, mMainTextRenderer);
                    drawTextBottom(canvas, bounds, mSubTextRenderer);
                } else {
                    drawTextCenter(canvas, bounds, mMainTextRenderer);
                }
            } else if (mSubTextRenderer.hasText()) {
                drawTextCenter(canvas, bounds, mSubTextRenderer);
            }
        }
    }

    private void drawTextTop(Canvas canvas, Rect bounds, TextRenderer renderer) {
        // The padding values are fractions of the bounds. The 0.49 bottom padding with bottom
        // gravity puts this text just above the center line. drawTextBottom mirrors it below the
        // center.
        renderer.setRelativePadding(0.12f, 0, 0.12f, 0.49f);
        renderer.setGravity(Gravity.BOTTOM);
        renderer.draw(canvas, bounds);
    }

    private void drawTextBottom(Canvas canvas, Rect bounds, TextRenderer renderer) {
        renderer.setRelativePadding(0.12f, 0.49f, 0.12f, 0);
        renderer.setGravity(Gravity.TOP);
        renderer.draw(canvas, bounds);
    }

    private void drawTextCenter(Canvas canvas, Rect bounds, TextRenderer renderer) {
        // Centered text gets narrower side padding, 8% instead of 12%, since it has the full
        // height.
        renderer.setRelativePadding(0.08f, 0, 0.08f, 0);
        renderer.setGravity(Gravity.CENTER);
        renderer.draw(canvas, bounds);
    }

    private void drawComplicationBackground(Canvas canvas, Rect bounds) {
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                bounds.width() / 2, mBackgroundPaint);
    }

    private void drawComplicationBorder(Canvas canvas, Rect bounds) {
        // 1 is a solid border, 2 a dashed one.
        if (mCurrentStyle.circleBorderStyle == 1) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mBorderPaint);
        } else if (mCurrentStyle.circleBorderStyle == 2) {
            drawDashBorder(canvas, bounds);
        } else {
            // Any border style other than 1 or 2 makes every draw with a transparent background
            // throw.
            throw new IllegalStateException("Illegal circle border style"
                    + mCurrentStyle.circleBorderStyle);
        }

    }

    private void drawDashBorder(Canvas canvas, Rect bounds) {
        // The starting and ending angles for each dash increase when the circle radius increases;
        // We have to adjust the dash number to ensure the dashes are evenly distributed on the
        // circle.
        float radius = bounds.width() / 2f;
        // The dash count is the circumference divided by one dash plus one gap. For example,
        // radius 50 with width 2 and gap 8 gives 2π·50/10 ≈ 31.4, so 31 dashes, about 11.6° apart.
        // A count of 0 draws nothing, and the loop also avoids dividing by it.
        int dashNumber = (int) (2f * Math.PI * radius / (mDashWidth + mDashGap));
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        for (int i = 0; i < dashNumber; i++) {
            float theta = (float) (2 * Math.PI / dashNumber * i);
            final float startX = (float) (radius * Math.cos(theta)) + centerX;
            final float startY = (float) (radius * Math.sin(theta)) + centerY;
            // Each dash runs outward along the radius, from the circle edge to mDashLength beyond
            // it.
            final float endX = (float) ((mDashLength + radius) * Math.cos(theta)) + centerX;
            final float endY = (float) ((mDashLength + radius) * Math.sin(theta)) + centerY;

            canvas.drawLine(startX, startY, endX, endY, mDashPaint);
        }
    }

    private void drawComplicationHighlight(Canvas canvas, Rect bounds) {
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mHighlightedPaint);
    }

    private void updatePaint() {
        // Anti-aliasing is turned off only in ambient mode on a low-bit display.
        mCurrentIconColorFilter = mInAmbientMode ? mAmbientIconColorFilter : mActiveIconColorFilter;
        mImageColorFilter = WatchFaceUtils.createColorBlendFilter(0.8f,
                mCurrentStyle.colorBlendOpacity, mCurrentStyle.imageColor);
        boolean shouldAntiAlias = !mLowBitAmbient || !mInAmbientMode;

        mMainTextPaint.setColor(mCurrentStyle.mainTextColor);
        mMainTextPaint.setAntiAlias(shouldAntiAlias);
        mMainTextRenderer.setPaint(mMainTextPaint);
        mMainTextRenderer.setInAmbientMode(mInAmbientMode);

        mSubTextPaint.setColor(mCurrentStyle.subTextColor);
        mSubTextPaint.setAntiAlias(shouldAntiAlias);
        mSubTextRenderer.setPaint(mSubTextPaint);
        mSubTextRenderer.setInAmbientMode(mInAmbientMode);

        // setColor also sets the paint's alpha from the color, so the fixed alphas must come after
        // it. 179/255 is about 70% for the filled arc and 77/255 about 30% for the rest.
        mInProgressArcPaint.setColor(mCurrentStyle.elementColor);
        mInProgressArcPaint.setAntiAlias(shouldAntiAlias);
        mInProgressArcPaint.setAlpha(179);
        mRemainingArcPaint.setColor(mCurrentStyle.elementColor);
        mRemainingArcPaint.setAntiAlias(shouldAntiAlias);
        mRemainingArcPaint.setAlpha(77);
        mDashPaint.setColor(mCurrentStyle.borderColor);
        mDashPaint.setAntiAlias(shouldAntiAlias);
        mBorderPaint.setColor(mCurrentStyle.borderColor);
        mBorderPaint.setAntiAlias(shouldAntiAlias);

        mBackgroundPaint.setColor(mCurrentStyle.backgroundColor);
        mBackgroundPaint.setAntiAlias(shouldAntiAlias);

        mHighlightedPaint.setColor(mCurrentStyle.highLightColor);
        mHighlightedPaint.setAlpha(128);
        mHighlightedPaint.setAntiAlias(shouldAntiAlias);
    }

    private void updateStyleIfModeChanged(boolean inAmbientMode) {
        // Paints are rebuilt only when the mode actually flips, not on every frame.
        if (mInAmbientMode != inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            mCurrentStyle = mInAmbientMode ? mAmbientStyle : mActiveStyle;
            updatePaint();
        }
    }

    private void recalculateBoundsIfChanged(Rect bounds) {
        // Everything is recomputed whenever the bounds differ from the last ones seen. For
        // example, width 200 gives a 74.8 big icon, a 60 small icon, a 7.4 gap and text size 44.8.
        if (!Objects.equals(mOldBounds, bounds)) {
            final float iconOnlySizePercent = 0.374f;
            mIconOnlySize = bounds.width() * iconOnlySizePercent;
            final float iconAndTextSizePercent = 0.3f;
            mIconAndTextSize = bounds.width() * iconAndTextSizePercent;
            final float gapPercent = 0.037f;
            mGapBetweenIconAndText = bounds.width() * gapPercent;

            if (!mIsTextSizeSetByUser &&
                    (mOldBounds == null || mOldBounds.width() != bounds.width())) {
                final float textSize = bounds.width() * 0.224f;
                mMainTextPaint.setTextSize(textSize);
                mMainTextRenderer.setPaint(mMainTextPaint);
                mSubTextPaint.setTextSize(textSize);
                mSubTextRenderer.setPaint(mSubTextPaint);
            }

            float centerX = bounds.exactCenterX();
            float centerY = bounds.exactCenterY();

            float halfIconAndTextSize = mIconAndTextSize / 2f;
            float halfIconOnlySize = mIconOnlySize / 2f;

            // The small icon slot is horizontally centered and ends one gap above the center line,
            // leaving the lower half to text. Coordinates are truncated to int.
            mIconBoundsSmall = new Rect((int) (centerX - halfIconAndTextSize),
                    (int) (centerY - mGapBetweenIconAndText - mIconAndTextSize),
                    (int) (centerX + halfIconAndTextSize),
                    (int) (centerY - mGapBetweenIconAndText));

            mIconBoundsBig = new Rect((int) (centerX - halfIconOnlySize),
                    (int) (centerY - halfIconOnlySize),
                    (int) (centerX + halfIconOnlySize),
                    (int) (centerY + halfIconOnlySize));

            float arcPadding = mRingPadding + mRingWidth;
            mArcRect = new RectF(bounds.left + arcPadding, bounds.top + arcPadding,
                    bounds.right - arcPadding, bounds.bottom - arcPadding);

            // A copy is kept for the next comparison, as the caller may change its Rect in place.
            mOldBounds = new Rect(bounds);
            // Cleared so that drawSmallImageType recomputes the inscribed square for the new
            // bounds.
            mSmallImageIconStyleBounds = null;

            // The inset is 5.25% of the width, truncated. For example, width 200 gives 10, not
            // 10.5.
            int smallImageBorder = (int) (bounds.width() * 0.0525f);
            mSmallImageBounds = new Rect(
                    bounds.left + smallImageBorder,
                    bounds.top + smallImageBorder,
                    bounds.right - smallImageBorder,
                    bounds.bottom - smallImageBorder);
        }
    }
}
