/*
 * Loads main, secondary and background colours once, at construction, from a style resource's
 * custom attributes, and exposes them as final fields. Missing attributes fall back to opaque
 * white, white and black.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StyleRes;

import com.google.android.clockwork.complications.watchfaces.support.CustomAttributeParser;

/** Pairs colors used for rendering of the watch face elements. */
public class DigitalElementStyle {
  public final @ColorInt int mainColor;
  public final @ColorInt int secondaryColor;
  public final @ColorInt int backgroundColor;

  public DigitalElementStyle(final Context context, final @StyleRes int style) {
    final int[] attributes = {
      R.attr.watch_face_main_color,
      R.attr.watch_face_secondary_color,
      R.attr.watch_face_background_color,
    };
    final CustomAttributeParser parser = new CustomAttributeParser(context, style, attributes);
    // Indexes 0 to 2 follow the order of the attributes array, so the two must change together;
    // recycle comes last because no read may follow it.
    this.mainColor = parser.getColor(0, Color.WHITE);
    this.secondaryColor = parser.getColor(1, Color.WHITE);
    this.backgroundColor = parser.getColor(2, Color.BLACK);
    parser.recycle();
  }
}
