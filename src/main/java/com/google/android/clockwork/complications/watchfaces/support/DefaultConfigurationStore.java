/*
 * Persists the watch face style in the default SharedPreferences and announces each change with a
 * local broadcast. The broadcast's extra names the changed key.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

public class DefaultConfigurationStore implements WatchFaceConfigController.ConfigurationStore {

    private SharedPreferences mStore;

    private Context mContext;

    public DefaultConfigurationStore(Context context) {
        mStore = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    public void storeWatchFaceStyle(Preference stylePreference) {
        // The style name comes from the clicked preference's extras under key_styles. A missing
        // extra stores the empty string.
        String style =
                stylePreference.getExtras().getString("key_styles", "");
        // commit writes synchronously, so listeners that read the store on the broadcast see the
        // new style.
        mStore.edit().putString("key_styles", style).commit();
        sendUpdateBroadcast("action_update_setting",
                "key_styles");
    }

    /**
     * Nothing is written here. Only the broadcast is sent, and getNotificationIndicatorStatus
     * reads the key_indicator_settings value from the same default preferences.
     */
    public void storeNotificationStatus(Preference preference) {
        sendUpdateBroadcast("action_update_setting",
                "key_indicator_settings");
    }

    public String getWatchFaceStyle(String defaultValue) {
        return mStore.getString("key_styles", defaultValue);
    }

    public boolean getNotificationIndicatorStatus(boolean defaultValue) {
        return mStore.getBoolean("key_indicator_settings", defaultValue);
    }

    private void sendUpdateBroadcast(String action, String fieldName) {
        Intent updateIntent = new Intent(action);
        updateIntent.putExtra("extra_update_field", fieldName);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateIntent);
    }
}
