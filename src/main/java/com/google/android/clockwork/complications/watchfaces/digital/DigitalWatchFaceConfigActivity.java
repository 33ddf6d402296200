/*
 * Hosts the digital watch face's configuration screens. onCreate builds a
 * WatchFaceConfigController that links the watch face service component to
 * DigitalConfigurationGetter for slot and style data and to DefaultConfigurationStore for
 * persistence, then attaches the base class's UI. The three factory overrides tell the base
 * activity which fragment to show for settings, complications and styles. Only the complication
 * page is specific to the digital face, through its inset preview bounds.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import android.app.Fragment;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.android.clockwork.complications.watchfaces.support.BaseWatchFaceConfigActivity;
import com.google.android.clockwork.complications.watchfaces.support.DefaultConfigurationStore;
import com.google.android.clockwork.complications.watchfaces.support.DefaultSettingsConfigFragment;
import com.google.android.clockwork.complications.watchfaces.support.DefaultWatchFaceStyleConfigFragment;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceConfigController;

/**
 * A complete config Activity with settings to configure a watch face. Overriding methods to build
 * fragments for setting config, style config and complication config. Sets the correct config
 * implementation for the watch face.
 */
public class DigitalWatchFaceConfigActivity extends BaseWatchFaceConfigActivity {

  /** Controller hosts an instance of the UI. */
  private WatchFaceConfigController mController;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A new controller is built on every onCreate and kept for the activity's lifetime; attachUi
    // must follow construction because it is called on this instance.
    mController = new WatchFaceConfigController(
        new ComponentName(this, DigitalWatchFaceService.class),
        new DigitalConfigurationGetter(this),
        new DefaultConfigurationStore(this));

    mController.attachUi(new BaseWatchFaceConfigActivity.WatchFaceConfigUi());
  }

  @Override
  public Fragment createSettingsConfigFragment() {
    return new DefaultSettingsConfigFragment();
  }

  @Override
  public Fragment createComplicationConfigFragment() {
    // Returns the digital subclass, so the complication preview uses its inset renderer bounds.
    return new DigitalComplicationInteractiveConfigFragment();
  }

  @Override public Fragment createWatchFaceStyleConfigFragment() {
    return new DefaultWatchFaceStyleConfigFragment();
  }
}
