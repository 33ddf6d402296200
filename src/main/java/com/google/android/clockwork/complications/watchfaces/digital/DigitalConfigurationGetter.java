/*
 * Supplies the digital watch face's configuration data to WatchFaceConfigController. This covers
 * the complication slots with their supported types, icons, names and preview positions, the
 * preference XML ids, the renderer and background colour used for previews, and the id of the
 * background image complication. The renderer and colour come from a DigitalWatchFaceHelper built
 * once per instance, while slot positions come from a static table shared by all instances.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;

import com.google.android.clockwork.complications.watchfaces.support.WatchFaceConfigController;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceElementRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides information needed to configure the watch face config including complication and
 * background list displayed in the config Fragment, settings xml id, and the config style
 * implementation for generating the watch face preview in config.
 */
public class DigitalConfigurationGetter implements WatchFaceConfigController
    .ConfigurationGetter {

  private Context mContext;
  private DigitalWatchFaceHelper mWatchFaceHelper;

  /**
   * Built once when the class loads; each entry holds a pair of fractions whose first and second
   * values are passed as the item's last two arguments.
   */
  static final SparseArray<float[]> COMPLICATION_SLOT_POSITION_FRACTION =
      initializeSlotPosition();

  // Slot positions keyed by complication id: 0 top, 1 right, 2 bottom, 3 left.
  private static final SparseArray<float[]> initializeSlotPosition() {
    SparseArray<float[]> position = new SparseArray<>();
    position.put(0, new float[]{0.5f, 0.21f});
    position.put(2, new float[]{0.5f, 0.79f});
    position.put(3, new float[]{0.177f, 0.5f});
    position.put(1, new float[]{0.823f, 0.5f});
    return position;
  }

  public DigitalConfigurationGetter(Context context) {
    mContext = context;
    mWatchFaceHelper = new DigitalWatchFaceHelper(context);
  }

  @Override
  public List<WatchFaceConfigController.ComplicationItem> getComplicationItems() {
    String[] complicationNames = mContext.getResources()
        .getStringArray(R.array.complication_names);
    // Excludes the background image complication.
    int[] complicationIds = Arrays.stream(DigitalWatchFaceService.COMPLICATION_IDS)
        .filter(i -> i != DigitalWatchFacePainter.BACKGROUND_COMPLICATION_ID).toArray();

    TypedArray icons = mContext.getResources().obtainTypedArray(R.array.complication_icons);

    List<WatchFaceConfigController.ComplicationItem> items = new ArrayList<>();
    // Names and icons are indexed by loop position, not by id, so both resource arrays must list
    // slots in the order of COMPLICATION_IDS with id 4 removed. An id without a position entry
    // makes get return null and fails here.
    for (int i = 0; i < complicationIds.length; i++) {
      items.add(
          new WatchFaceConfigController.ComplicationItem(
              complicationIds[i],
              DigitalWatchFaceService.COMPLICATION_SUPPORTED_TYPES.get(complicationIds[i]),
              icons.getDrawable(i),
              mContext.getResources().getString(R.string.empty_complication_title),
              complicationNames[i],
              COMPLICATION_SLOT_POSITION_FRACTION.get(complicationIds[i])[0],
              COMPLICATION_SLOT_POSITION_FRACTION.get(complicationIds[i])[1]));
    }
    icons.recycle();

    return items;
  }

  @Override
  public int getSettingPreferencesId() {
    return R.xml.pref_settings;
  }

  @Override
  public int getStylePreferencesId() {
    return R.xml.pref_styles;
  }

  @Override
  public WatchFaceElementRenderer getCurrentWatchFaceElementRenderer() {
    return mWatchFaceHelper.getCurrentWatchFaceElementRenderer();
  }

  @Override
  public int getWatchFaceBackgroundColor() {
    // Reads the active-element background colour of the style the helper reports as current, so
    // the preview follows the chosen style.
    return mWatchFaceHelper.getCurrentStyle().elementActiveStyle.backgroundColor;
  }

  @Override
  public int getBackgroundImageComplicationId() {
    // Must match the id filtered out in getComplicationItems, so the background image slot never
    // appears in the slot list.
    return DigitalWatchFacePainter.BACKGROUND_COMPLICATION_ID;
  }

}
