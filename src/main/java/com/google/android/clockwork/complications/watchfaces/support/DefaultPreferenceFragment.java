/*
 * Base preference fragment for the watch face configuration screens. After the activity is
 * created, it fetches the UI callback from the hosting BaseWatchFaceConfigActivity.
 * setPreferencesClickListener then routes every top-level preference click to that callback. A
 * swipe-dismiss pops this fragment off the back stack.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.wearable.internal.view.SwipeDismissPreferenceFragment;

public class DefaultPreferenceFragment extends SwipeDismissPreferenceFragment {

    /**
     * The click listener attached to every preference on the screen.
     */
    private PreferenceClickListener mPreferenceClickListener;

    /**
     * Callback of the hosting activity that receives preference clicks.
     */
    private WatchFaceConfigController.UiCallback mUiCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPreferenceClickListener = new PreferenceClickListener();
        // The cast requires the hosting activity to be a BaseWatchFaceConfigActivity. Subclasses
        // may use getUiCallback only after this super call.
        mUiCallback = ((BaseWatchFaceConfigActivity) getActivity()).getUiCallback();
    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public WatchFaceConfigController.UiCallback getUiCallback() {
        return mUiCallback;
    }

    /**
     * Registers mPreferenceClickListener to be called when a Preference is clicked.
     */
    public void setPreferencesClickListener() {
        // Must be called after preferences are added and after onActivityCreated, or the listener
        // set would be null. Only top-level preferences are covered, not those inside nested
        // groups.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            preference.setOnPreferenceClickListener(mPreferenceClickListener);
        }
    }

    @Override
    public void onDismiss() {
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Handles single click on one of the configuration options.
     */
    private final class PreferenceClickListener
            implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            mUiCallback.onPreferenceClick(preference);
            // Returning true marks the click as handled.
            return true;
        }

    }
}
