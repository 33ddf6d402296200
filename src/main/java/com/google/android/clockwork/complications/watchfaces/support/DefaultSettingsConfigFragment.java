/*
 * Settings screen with a background-image provider entry and a notification-indicator switch. When
 * created, it starts a ProviderInfoRetriever and hands a Ui to the controller callback. The
 * controller then loads the preferences resource and names the background complication through
 * that Ui. The background summary shows the stored provider name. If none is stored, it shows the
 * none label and asks the retriever for the current provider, and a chooser result later replaces
 * summary and stored name.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.preference.PreferenceIconHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultSettingsConfigFragment extends DefaultPreferenceFragment {

    /**
     * Matches the request code checked in onActivityResult to the provider chooser started by the
     * Ui.
     */
    private static final int BACKGROUND_REQUEST_CODE = 1;

    private Preference mBackgroundPreference;

    private String mNoneProviderName;

    /**
     * The ID of the complication that supplies the background image.
     */
    private int mBackgroundComplicationId;

    /**
     * The watch face hosting the complication.
     */
    private ComponentName mWatchFace;

    private ProviderInfoRetriever mProviderInfoRetriever;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNoneProviderName = getActivity().getResources()
                .getString(R$string.none_background_image_provider);
        // The retriever delivers lookups through this executor. It must be initialised before any
        // retrieveProviderInfo call and is released in onDestroy.
        ExecutorService executor = Executors.newCachedThreadPool();
        mProviderInfoRetriever = new ProviderInfoRetriever(getActivity(), executor);
        mProviderInfoRetriever.init();
        // Called last, because the controller may immediately use the Ui, which relies on the
        // retriever and the none label set above.
        getUiCallback().onAttachSettingsConfigUi(new Ui());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the summary and stored name unchanged.
        if (requestCode == BACKGROUND_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            ComplicationProviderInfo providerInfo =
                    data.getParcelableExtra(
                            "android.support.wearable.complications.EXTRA_PROVIDER_INFO");
            setBackgroundImageProviderName(providerInfo);
        }
    }

    @Override
    public void onDestroy() {
        mProviderInfoRetriever.release();
        super.onDestroy();
    }

    private void retrieveBackgroundComplicationInfo() {
        // If the controller has not called setBackgroundImageComplication yet, no lookup happens
        // and the summary stays at the none label. That call must therefore come before
        // setSettingsPreferencesId.
        if (mWatchFace != null) {
            mProviderInfoRetriever.retrieveProviderInfo(
                    new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                        @Override
                        public void onProviderInfoReceived(int watchFaceComplicationId,
                                ComplicationProviderInfo complicationProviderInfo) {
                            setBackgroundImageProviderName(complicationProviderInfo);
                        }
                    }, mWatchFace, mBackgroundComplicationId);
        }
    }

    /**
     * Shows the provider name as the background preference summary and stores it.
     */
    private void setBackgroundImageProviderName(ComplicationProviderInfo providerInfo) {
        // A null provider, from the chooser or the retriever, shows and stores the none label.
        String providerName = providerInfo == null ? mNoneProviderName : providerInfo.providerName;
        // Null until setSettingsPreferencesId has found the preference.
        if (mBackgroundPreference != null) {
            mBackgroundPreference.setSummary(providerName);
            mBackgroundPreference.getEditor()
                    .putString("key_background_image_settings", providerName)
                    .commit();
        }
    }

    /**
     * Sets the initial summary of the background preference, looking up the provider
     * when no name is stored yet.
     */
    private void setBackgroundSettingsInitialValue(Preference backgroundPreference) {
        SharedPreferences sharedPreferences = backgroundPreference.getSharedPreferences();
        String backgroundPrefValue = sharedPreferences
                .getString(backgroundPreference.getKey(), null);
        // No name has been stored yet.
        if (backgroundPrefValue == null) {
            backgroundPreference.setSummary(mNoneProviderName);
            sharedPreferences.edit()
                    .putString(backgroundPreference.getKey(), mNoneProviderName)
                    .commit();
            retrieveBackgroundComplicationInfo();
        } else {
            backgroundPreference.setSummary(backgroundPrefValue);
        }
    }

    private void setIndicatorSettingsInitialValue(SwitchPreference indicatorPreference) {
        SharedPreferences sharedPreferences = indicatorPreference.getSharedPreferences();
        boolean indicatorPrefValue = sharedPreferences
                .getBoolean(indicatorPreference.getKey(), true);
        indicatorPreference.setChecked(indicatorPrefValue);
    }

    private class Ui implements WatchFaceConfigController.SettingsConfigUi {

        @Override
        public void setSettingsPreferencesId(int preferencesId) {
            // Preferences must be loaded before the click listener is attached and before the
            // lookups below.
            addPreferencesFromResource(preferencesId);
            setPreferencesClickListener();

            // The resource must declare preferences with the keys key_background_image_settings
            // and key_indicator_settings, the latter as a SwitchPreference, because the results
            // are used without null checks.
            mBackgroundPreference = getPreferenceScreen().findPreference(
                    "key_background_image_settings");
            setBackgroundSettingsInitialValue(mBackgroundPreference);

            SwitchPreference indicatorPreference = (SwitchPreference) getPreferenceScreen()
                    .findPreference("key_indicator_settings");
            setIndicatorSettingsInitialValue(indicatorPreference);

            // Runs after all preferences exist, so every icon on the screen is wrapped.
            PreferenceIconHelper.wrapAllIconsInGroup(getPreferenceScreen());
        }

        @Override
        public void setBackgroundImageComplication(
                ComponentName watchFace, int backgroundImageComplicationId) {
            // Only stored here. The values are used by the next provider lookup.
            mWatchFace = watchFace;
            mBackgroundComplicationId = backgroundImageComplicationId;
        }

        @Override
        public void startBackgroundImageProviderChooser(
                ComponentName watchFace, int backgroundImageComplicationId) {
            // Only large image providers are offered. The result arrives in onActivityResult under
            // BACKGROUND_REQUEST_CODE.
            startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(
                            getActivity(),
                            watchFace,
                            backgroundImageComplicationId,
                            ComplicationData.TYPE_LARGE_IMAGE),
                    BACKGROUND_REQUEST_CODE);
        }
    }
}
