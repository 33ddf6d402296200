/*
 * Reads ten complication colour and style values from a style resource through
 * CustomAttributeParser and keeps them in public final fields. Each read names a position in the
 * attribute array built below. Several defaults fall back to values read earlier, such as
 * elementColor and iconColor, so the order of the reads matters.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.graphics.Color;

/** Reads complication colors and border style from a style resource. */
public class ComplicationStyle {

    public final int elementColor;
    public final int mainTextColor;
    public final int subTextColor;
    public final int colorBlendOpacity;
    public final int iconColor;
    public final int imageColor;
    public final int borderColor;
    public final int highLightColor;
    public final int circleBorderStyle;
    public final int backgroundColor;

    public ComplicationStyle(Context context, int styleId) {
        // Every index passed to getColor or getInt below is a position in this array. It is not a
        // position in the sorted order the parser uses internally, so reordering entries would
        // shift every read.
        int[] attributes = new int[]{
                R$attr.complication_color,
                R$attr.complication_color_blend_opacity,
                R$attr.complication_icon_color,
                R$attr.complication_background_color,
                R$attr.complication_border_color,
                R$attr.complication_circle_border_style,
                R$attr.complication_main_text_color,
                R$attr.complication_sub_text_color,
                R$attr.complication_highlight_color,
                R$attr.complication_image_color
        };

        CustomAttributeParser parser = new CustomAttributeParser(context,
                styleId, attributes);
        elementColor = parser.getColor(0, Color.WHITE);
        colorBlendOpacity = parser.getInt(1, 0);
        // Defaults to elementColor, so this read must follow the read of elementColor. imageColor
        // in turn defaults to iconColor.
        iconColor = parser.getColor(2, elementColor);
        backgroundColor = parser.getColor(3, Color.TRANSPARENT);
        borderColor = parser.getColor(4, Color.WHITE);
        circleBorderStyle = parser.getInt(5, 1);
        mainTextColor = parser.getInt(6, elementColor);
        subTextColor = parser.getInt(7, elementColor);
        highLightColor = parser.getInt(8, Color.WHITE);
        imageColor = parser.getInt(9, iconColor);
        // Called only after all ten reads, because the parser's TypedArray cannot be read once
        // recycled.
        parser.recycle();
    }
}
