/*
 * Base for complication renderers that holds the current ComplicationData together with drawables
 * loaded from its icon and images. setComplicationData stores the data, clears every cached
 * drawable at once and starts asynchronous loads whose callbacks fill them back in on the main
 * thread. Until a load finishes, the matching getter returns null. Subclasses implement draw and
 * updateStyle and read the drawables through the getters.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;

/**
 * Base class for all ComplicationRenderers.
 *
 * <p>ComplicationRenderer needs to extend this to draw a ComplicationData.
 */
public abstract class ComplicationRenderer {
    private Drawable mBurnInProtectionIcon;
    private Drawable mIcon;
    private Drawable mSmallImage;
    private Drawable mLargeImage;
    private ComplicationData mData;

    /**
     * Used to load the icon and image drawables.
     */
    private final Context mContext;

    /**
     * Constructs a new instance.
     *
     * @param context context
     */
    public ComplicationRenderer(Context context) {
        mContext = context;
    }

    /**
     * Updates the data that render should render.
     *
     * @param complicationData new data
     */
    public void setComplicationData(ComplicationData complicationData) {
        mData = complicationData;
        // The drawables are cleared and reloaded on every call, including when the data is null,
        // which leaves them all null.
        loadDrawableIconAndImages(complicationData);
    }

    /**
     * Returns the ComplicationData that this renderer is drawing.
     */
    public ComplicationData getComplicationData() {
        return mData;
    }

    /**
     * Returns the context for this renderer.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the burn-in protection icon if requested and loaded, otherwise the icon.
     * Be sure to call setComplicationData before using this.
     */
    @Nullable
    public Drawable getIcon(boolean useBurnInProtection) {
        // Falls back to the regular icon when burn-in protection is not requested or the burn-in
        // icon has not loaded; both can be null.
        if (useBurnInProtection && mBurnInProtectionIcon!=null) return mBurnInProtectionIcon;
        else return mIcon;
    }

    /**
     * Returns the small image. Be sure to call setComplicationData before using this.
     */
    @Nullable
    protected Drawable getSmallImage() {
        return mSmallImage;
    }

    /**
     * Returns the large image. Be sure to call setComplicationData before using this.
     */
    @Nullable
    protected Drawable getLargeImage() {
        return mLargeImage;
    }

    /**
     * Sets the bounds on the drawable itself before drawing; the image must not be null.
     */
    protected void drawImage(Canvas canvas, Rect bounds, Drawable image) {
        image.setBounds(bounds);
        image.draw(canvas);
    }

    /**
     * Draws the complication on the provided canvas.
     *
     * @param canvas canvas to draw on
     * @param bounds bounds for the renderer
     * @param currentTimeMillis milliseconds since the beginning of the epoch representing the
     *     current time
     * @param inAmbientMode whether the watch face is in ambient mode
     * @param lowBitAmbient whether the device uses low-bit ambient mode
     * @param burnInProtection whether the device needs burn-in protection
     * @param highlighted whether this complication should be drawn highlighted
     */
    public abstract void draw(
            Canvas canvas,
            Rect bounds,
            long currentTimeMillis,
            boolean inAmbientMode,
            boolean lowBitAmbient,
            boolean burnInProtection,
            boolean highlighted);

    /**
     * Updates/replaces the active and ambient ComplicationStyles.
     *
     * @param activeStyle new active style
     * @param ambientStyle new ambient style
     */
    public abstract void updateStyle(ComplicationStyle activeStyle, ComplicationStyle ambientStyle);

    private void loadDrawableIconAndImages(ComplicationData complicationData) {
        // A handler on the main looper makes every load callback run on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        
        Icon iconLoad = null;
        Icon smallImageLoad = null;
        Icon largeImageLoad = null;
        Icon burnInLoad = null;

        // Clearing first means drawables from the previous data are never returned after new data
        // arrives.
        mIcon = null;
        mSmallImage = null;
        mLargeImage = null;
        mBurnInProtectionIcon = null;

        // Picks the icons and images that the data's type supports and loads them asynchronously
        if (complicationData!=null) {

            // Which icons are read depends on the WatchFaceUtils checks for the data's type; the
            // burn-in icon is only read when the icon is supported.
            if (WatchFaceUtils.checkIfIconSupported(complicationData)) {
                iconLoad = complicationData.getIcon();
                burnInLoad = complicationData.getBurnInProtectionIcon();
            }
            if (WatchFaceUtils.checkIfSmallImageSupported(complicationData)) {
                smallImageLoad = complicationData.getSmallImage();
            }
            if (WatchFaceUtils.checkIfLargeImageSupported(complicationData)) {
                largeImageLoad = complicationData.getLargeImage();
            }
        }

        if (iconLoad!=null) {
            iconLoad.loadDrawableAsync(mContext,icon -> {
                // A failed load (null drawable), or one for data since replaced, is not stored.
                if (icon==null || mData!=complicationData) {
                    return;
                }
                mIcon = icon;
                // mutate() gives this drawable its own state, so later setBounds or tint calls do
                // not change other drawables that share its constant state.
                mIcon.mutate();
            }, mainHandler);
        }
        if (burnInLoad!=null) {
            burnInLoad.loadDrawableAsync(mContext,icon -> {
                if (icon==null || mData!=complicationData) {
                    return;
                }
                mBurnInProtectionIcon = icon;
                mBurnInProtectionIcon.mutate();
            }, mainHandler);
        }
        if (smallImageLoad!=null) {
            smallImageLoad.loadDrawableAsync(mContext,icon -> {
                if (icon==null || mData!=complicationData) {
                    return;
                }
                mSmallImage = icon;
                mSmallImage.mutate();
            }, mainHandler);
        }
        if (largeImageLoad!=null) {
            largeImageLoad.loadDrawableAsync(mContext,icon -> {
                if (icon==null || mData!=complicationData) {
                    return;
                }
                mLargeImage = icon;
                mLargeImage.mutate();
            }, mainHandler);
        }
    }
}
