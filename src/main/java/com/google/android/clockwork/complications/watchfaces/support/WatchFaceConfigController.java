/*
 * Routes the screens of a watch face's configuration. The UI is attached once, given a callback
 * object and told to show the settings screen first. Each sub-screen then reports itself through
 * that callback and is filled with data from a ConfigurationGetter. Preference clicks come back
 * through the same callback and are dispatched by key: they show another screen, store a style or
 * notification status through a ConfigurationStore, or start the background image provider
 * chooser. The settings and style screens must have reported themselves before clicks that use
 * them arrive, because those handlers call the stored screen references. The nested item classes
 * carry per-complication display data to the complication screen.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Main controller for the watch face config UI, responsible for interactions between the views and
 * the watch face configuration.
 *
 * <p>On attach of views, an {@link UiCallback} API bridge is used for attaching any views that the
 * controller needs to configure. The controller is responsible for:
 * <ul>
 * <li>Showing the settings, watch face style and complication config screens.
 * <li>Configuring the attached config UIs.
 * <li>Starting the provider chooser for the background image.
 * <li>Storing the chosen watch face style and notification indicator status.
 * </ul>
 */
public class WatchFaceConfigController {

    /**
     * Log tag for preference keys that match no handled action.
     */
    private static final String TAG = "WFCC";

    /**
     * View abstractions for the watch face config.
     */
    public interface Ui {
        /** Sets the UiCallback callback that the UI views will use. */
        void setUiCallback(UiCallback uiCallback);

        /** The controller should instruct the UI to show the settings UI. */
        void showSettingsConfig();

        /** The controller should instruct the UI to show the WatchFaceStyle config. */
        void showWatchFaceStyleConfig();

        /** The controller should instruct the UI to show the ComplicationConfig UI. */
        void showComplicationConfig();

        /** The controller should instruct the UI to finish. */
        void finish();
    }


    private ConfigurationStore mConfigurationStore;
    private ConfigurationGetter mConfigurationGetter;
    private Ui mUi;
    /**
     * These three are set only when the matching screen calls back on attach and stay null until
     * then.
     */
    private SettingsConfigUi mSettingsConfigUi;
    private WatchFaceStyleConfigUi mWatchFaceStyleConfigUi;
    private ComplicationConfigUi mComplicationConfigUi;

    private List<ComplicationItem> mComplicationItems;
    private ComponentName mWatchFace;

    public WatchFaceConfigController(
            ComponentName watchFace,
            ConfigurationGetter configurationGetter,
            ConfigurationStore configurationStore) {
        mWatchFace = watchFace;
        mConfigurationGetter = configurationGetter;
        // Read once here; the same list is handed to every complication screen that attaches
        // later.
        mComplicationItems = mConfigurationGetter.getComplicationItems();
        mConfigurationStore = configurationStore;
    }

    /**
     * Attach the UI to watch face config.
     */
    public void attachUi(Ui ui) {
        mUi = ui;
        // A fresh callback object is made on each attach and works on this controller's fields.
        mUi.setUiCallback(new ControllerUiCallback());
        // The settings screen is always the first one shown after attaching.
        mUi.showSettingsConfig();
    }

    /**
     * A non-static inner class, so its methods can read and set the controller's fields directly.
     */
    private class ControllerUiCallback implements UiCallback {

        public void onPreferenceClick(Preference preference) {
            // Guava's checkNotNull throws NullPointerException on a null preference before its key
            // is read.
            Preconditions.checkNotNull(preference);
            String preferenceKey = preference.getKey();
            // The constant is the receiver of equals, so a preference with a null key reaches the
            // warning instead of throwing.
            if ("key_complications_settings".equals(preferenceKey)) {
                mUi.showComplicationConfig();
            } else if ("key_styles_settings".equals(preferenceKey)) {
                mUi.showWatchFaceStyleConfig();
            } else if ("key_styles".equals(preferenceKey)) {
                // Choosing a style stores it and closes both the style screen and the main UI.
                watchFaceStylePreferenceClick(preference);
            } else if ("key_indicator_settings".equals(preferenceKey)) {
                notificationIndicatorPreferenceClick(preference);
            } else if ("key_background_image_settings".equals(preferenceKey)) {
                // Needs the settings screen to have attached first, since the chooser is started
                // through it.
                chooseBackgroundImageProvider();
            } else {
                Log.w(TAG, "Preferences type is not supported " + preference.getKey());
            }
        }

        public void onAttachSettingsConfigUi(SettingsConfigUi settingsConfigUi) {
            mSettingsConfigUi = settingsConfigUi;
            // Gives the settings screen the watch face and background image complication id, then
            // the settings preferences resource id.
            mSettingsConfigUi.setBackgroundImageComplication(
                    mWatchFace, mConfigurationGetter.getBackgroundImageComplicationId());
            mSettingsConfigUi.setSettingsPreferencesId(
                    mConfigurationGetter.getSettingPreferencesId());
        }

        public void onAttachComplicationConfigUi(
                ComplicationConfigUi complicationConfigUi) {
            mComplicationConfigUi = complicationConfigUi;
            // Supplies the renderer and background color for a preview, then the complication
            // items to list.
            mComplicationConfigUi.setWatchFaceElementRenderer(
                    mConfigurationGetter.getCurrentWatchFaceElementRenderer(),
                    mConfigurationGetter.getWatchFaceBackgroundColor());
            mComplicationConfigUi.setComplicationItems(mWatchFace, mComplicationItems);
        }

        public void onAttachWatchFaceStyleConfigUi(
                WatchFaceStyleConfigUi watchFaceStyleConfigUi) {
            mWatchFaceStyleConfigUi = watchFaceStyleConfigUi;

            // The style screen only receives its preferences resource id; clicks on it come back
            // as the key_styles key.
            mWatchFaceStyleConfigUi.setWatchFaceStylePreferencesId(
                    mConfigurationGetter.getStylePreferencesId());
        }
    }

    private void watchFaceStylePreferenceClick(Preference stylePreference) {
        // The style is stored before any screen is finished; the style screen is finished before
        // the main UI.
        mConfigurationStore.storeWatchFaceStyle(stylePreference);
        mWatchFaceStyleConfigUi.finish();
        mUi.finish();
    }

    private void chooseBackgroundImageProvider() {
        // Passes the same complication id given to the settings screen when it attached.
        mSettingsConfigUi.startBackgroundImageProviderChooser(
                mWatchFace, mConfigurationGetter.getBackgroundImageComplicationId()
        );
    }

    private void notificationIndicatorPreferenceClick(Preference statusPreference) {
        // Only stores the status; no screen is shown or closed.
        mConfigurationStore.storeNotificationStatus(statusPreference);
    }

    /**
     * API bridge that the views will use to notify the controller of interaction changes.
     */
    public interface UiCallback {
        /** Called by a view when it is attached and ready to configure. */
        void onAttachSettingsConfigUi(SettingsConfigUi settingsConfigUi);

        /** Called by a view when it is attached and ready to configure. */
        void onAttachComplicationConfigUi(
                ComplicationConfigUi complicationConfigUi);

        /** Called by a view when it is attached and ready to configure. */
        void onAttachWatchFaceStyleConfigUi(
                WatchFaceStyleConfigUi watchFaceStyleConfigUi);

        /**
         * Called when a preference is clicked. These events will be propagated to the controller
         * which will then decide which action to take.
         */
        void onPreferenceClick(Preference preference);
    }

    /**
     * Configuration information of each data source item. It is used for data populate UI items.
     */
    public static class ConfigurationItem {
        /**
         * An Integer so it can be null; the three-argument constructor leaves it null.
         */
        public Integer iconViewBackgroundColor;
        public Drawable icon;
        public String title;
        public String subTitle;

        public ConfigurationItem(Drawable initialIcon, String title, String subTitle) {
            this(initialIcon, title, subTitle, null);
        }

        public ConfigurationItem(
                Drawable initialIcon,
                String title,
                String subTitle,
                Integer iconViewBackgroundColor) {
            this.icon = initialIcon;
            this.title = title;
            this.subTitle = subTitle;
            this.iconViewBackgroundColor = iconViewBackgroundColor;
        }
    }

    /** Pairs a watch face complication ID and the matching supported types. */
    public static final class ComplicationItem extends ConfigurationItem {

        public ComplicationItem(
                int watchFaceComplicationId,
                int[] supportedTypes,
                Drawable defaultProviderDrawable,
                String defaultProviderName,
                String defaultProviderType,
                float x,
                float y) {
            // The default provider's drawable, name and type become the icon, title and subtitle
            // shown for the slot.
            super(defaultProviderDrawable, defaultProviderName, defaultProviderType);

            this.wfComplicationId = watchFaceComplicationId;
            // The array reference is kept as given, so changes made through it later show through
            // here.
            this.supportedTypes = supportedTypes;
            this.xFraction = x;
            this.yFraction = y;
        }

        /** Id for specific complication on the watch face. */
        public final int wfComplicationId;

        /** Supported complication types of this complication. */
        public final int[] supportedTypes;

        /** The x location on round watch face, represent with a fraction like 0.25. */
        public final float xFraction;

        /** The y location on round watch face, represent with a fraction like 0.25. */
        public final float yFraction;
    }

    /**
     * The interface of how the controller getting configuration info from the watch face provider.
     */
    public interface ConfigurationGetter {
        /** Gets complication items including default provider information. */
        List<ComplicationItem> getComplicationItems();

        /** Gets settings activity preferences id. */
        int getSettingPreferencesId();

        /** Gets style activity preferences id. */
        int getStylePreferencesId();

        /** Get complication id for background image picker choosing. */
        int getBackgroundImageComplicationId();

        /** Gets current watch face {@link WatchFaceElementRenderer}. */
        WatchFaceElementRenderer getCurrentWatchFaceElementRenderer();

        /** Gets the watch face background color. */
        int getWatchFaceBackgroundColor();
    }

    /**
     * The interface of how the controller updating configuration info for the watch face provider.
     */
    public interface ConfigurationStore {
        /**
         * Persists the style picked from the clicked preference.
         */
        void storeWatchFaceStyle(Preference stylePreference);

        /**
         * Persists the notification indicator status from the clicked preference.
         */
        void storeNotificationStatus(Preference statusPreference);
    }

    /** Config UI abstractions for the settings config. */
    public interface SettingsConfigUi {

        /** Sets the preferences id used for the settings. */
        void setSettingsPreferencesId(int preferencesId);
        /** The complication id for background image complication. */
        void setBackgroundImageComplication(
                ComponentName provider, int initComplicationId);
        /**
         * Start the provider chooser for background image provider and set the
         * callback.
         */
        void startBackgroundImageProviderChooser(ComponentName provider, int complicationId);
    }

    /** Config UI abstraction for the complication config. */
    public interface ComplicationConfigUi {

        /** Sets the complication items to show. */
        void setComplicationItems(
                ComponentName provider, List<ComplicationItem> complicationItems);

        /**
         * Sets the {@link WatchFaceElementRenderer} and background color so a preview can be drawn.
         */
        void setWatchFaceElementRenderer(
                WatchFaceElementRenderer watchFaceElementRenderer, int backgroundColor);
    }

    /**
     * Config UI abstraction for the WatchFaceStyle config.
     */
    public interface WatchFaceStyleConfigUi {

        /** Set the watch face style preference Id. */
        void setWatchFaceStylePreferencesId(int watchFaceStylePreferencesId);

        /** The settings should be finished after this method gets called. */
        public void finish();
    }
}
