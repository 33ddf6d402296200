/*
 * Keeps a list of complication renderers, each tied to a watch face complication id, a set of
 * supported data types and a position given as fractions of the watch face bounds. The watch face
 * pushes state through setters (ambient mode, ambient properties, highlights, styles, data) and
 * calls draw with the current bounds each frame. Renderer bounds are recomputed for all renderers
 * only when the bounds passed to draw differ from the previous ones. Several renderers can share
 * one id, and setComplicationData routes data to at most one of them, so at most one renderer per
 * id draws.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds complication renderers together with their relative bounds and passes the drawing state,
 * complication data and styles on to them.
 */
public class ComplicationPainter {
  private List<ComplicationRendererInfo> mComplicationsRendererInfos;
  /**
   * Highlight flags keyed by complication id; an id that was never set reads as false when
   * drawing.
   */
  private SparseBooleanArray mHighlightedComplications;

  /**
   * Null until the first draw, so the first call always computes the renderer bounds.
   */
  private Rect mOldBounds;
  private boolean mInAmbientMode;
  private boolean mLowBitAmbient;
  private boolean mBurnInProtection;

  public ComplicationPainter() {
    mComplicationsRendererInfos = new ArrayList<>();
    mHighlightedComplications = new SparseBooleanArray();
    mInAmbientMode = false;
  }

  public void setInAmbientMode(boolean inAmbientMode) {
    // Repeating the current mode returns early; either way the new mode only takes effect on the
    // next draw.
    if (inAmbientMode == mInAmbientMode) {
      return;
    }

    mInAmbientMode = inAmbientMode;
  }

  public void setAmbientProperties(boolean lowBitAmbient, boolean burnInProtection) {
    mLowBitAmbient = lowBitAmbient;
    mBurnInProtection = burnInProtection;
  }

  /** Sets whether a complication should be highlighted. */
  public void setComplicationHighlighted(int id, boolean highlighted) {
    mHighlightedComplications.put(id, highlighted);
  }

  /** Adds a complication renderer to complication painter. */
  public void addComplicationRenderer(
          ComplicationRenderer complicationRenderer,
          int wfComplicationId,
          int[] supportedComplicationDataTypes,
          float centerXFraction,
          float centerYFraction,
          float widthFraction,
          float heightFraction) {
    // A null renderer is logged (when the tag allows warnings) and otherwise ignored, so it never
    // enters the list.
    if (complicationRenderer == null) {
      if (Log.isLoggable("ComplicationPainter", Log.WARN)) {
        Log.w("ComplicationPainter", "The renderer must not be null");
      }
      return;
    }

    // The order of addition sets priority: for a shared id, setComplicationData gives data to the
    // earliest renderer that supports the type.
    mComplicationsRendererInfos.add(
            new ComplicationRendererInfo(
                    wfComplicationId, complicationRenderer,
                    supportedComplicationDataTypes,
                    centerXFraction, centerYFraction,
                    widthFraction, heightFraction));
  }

  /** Updates the renderer bounds if needed and draws every renderer that has data. */
  public void draw(Canvas canvas, Rect bounds, long currentTimeInMillis) {

    updateComplicationRendererBoundsIfChanged(bounds);
    for (ComplicationRendererInfo rendererInfo : mComplicationsRendererInfos) {
      // Renderers without data are skipped, so a cleared renderer draws nothing.
      if (rendererInfo.renderer.getComplicationData() != null) {
        rendererInfo.renderer.draw(
                canvas, rendererInfo.rendererBounds, currentTimeInMillis, mInAmbientMode, mLowBitAmbient,
                mBurnInProtection, mHighlightedComplications.get(rendererInfo.complicationId));
      }
    }
  }

  /**
   * Sets ComplicationData for the complication id. Only the first renderer supporting the data type
   * receives it; the other renderers of that id are cleared.
   */
  public void setComplicationData(int complicationId, ComplicationData complicationData) {
    // Example: two renderers share id 5; the first supports only short text and the second long
    // text. Long text data goes to the second, and the first is set to null. Null data clears
    // every renderer with that id.
    boolean supported = false;
    for (ComplicationRendererInfo rendererInfo : mComplicationsRendererInfos) {
      if (rendererInfo.complicationId == complicationId) {
        if (!supported
                && complicationData != null
                && WatchFaceUtils.arrayContains(rendererInfo.supportedTypes, complicationData.getType())) {
          supported = true;
          rendererInfo.renderer.setComplicationData(complicationData);
        } else {
          rendererInfo.renderer.setComplicationData(null);
        }
      }
    }
  }

  /** Updates the active and ambient styles of all renderers. */
  public void updateStyle(
          ComplicationStyle activeComplicationStyle, ComplicationStyle ambientComplicationStyle) {
    for (ComplicationRendererInfo rendererInfo : mComplicationsRendererInfos) {
      rendererInfo.renderer.updateStyle(activeComplicationStyle, ambientComplicationStyle);
    }
  }

  /** Returns the bounds of the renderer holding data for the complication id, or null if none. */
  @Nullable
  public Rect getComplicationBounds(int complicationId) {
    ComplicationRendererInfo complicationInfo = getRendererInfo(complicationId);
    // A renderer's bounds stay an empty Rect until the first draw has computed them.
    return complicationInfo == null ? null : complicationInfo.rendererBounds;
  }

  private void updateComplicationRendererBoundsIfChanged(Rect bounds) {

    // Objects.equals compares Rect coordinates, so a new Rect with the same edges does not trigger
    // a recompute.
    if (!Objects.equals(mOldBounds, bounds)) {
      mOldBounds = new Rect(bounds);
      for (ComplicationRendererInfo info : mComplicationsRendererInfos) {
        info.updateRendererBounds(bounds);
      }
    }
  }

  /** Returns ComplicationInfo that contains ComplicationData. */
  private ComplicationRendererInfo getRendererInfo(int complicationId) {
    for (ComplicationRendererInfo rendererInfo : mComplicationsRendererInfos) {
      // Only a renderer that currently holds data counts, which matches the single renderer per id
      // that setComplicationData fills.
      if (rendererInfo.complicationId == complicationId && rendererInfo.renderer.getComplicationData() != null) {
        return rendererInfo;
      }
    }

    return null;
  }

  private class ComplicationRendererInfo {
    public ComplicationRenderer renderer;
    public Rect rendererBounds;
    public float centerXFraction;
    public float centerYFraction;
    public float widthFraction;
    public float heightFraction;
    public int complicationId;
    public int[] supportedTypes;

    public ComplicationRendererInfo(
            int id, ComplicationRenderer renderer,
            int[] supportedComplicationDataTypes,
            float centerXFraction,
            float centerYFraction,
            float widthFraction,
            float heightFraction) {
      this.complicationId = id;
      this.renderer = renderer;
      this.supportedTypes = supportedComplicationDataTypes;
      this.centerXFraction = centerXFraction;
      this.centerYFraction = centerYFraction;
      this.widthFraction = widthFraction;
      this.heightFraction = heightFraction;
      // Starts empty and is replaced with a new Rect object by updateRendererBounds on the first
      // draw.
      this.rendererBounds = new Rect();
    }

    public void updateRendererBounds(Rect bounds) {
      // Turns the stored centre and size fractions into pixel bounds inside the full watch face
      // bounds.
      this.rendererBounds = WatchFaceUtils.createBoundsRect(
              this.centerXFraction, this.centerYFraction,
              this.widthFraction, this.heightFraction,
              bounds);
    }
  }
}
