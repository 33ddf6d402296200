/*
 * Reads the digital watch face's settings as the configuration screens stored them: the chosen
 * style, looked up by the name stored under key_styles, and whether the unread-notification
 * indicator is on. Both the watch face service and the configuration screens use it.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.content.Context;

import com.google.android.clockwork.complications.watchfaces.support.DefaultConfigurationStore;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceElementRenderer;

/** Gives the current style, indicator setting and clock renderer of the digital watch face. */
public class DigitalWatchFaceHelper {

  // The style shown until another one is chosen; names match the key_styles extras of pref_styles.
  private static final String DEFAULT_STYLE = "classic";

  private final Context mContext;
  private final DefaultConfigurationStore mConfigurationStore;

  public DigitalWatchFaceHelper(Context context) {
    mContext = context;
    mConfigurationStore = new DefaultConfigurationStore(context);
  }

  /** Returns the stored style, or the default style when none or an unknown name is stored. */
  public DigitalWatchFaceStyle getCurrentStyle() {
    switch (mConfigurationStore.getWatchFaceStyle(DEFAULT_STYLE)) {
      case "sunset":
        return new DigitalWatchFaceStyle(
            mContext,
            R.style.WatchFace_Sunset_Element,
            R.style.WatchFace_Sunset_Element_Ambient,
            R.style.WatchFace_Sunset_Complication,
            R.style.WatchFace_Sunset_Complication_Ambient);
      default:
        return new DigitalWatchFaceStyle(
            mContext,
            R.style.WatchFace_Classic_Element,
            R.style.WatchFace_Classic_Element_Ambient,
            R.style.WatchFace_Classic_Complication,
            R.style.WatchFace_Classic_Complication_Ambient);
    }
  }

  /** Returns whether the unread-notification indicator is on; it is until switched off. */
  public boolean getNotificationIndicatorStatus() {
    return mConfigurationStore.getNotificationIndicatorStatus(true);
  }

  public WatchFaceElementRenderer getCurrentWatchFaceElementRenderer() {
    return getCurrentStyle().createElementRenderer(mContext);
  }
}
