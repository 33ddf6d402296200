/*
 * Static helpers that let a watch face decide which image or icon slots a complication's type can
 * fill, and that lay out and tint what it draws. The type checks all go through arrayContains,
 * which compares ComplicationData.getType() against a fixed list of type constants built on each
 * call. The geometry helpers turn fractions or sizes into Rect bounds, truncating each edge to
 * int. createColorBlendFilter builds one ColorMatrixColorFilter from a chain of RGB/YUV matrices.
 * No state is kept, and the class cannot be instantiated.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;

/**
 * Helper methods for working with {@link ComplicationData}.
 */
public class WatchFaceUtils {
    /**
     * Returns {@code true} if the type of the {@code complicationData} may carry a small image.
     */
    public static boolean checkIfSmallImageSupported(ComplicationData complicationData) {
        // TYPE_SMALL_IMAGE and TYPE_LONG_TEXT are the only types answered true; a null argument
        // throws NullPointerException at getType, unlike in checkIfComplicationDataIsEmpty.
        int[] smallImageSupportedComplicationTypes = {
                ComplicationData.TYPE_SMALL_IMAGE,
                ComplicationData.TYPE_LONG_TEXT
        };

        return arrayContains(smallImageSupportedComplicationTypes,
                complicationData.getType());
    }

    /**
     * Returns {@code true} if the type of the {@code complicationData} may carry a large image.
     */
    public static boolean checkIfLargeImageSupported(ComplicationData complicationData) {
        // Only TYPE_LARGE_IMAGE qualifies, so no type passes both this check and
        // checkIfSmallImageSupported.
        int[] largeImageSupportedComplicationTypes = {ComplicationData.TYPE_LARGE_IMAGE};

        return arrayContains(largeImageSupportedComplicationTypes,
                complicationData.getType());
    }

    /**
     * Returns {@code true} if the type of the {@code complicationData} may carry an icon.
     */
    public static boolean checkIfIconSupported(ComplicationData complicationData) {
        // TYPE_NO_PERMISSION is included, so a slot without permission is still treated as able to
        // show an icon.
        int[] iconSupportedComplicationTypes = {
                ComplicationData.TYPE_SHORT_TEXT,
                ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_LONG_TEXT,
                ComplicationData.TYPE_RANGED_VALUE,
                ComplicationData.TYPE_NO_PERMISSION
        };

        return arrayContains(iconSupportedComplicationTypes,
                complicationData.getType());
    }

    /**
     * Returns {@code true} if no data is present in the {@code complicationData}.
     */
    public static boolean checkIfComplicationDataIsEmpty(ComplicationData complicationData) {
        // Null counts as empty, so callers can pass absent data without a separate check.
        if (complicationData == null) {
            return true;
        }

        int[] emptyComplicationTypes = {
                ComplicationData.TYPE_EMPTY,
                ComplicationData.TYPE_NOT_CONFIGURED,
                ComplicationData.TYPE_NO_DATA
        };

        return arrayContains(emptyComplicationTypes,
                complicationData.getType());
    }

    /**
     * Creates rectangle in the coordinate system of the target slot.
     *
     * @param targetCenterXFr relative horizontal location of the center of the target slot (0~1).
     * @param targetCenterYFr relative vertical location of the center of the target slot (0~1).
     * @param targetWidthFr target slot relative width (0~1).
     * @param targetHeightFr target slot relative height (0~1).
     * @param sourceBounds original bounds that will be transformed.
     * @return rectangle in the target slot coordinate system.
     */
    public static Rect createBoundsRect(
            float targetCenterXFr,
            float targetCenterYFr,
            float targetWidthFr,
            float targetHeightFr,
            Rect sourceBounds) {
        // All four fractions are scaled by the source width, and the result is measured from the
        // origin rather than offset by sourceBounds.left/top; e.g. width 400, center 0.5/0.5 and
        // size 0.25/0.25 give center 200 and half size 50, so Rect(150, 150, 250, 250).
        float srcWidth = sourceBounds.width();
        float centerX = targetCenterXFr * srcWidth;
        float centerY = targetCenterYFr * srcWidth;
        float halfWidth = targetWidthFr * srcWidth / 2F;
        float halfHeight = targetHeightFr * srcWidth / 2F;
        // Each edge is cast to int separately, truncating toward zero.
        return new Rect((int) (centerX - halfWidth),
                (int) (centerY - halfHeight),
                (int) (centerX + halfWidth),
                (int) (centerY + halfHeight));
    }

    /**
     * Returns drawing bounds for center-crop.
     */
    public static Rect calculateCenterCroppedBounds(int srcWidth,
            int srcHeight, int dstWidth, int dstHeight) {
        // The cross-multiplied test compares aspect ratios without dividing: a relatively wider
        // source is scaled to the destination height so its width overflows, otherwise it is
        // scaled to the destination width so its height overflows.
        float scale;

        // Check which axis must be cropped.
        if (srcWidth * dstHeight > dstWidth * srcHeight) {
            scale = dstHeight * 1F / srcHeight;
        } else {
            scale = dstWidth * 1F / srcWidth;
        }

        // Example: src 200x100 into dst 100x100 gives 20000 > 10000 and scale 1, so the result is
        // Rect(-50, 0, 150, 100), cropping 50 px on each side.
        int scaledSrcWidth = (int) (srcWidth * scale);
        int scaledSrcHeight = (int) (srcHeight * scale);

        // If picture is out of area, then it must be cropped.
        return new Rect(
                -(scaledSrcWidth - dstWidth) / 2,
                -(scaledSrcHeight - dstHeight) / 2,
                -(scaledSrcWidth - dstWidth) / 2 + scaledSrcWidth,
                -(scaledSrcHeight - dstHeight) / 2 + scaledSrcHeight);
    }

    /**
     * Calculates largest inscribed square in a circle.
     *
     * @param boundsOfCircle bounds of the circle within which the square will be inscribed.
     * @return largest inscribed square in a circle.
     */
    public static Rect calculateInscribedSquareInCircleBounds(Rect boundsOfCircle) {
        // A square inscribed in a circle has a diagonal equal to the diameter, so its side is
        // diameter/√2; width and height are handled separately, so oval bounds give a rectangle.
        // Example: 100x100 bounds yield side 70, padding 15 and Rect(left+15, top+15, right-15,
        // bottom-15).
        int squareDiagonalWidth = (int) (boundsOfCircle.width() / Math.sqrt(2));
        int squareDiagonalHeight = (int) (boundsOfCircle.height() / Math.sqrt(2));

        int paddingHorizontal = (boundsOfCircle.width() - squareDiagonalWidth) / 2;
        int paddingVertical = (boundsOfCircle.height() - squareDiagonalHeight) / 2;

        return new Rect(boundsOfCircle.left + paddingHorizontal,
                boundsOfCircle.top + paddingVertical,
                boundsOfCircle.right - paddingHorizontal,
                boundsOfCircle.bottom - paddingVertical);
    }

    /**
     * Creates a new color filter that applies the given color to the image, and adjusts its
     * value with an ambient brightness multiplier.
     *
     * @param brightnessFactor multiplies the brightness to create the ambient effect.
     * @param brightnessAlpha strength (0~255) of the brightness factor and the applied color.
     * @param colorToApply a color to combine with the given value in order to apply it to the icon
     */
    public static ColorFilter createColorBlendFilter(
            float brightnessFactor, int brightnessAlpha, int colorToApply) {
        // In YUV space, Y is blended between 1 and brightnessFactor by alpha, and the
        // image's UV is blended toward the UV of colorToApply by alpha.

        int colorR = (colorToApply >> 16) & 0xFF;
        // The top byte of colorToApply is dropped by the shifts and masks; only its RGB channels
        // drive the tint.
        int colorG = (colorToApply >> 8) & 0xFF;
        int colorB = colorToApply & 0xFF;

        float brightnessAlphaPercent = brightnessAlpha / 255f;
        // Linear blend between brightnessFactor and 1: alpha 255 gives exactly brightnessFactor
        // and alpha 0 gives 1 (no dimming); e.g. factor 0.5 at alpha 128 gives about 0.75.
        float iconBrightness =
                brightnessFactor * brightnessAlphaPercent +
                        (1f - brightnessAlphaPercent);

        // U and V components of the color to apply.
        float tintU = -0.16874f * colorR - 0.33126f * colorG + 0.50000f * colorB;
        // Kept in 0-255 units because ColorMatrix translation terms are added on that scale.
        float tintV = 0.5f      * colorR - 0.41869f * colorG - 0.08131f * colorB;

        // Rows are Y, U, V, A: Y is scaled by iconBrightness, U and V shrink by (1 - alpha) and
        // gain the tint scaled by alpha, and alpha passes through; with brightnessAlpha 0 this
        // matrix is the identity.
        float[] matrixElements = {
                iconBrightness, 0, 0, 0, 0,
                0, (1 - brightnessAlphaPercent), 0, 0, tintU * brightnessAlphaPercent,
                0, 0, (1 - brightnessAlphaPercent), 0, tintV * brightnessAlphaPercent,
                0, 0, 0, 1, 0
        };
        ColorMatrix uvFilterMatrix = new ColorMatrix(matrixElements);

        ColorMatrix rgbToYuv = new ColorMatrix();
        rgbToYuv.setRGB2YUV();

        ColorMatrix yuvToRgb = new ColorMatrix();
        yuvToRgb.setYUV2RGB();

        // postConcat applies each new matrix after those already held, so starting from the
        // identity this order converts to YUV first and back to RGB last; reordering the calls
        // would apply the UV matrix in RGB space.
        ColorMatrix brightnessBlend = new ColorMatrix();
        // Compound matrix: RGB --> YUV --> Scale UV --> RGB
        brightnessBlend.postConcat(rgbToYuv);
        brightnessBlend.postConcat(uvFilterMatrix);
        brightnessBlend.postConcat(yuvToRgb);

        return new ColorMatrixColorFilter(brightnessBlend);
    }

    /**
     * Checks if an int value exists in an array.
     */
    public static boolean arrayContains(int[] array, int value) {
        // Linear scan returning on the first match; an empty array gives false and a null array
        // throws NullPointerException.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * A private constructor keeps this static-only class from being instantiated.
     */
    private WatchFaceUtils() {
    }
}
