/*
 * Draws a pill-shaped long-text complication onto a watch face canvas. Each draw call stores the
 * low-bit flag, redoes the layout and text size when the bounds differ from the last call, and
 * swaps between the active and ambient style (repainting) when the mode flips. It then paints
 * either a filled background or, when the background is transparent, a solid or dashed outline,
 * then the small image or icon with the text, and last an optional tap highlight. The paints,
 * renderers and rectangles are long-lived fields reused every frame, so layout and paint updates
 * must happen before anything is drawn.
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
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import java.util.Objects;

public class RoundRectComplicationRenderer extends ComplicationRenderer {
    /**
     * The gap is this fraction of the bounds height; for a height of 90 it is (int) 9.99 = 9
     * pixels.
     */
    private static final float GAP_BETWEEN_IMAGE_AND_TEXT_FRACTION = 0.111f;

    // Sizes and positions of components, as fractions of the complication bounds.
    private static final float MARGIN_IMAGE_AND_VERTICAL_BOUND_FRACTION = 0.222f;
    /**
     * Used for both the left and top margin of the small image, so together with the 0.8889
     * diameter the image is centred vertically: 0.05555 + 0.8889 + 0.05555 ≈ 1.
     */
    private static final float MARGIN_IMAGE_AND_HORIZONTAL_BOUND_FRACTION = 0.05555f;
    private static final float DIAMETER_SMALL_PHOTO_FRACTION = 0.8889f;
    private static final float DIAMETER_ICON_FRACTION = 0.444f;
    /**
     * With the 0.444 diameter the icon spans about 0.278 to 0.722 of the height, leaving nearly
     * equal space above and below it.
     */
    private static final float MARGIN_ICON_AND_VERTICAL_BOUND_FRACTION = 0.2778f;
    private static final float COMPLICATION_TEXT_SIZE_FRACTION = 0.33f;
    /**
     * Multiplied by the bounds width, this gives the top and bottom inset of the text area.
     */
    private static final float MARGIN_TEXT_AND_HORIZONTAL_BOUND_FRACTION = 0.029f;
    /**
     * Passed with the style's own blend opacity and image color to build the color filter for the
     * small image.
     */
    private static final float IMAGE_BRIGHTNESS_FACTOR = 0.8f;

    private static final String TAG = "RoundRectComplication";

    // Typeface used for all text.
    private final Typeface mTypeface;

    /** Renderers used for the title and text of the complication. */
    private final TextRenderer mTitleTextRenderer;

    private final TextRenderer mMainTextRenderer;

    /** Paint objects used to draw the title and text of the complication. */
    private TextPaint mTitleTextPaint;
    private TextPaint mMainTextPaint;
    private Paint mBorderPaint;
    private Paint mHighlightedPaint;
    private Paint mBackgroundPaint;

    private Paint mDashPaint;
    private float mDashLength;
    private float mDashWidth;
    private float mDashGap;

    private PorterDuffColorFilter mActiveIconColorFilter;
    private PorterDuffColorFilter mAmbientIconColorFilter;

    /**
     * Points at either the active or the ambient icon filter, chosen in updatePaint from the
     * current mode.
     */
    private PorterDuffColorFilter mCurrentIconColorFilter;
    /**
     * Applied to the small image; rebuilt in updatePaint from the current style.
     */
    private ColorFilter mImageColorFilter;

    /**
     * Default text area; drawLongTextType moves its left edge for an image or icon and restores it
     * before returning.
     */
    private Rect mTextBounds;
    private Rect mIconBounds;
    private Rect mSmallImageBounds;
    /**
     * One wrapper reused every frame; the current small image drawable is swapped into it just
     * before drawing.
     */
    private CircularDrawable mCircularSmallImage;
    /**
     * Replaced by a new RectF equal to the draw bounds whenever the bounds change; background,
     * outline and highlight all use it.
     */
    private RectF mComplicationBorderBounds;

    private int mGapBetweenImageAndText;

    /**
     * Starts as an empty Rect, so the first call with non-empty bounds always runs the full
     * layout.
     */
    private Rect mOldBounds;
    private ComplicationStyle mActiveStyle;
    private ComplicationStyle mAmbientStyle;
    /**
     * Always either mActiveStyle or mAmbientStyle; every paint color is read from it.
     */
    private ComplicationStyle mCurrentStyle;

    /**
     * Written on every draw, but it only changes anti-aliasing when updatePaint next runs.
     */
    private boolean mLowBitAmbient;
    private boolean mInAmbientMode;

    public RoundRectComplicationRenderer(
            Context context,
            ComplicationStyle activeStyle,
            ComplicationStyle ambientStyle) {
        super(context);
        final Resources res = context.getResources();
        // One condensed typeface is shared by the title paint and the main text paint.
        mTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        mMainTextPaint = new TextPaint();
        mMainTextPaint.setAntiAlias(true);
        mMainTextPaint.setTypeface(mTypeface);
        // Each renderer is bound to its own paint; the text size is set later from the bounds
        // height.
        mMainTextRenderer = new TextRenderer();
        mMainTextRenderer.setPaint(mMainTextPaint);

        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setAntiAlias(true);
        mTitleTextPaint.setTypeface(mTypeface);
        mTitleTextRenderer = new TextRenderer();
        mTitleTextRenderer.setPaint(mTitleTextPaint);

        mBorderPaint = new Paint();
        mBorderPaint.setStrokeWidth(res.getDimensionPixelSize(R$dimen.complication_border_stroke));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mDashLength = res.getDimension(R$dimen.complication_dash_length);
        mDashWidth = res.getDimension(R$dimen.complication_dash_width);
        mDashGap = res.getDimension(R$dimen.complication_dash_gap);
        mDashPaint = new Paint();
        mDashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The dash width is the stroke width, so each dash is a line that thick.
        mDashPaint.setStrokeWidth(mDashWidth);
        mDashPaint.setAntiAlias(true);

        mHighlightedPaint = new Paint();
        mHighlightedPaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setAntiAlias(true);

        mTextBounds = new Rect();
        mOldBounds = new Rect();
        mIconBounds = new Rect();
        mSmallImageBounds = new Rect();
        // Created with no drawable; a real one is set just before each draw.
        mCircularSmallImage = new CircularDrawable(null);
        // Must be false before updateStyle runs, so the active style is chosen first.
        mInAmbientMode = false;

        // Runs last because updatePaint, which it calls, writes colors into the paints created
        // above.
        updateStyle(activeStyle, ambientStyle);
    }

    //override ComplicationRenderer
    @Override
    public void draw(
            Canvas canvas,
            Rect drawBounds,
            long currentTimeMillis,
            boolean inAmbientMode,
            boolean lowBitAmbient,
            boolean burnInProtection,
            boolean showTapHighlight) {
        // Stored before the mode check, so updatePaint sees this frame's low-bit flag if the mode
        // flips now.
        mLowBitAmbient = lowBitAmbient;
        // Layout runs first so every rectangle used below matches drawBounds.
        recalculateBoundsIfChanged(drawBounds);
        updateStyleIfModeChanged(inAmbientMode);

        ComplicationData complicationData = getComplicationData();

        // An inactive complication draws nothing at all, not even its background or outline.
        if (!complicationData.isActive(currentTimeMillis)) {
            return;
        }

        //Draw the background first
        if (mCurrentStyle.backgroundColor != Color.TRANSPARENT) {
            // A filled background and an outline are exclusive: any non-transparent background
            // means no border is drawn.
            drawComplicationBackground(canvas, mComplicationBorderBounds);
        } else {
            drawComplicationBorder(canvas, drawBounds);
        }

        switch (complicationData.getType()) {
            case ComplicationData.TYPE_LONG_TEXT:
                // drawLongTextType receives true only when ambient mode and burn-in protection are
                // both on.
                drawLongTextType(canvas, currentTimeMillis, inAmbientMode & burnInProtection);
                break;
            default:
                // Any other type gets only its background or outline and the optional highlight.
                Log.w(TAG, "Unexpected complication type " + complicationData.getType());
        }

        // Drawn last so the highlight sits over the image and text.
        if (showTapHighlight) {
            drawComplicationHighlight(canvas, mComplicationBorderBounds);
        }
    }

    @Override
    public void updateStyle(
            ComplicationStyle activeStyle,
            ComplicationStyle ambientStyle) {
        mActiveStyle = activeStyle;
        mAmbientStyle = ambientStyle;
        // Uses the mode stored by the last draw, so new styles set while in ambient take effect at
        // once.
        mCurrentStyle = mInAmbientMode ? mAmbientStyle : mActiveStyle;

        // SRC_IN keeps the icon's alpha shape and replaces all its colors with iconColor, tinting
        // it in one color.
        mActiveIconColorFilter = new PorterDuffColorFilter(
                mActiveStyle.iconColor,
                PorterDuff.Mode.SRC_IN);
        mAmbientIconColorFilter = new PorterDuffColorFilter(
                mAmbientStyle.iconColor,
                PorterDuff.Mode.SRC_IN);

        // Pushes the newly chosen current style into every paint and renderer.
        updatePaint();
    }

    /**
     * Draws LONG_TEXT type on the {@code canvas}. This type consists of an optional small image
     * or icon, an optional title, and text. If a small image or an icon is available, it is drawn
     * on the left side of the bounds with title and text to its right. Otherwise, title and text
     * are centered horizontally within the bounds.
     */
    private void drawLongTextType(
            Canvas canvas, long currentTimeMillis,
            boolean burnInProtection) {
        // Texts are resolved against currentTimeMillis on every draw, so time-dependent text stays
        // up to date.
        mMainTextRenderer.setText(
                ComplicationText.getText(
                        getContext(),
                        getComplicationData().getLongText(),
                        currentTimeMillis));
        mTitleTextRenderer.setText(
                ComplicationText.getText(
                        getContext(),
                        getComplicationData().getLongTitle(),
                        currentTimeMillis));

        Drawable icon = getIcon(burnInProtection);
        Drawable smallImage = getSmallImage();
        // Saved so the shift made below for an image or icon can be undone before the next frame.
        int previousTextAndIconXOffset = mTextBounds.left;

        // Try to draw the small image, else the icon.
        if (smallImage != null) {
            // The image is skipped in ambient mode with burn-in protection, but its space is kept.
            if (!burnInProtection || !mInAmbientMode) {
                // The filter, drawable and bounds are set on the shared wrapper each time, since
                // the same wrapper serves every image.
                mCircularSmallImage.setColorFilter(mImageColorFilter);
                mCircularSmallImage.setDrawable(smallImage);
                mCircularSmallImage.setBounds(mSmallImageBounds);
                mCircularSmallImage.draw(canvas);
            }

            // Move the text to the right of the image.
            mTextBounds.set(
                    mSmallImageBounds.right + mGapBetweenImageAndText,
                    mTextBounds.top,
                    mTextBounds.right,
                    mTextBounds.bottom);
            // Beside an image the text is left-aligned from its right edge; for bounds
            // (0,0,300,90) the image is (4,4,84,84) and text starts at 84 + 9 = 93.
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (icon != null) {
            // Reached only without a small image, so the image wins when both exist; the icon gets
            // the current mode's SRC_IN tint.
            icon.setColorFilter(mCurrentIconColorFilter);
            icon.setBounds(mIconBounds);
            icon.draw(canvas);

            // For bounds (0,0,300,90) the icon is (19,25,58,64), so text starts at 58 + 9 = 67.
            mTextBounds.set(
                    mIconBounds.right + mGapBetweenImageAndText,
                    mTextBounds.top,
                    mTextBounds.right,
                    mTextBounds.bottom);
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        } else {
            // With neither image nor icon the text keeps the full inset area and is centred.
            mMainTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTitleTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
        }

        // With a title, title and text get one line each; without one, the main text may use two
        // lines.
        if (mTitleTextRenderer.hasText()) {
            // Draw title and text.
            drawTextTop(canvas, mTextBounds, mTitleTextRenderer);
            drawTextBottom(canvas, mTextBounds, mMainTextRenderer);
        } else {
            // There's no title, so just draw text.
            drawMultiLineText(canvas, mTextBounds, mMainTextRenderer);
        }

        // Don't forget to reset the text bounds.
        mTextBounds.set(previousTextAndIconXOffset, mTextBounds.top, mTextBounds.right,
                mTextBounds.bottom);
    }

    /** Draws the given {@code title} in the top half of the provided {@code bounds}. */
    private void drawTextTop(Canvas canvas, Rect bounds, TextRenderer title) {
        // TextRenderer takes top and bottom padding as a fraction of the bounds height; 0.49 below
        // keeps the title in roughly the upper half, and gravity BOTTOM puts it just above the
        // middle.
        title.setRelativePadding(
                0,  // No relative left padding.
                0,  // No relative top padding.
                0,  // No relative right padding.
                // Leave half a padding between the title and text below it.
                0.49f);
        title.setGravity(Gravity.BOTTOM);
        // One line only, so a long title can't run into the text half.
        title.setMaxLines(1);
        title.draw(canvas, bounds);
    }

    /**
     * Draws the given {@code text} in the bottom half of the provided {@code bounds}. This method
     * assumes there is a title drawn on top, so the text is limited to a single line.
     */
    private void drawTextBottom(Canvas canvas, Rect bounds, TextRenderer text) {
        // Mirrors the title: 0.49 of the height as top padding with gravity TOP puts the text just
        // below the middle.
        text.setRelativePadding(
                0,     // No relative left padding.
                0.49f, // Leave half a padding between the title and text above it.
                0,     // No relative right padding.
                0);    // No relative bottom padding.
        text.setGravity(Gravity.TOP);
        text.setMaxLines(1);
        text.draw(canvas, bounds);
    }

    /**
     * Used when there is no title: no padding, centred, and wrapping to at most two lines.
     */
    private void drawMultiLineText(Canvas canvas, Rect bounds, TextRenderer text) {
        text.setRelativePadding(
                0,  // No relative left padding.
                0,  // No relative top padding.
                0,  // No relative right padding.
                0); // No relative bottom padding.
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.draw(canvas, bounds);
    }

    private void drawComplicationBackground(
            Canvas canvas,
            RectF complicationBorderBounds) {
        // A corner radius of half the height turns each end into a semicircle; a height of 90
        // gives radius 45.
        canvas.drawRoundRect(complicationBorderBounds,
                complicationBorderBounds.height() / 2,
                complicationBorderBounds.height() / 2,
                mBackgroundPaint);
    }

    private void drawComplicationBorder(
            Canvas canvas,
            Rect drawBounds) {
        // 1 is a solid border, 2 a dashed one; other styles draw no border.
        switch (mCurrentStyle.circleBorderStyle) {
            case 1:
                drawNormalBorder(canvas, mComplicationBorderBounds);
                break;
            case 2:
                drawDashBorder(canvas, mComplicationBorderBounds);
                break;
            default:
                break;
        }
    }

    /**
     * The same pill shape filled with the highlight color over everything drawn before it.
     */
    private void drawComplicationHighlight(Canvas canvas, RectF complicationBorderBounds) {
        canvas.drawRoundRect(mComplicationBorderBounds,
                complicationBorderBounds.height() / 2,
                complicationBorderBounds.height() / 2,
                mHighlightedPaint);
    }

    /**
     * Draws dashCount radial strokes from radius r out to r + sweep; angles in radians start at
     * start and step by pi / (dashCount - 1), so the first and last dash lie exactly half a turn
     * apart (23 dashes step by pi / 22).
     */
    private void drawArcDashBorder(Canvas canvas, float cx, float cy,
                                float r, float start, float sweep, int dashCount) {
        for (int i = 0; i < dashCount; i++) {
            // Spread the dashes evenly over a half circle.
            float startWeight = dashCount - 1;
            float angle = (float) (Math.PI / startWeight * i + start);
            // Canvas y grows downward, so angle pi / 2 points to the bottom of the circle and 3 pi
            // / 2 to the top.
            float innerX = (float) (r * Math.cos(angle)) + cx;
            float innerY = (float) (r * Math.sin(angle)) + cy;
            float outerX = (float) ((r + sweep) * Math.cos(angle)) + cx;
            float outerY = (float) ((r + sweep) * Math.sin(angle)) + cy;
            canvas.drawLine(innerX, innerY, outerX, outerY, mDashPaint);
        }
    }

    /**
     * The dashed outline is two half circles of dashes at the ends plus rows of ticks along the
     * straight top and bottom edges, all pointing outward by mDashLength.
     */
    private void drawDashBorder(Canvas canvas, RectF complicationBorderBounds) {
        float r = complicationBorderBounds.height() / 2;
        //left arc
        float cx = complicationBorderBounds.left + r;
        float cy = complicationBorderBounds.centerY();
        float start = (float) (0.5f * Math.PI);
        // Half the circumference divided by one dash plus one gap; r = 45, width 2 and gap 4 give
        // floor(141.37 / 6) = 23.
        int dashCount = (int) ((Math.PI * r) / (mDashWidth + mDashGap));
        // The left arc runs from pi / 2 (bottom) through pi (left) to 3 pi / 2 (top).
        drawArcDashBorder(canvas, cx, cy, r, start, mDashLength, dashCount);
        //right arc
        cx = complicationBorderBounds.right - r;
        cy = complicationBorderBounds.centerY();
        start = (float) (1.5f * Math.PI);
        // The right arc runs from 3 pi / 2 (top) through the rightmost point to 5 pi / 2 (bottom),
        // with the same count as the left arc.
        drawArcDashBorder(canvas, cx, cy, r, start, mDashLength, dashCount);
        //middle line
        float lineWidth = complicationBorderBounds.width() - r * 2 - mDashGap * 2;
        // With width 300, r 45, gap 4 and dash width 2: lineWidth = 300 - 90 - 8 = 202 and cnt =
        // floor(202 / 6) = 33.
        int cnt = (int) (lineWidth / (mDashWidth + mDashGap));
        float hStart = complicationBorderBounds.left + r + mDashGap;
        // Spreads the leftover space over the gaps so the last dash ends at hStart + lineWidth;
        // here 2 + (202 - 66) / 32 = 6.25.
        float increment = mDashWidth + (lineWidth - cnt * mDashWidth) / (cnt - 1);
        for (int i = 0; i < cnt; i++) {
            // hx is the dash centre; the first lies at hStart + 1 and the last at hStart + 202 - 1
            // in the example.
            float hx = i * increment + hStart + mDashWidth / 2;
            float hy = complicationBorderBounds.top;
            // Top ticks rise from the top edge; the matching bottom ticks below drop from the
            // bottom edge by the same length.
            float vEnd = complicationBorderBounds.top - mDashLength;
            canvas.drawLine(hx, hy, hx, vEnd, mDashPaint);
            hy = complicationBorderBounds.bottom;
            vEnd = complicationBorderBounds.bottom + mDashLength;
            canvas.drawLine(hx, hy, hx, vEnd, mDashPaint);
        }
    }

    /**
     * A solid pill outline using the border paint's stroke width.
     */
    private void drawNormalBorder (Canvas canvas, RectF complicationBorderBounds) {
        canvas.drawRoundRect(complicationBorderBounds,
                complicationBorderBounds.height() / 2,
                complicationBorderBounds.height() / 2,
                mBorderPaint);
    }

    /**
     * Updates the paint objects and renderers, upon style changes or whether the current mode
     * is ambient mode.
     */
    private void updatePaint() {
        // Picks the icon filter for the current mode; both filters are prebuilt in updateStyle.
        mCurrentIconColorFilter = mInAmbientMode
                ? mAmbientIconColorFilter
                : mActiveIconColorFilter;
        mImageColorFilter = WatchFaceUtils.createColorBlendFilter(
                IMAGE_BRIGHTNESS_FACTOR,
                mCurrentStyle.colorBlendOpacity,
                mCurrentStyle.imageColor);

        // Anti-aliasing is off only in low-bit ambient mode.
        boolean shouldAntiAlias = !(mInAmbientMode & mLowBitAmbient);
        // Main text takes mainTextColor while the title takes elementColor, so the two can differ.
        mMainTextPaint.setColor(mCurrentStyle.mainTextColor);
        mMainTextPaint.setAntiAlias(shouldAntiAlias);
        // The paint is handed to its renderer again after each change, together with the current
        // mode.
        mMainTextRenderer.setPaint(mMainTextPaint);
        mMainTextRenderer.setInAmbientMode(mInAmbientMode);

        mTitleTextPaint.setColor(mCurrentStyle.elementColor);
        mTitleTextPaint.setAntiAlias(shouldAntiAlias);
        mTitleTextRenderer.setPaint(mTitleTextPaint);
        mTitleTextRenderer.setInAmbientMode(mInAmbientMode);

        mBorderPaint.setColor(mCurrentStyle.borderColor);
        mBorderPaint.setAntiAlias(shouldAntiAlias);

        // Dashes share the border color, so solid and dashed outlines look alike.
        mDashPaint.setColor(mCurrentStyle.borderColor);
        mDashPaint.setAntiAlias(shouldAntiAlias);

        mBackgroundPaint.setColor(mCurrentStyle.backgroundColor);
        mBackgroundPaint.setAntiAlias(shouldAntiAlias);

        mHighlightedPaint.setColor(mCurrentStyle.highLightColor);
        mHighlightedPaint.setAntiAlias(shouldAntiAlias);
    }

    /**
     * Check and update style if current mode has changed.
     */
    private void updateStyleIfModeChanged(boolean inAmbientMode) {
        // Acts only on a real flip, so paints are not rewritten on every frame.
        if (mInAmbientMode != inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            mCurrentStyle = mInAmbientMode ? mAmbientStyle : mActiveStyle;
            updatePaint();
        }
    }

    /**
     * Updates bounds based on changes to the drawBounds. This happens when the
     * drawBounds are first set and if they change later. It also sets the text size, spacing,
     * icon size and position and small image size and position.
     */
    private void recalculateBoundsIfChanged(Rect drawBounds) {
        // Rect.equals compares the four edges, so a different Rect with the same coordinates skips
        // the layout.
        if (!Objects.equals(mOldBounds, drawBounds)) {
            // Rescale text fonts according to the drawBounds size.
            if (mOldBounds == null || mOldBounds.height() != drawBounds.height()) {

                // Text size is a third of the height, e.g. 90 gives 29.7 px; width changes alone
                // leave it untouched.
                float textSize = drawBounds.height() * COMPLICATION_TEXT_SIZE_FRACTION;

                mMainTextPaint.setTextSize(textSize);
                mMainTextRenderer.setPaint(mMainTextPaint);

                mTitleTextPaint.setTextSize(textSize);
                mTitleTextRenderer.setPaint(mTitleTextPaint);
            }

            // Scale the space between image and texts according to the available bounds
            mGapBetweenImageAndText =
                    (int) (drawBounds.height() * GAP_BETWEEN_IMAGE_AND_TEXT_FRACTION);

            // Bounds for drawing the background, border and highlight.
            mComplicationBorderBounds = new RectF(drawBounds);

            // The bounds available to draw the text are the complication bounds inset
            // by a padding.
            int textBoundsMarginLeft =
                    (int) (drawBounds.left
                            + (drawBounds.height() * MARGIN_IMAGE_AND_VERTICAL_BOUND_FRACTION));
            // For bounds (0,0,300,90): left (int) 19.98 = 19, top (int) 8.7 = 8, right (int)
            // 280.02 = 280, bottom (int) 81.3 = 81.
            int textBoundsMarginTop =
                    (int) (drawBounds.top + (drawBounds.width()
                            * MARGIN_TEXT_AND_HORIZONTAL_BOUND_FRACTION));
            int textBoundsMarginRight =
                    (int) (drawBounds.right
                            - (drawBounds.height() * MARGIN_IMAGE_AND_VERTICAL_BOUND_FRACTION));
            int textBoundsMarginBottom =
                    (int) (drawBounds.bottom - (drawBounds.width()
                            * MARGIN_TEXT_AND_HORIZONTAL_BOUND_FRACTION));
            // These are the default text bounds whose left edge drawLongTextType shifts and
            // restores.
            mTextBounds.set(
                    textBoundsMarginLeft,
                    textBoundsMarginTop,
                    textBoundsMarginRight,
                    textBoundsMarginBottom);

            // Update the icon position according to the bounds.
            int iconTop =
                    (int) (drawBounds.top
                            + (drawBounds.height() * MARGIN_ICON_AND_VERTICAL_BOUND_FRACTION));
            // Uses the same fraction as the text's left margin, so the icon's left edge lines up
            // with the default text area.
            int iconLeft =
                    (int) (drawBounds.left
                            + (drawBounds.height() * MARGIN_IMAGE_AND_VERTICAL_BOUND_FRACTION));
            int iconRight = (int) (iconLeft
                            + (drawBounds.height() * DIAMETER_ICON_FRACTION));
            int iconBottom = (int) (iconTop
                            + (drawBounds.height() * DIAMETER_ICON_FRACTION));
            // Each edge is truncated separately; for a height of 90 this gives (19,25,58,64),
            // about 39 pixels square.
            mIconBounds.set(iconLeft, iconTop, iconRight, iconBottom);

            // Update the small image bounds.
            int leftBound =
                    (int) (drawBounds.left
                            + (drawBounds.height() * MARGIN_IMAGE_AND_HORIZONTAL_BOUND_FRACTION));
            int topBound =
                    (int) (drawBounds.top
                            + (drawBounds.height() * MARGIN_IMAGE_AND_HORIZONTAL_BOUND_FRACTION));
            int diameterPhoto =
                    (int) (drawBounds.height() * DIAMETER_SMALL_PHOTO_FRACTION);
            // For a height of 90: left and top (int) 4.9995 = 4 and diameter (int) 80.001 = 80,
            // giving the square (4,4,84,84) for the circular drawable.
            mSmallImageBounds.set(
                    leftBound, topBound, leftBound + diameterPhoto, topBound + diameterPhoto);

            // Copy bounds for the next comparison, as the caller may change its Rect in place.
            mOldBounds.set(drawBounds);
        }
    }
}
