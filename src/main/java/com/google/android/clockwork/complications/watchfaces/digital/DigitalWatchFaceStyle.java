/*
 * One style of the digital watch face: the clock's colours and the complications' colours, each
 * for interactive and for ambient mode, loaded once from four style resources.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.content.Context;
import android.support.annotation.StyleRes;

import com.google.android.clockwork.complications.watchfaces.support.ComplicationStyle;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceElementRenderer;

/** Colours of the watch face elements and complications in both modes. */
public class DigitalWatchFaceStyle {
  public final DigitalElementStyle elementActiveStyle;
  public final DigitalElementStyle elementAmbientStyle;
  public final ComplicationStyle complicationActiveStyle;
  public final ComplicationStyle complicationAmbientStyle;

  public DigitalWatchFaceStyle(
      Context context,
      @StyleRes int elementActiveStyle,
      @StyleRes int elementAmbientStyle,
      @StyleRes int complicationActiveStyle,
      @StyleRes int complicationAmbientStyle) {
    this.elementActiveStyle = new DigitalElementStyle(context, elementActiveStyle);
    this.elementAmbientStyle = new DigitalElementStyle(context, elementAmbientStyle);
    this.complicationActiveStyle = new ComplicationStyle(context, complicationActiveStyle);
    this.complicationAmbientStyle = new ComplicationStyle(context, complicationAmbientStyle);
  }

  /** Creates a clock renderer in this style's colours. */
  WatchFaceElementRenderer createElementRenderer(Context context) {
    return new DefaultDigitalWatchFaceRenderer(context, elementActiveStyle, elementAmbientStyle);
  }
}
