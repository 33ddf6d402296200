/*
 * Preference activity that shows each configuration screen as a fragment over the activity content
 * and closes once the user backs out of the last one. Subclasses supply the three fragments. The
 * inner WatchFaceConfigUi opens them on request and stores the callback handed to it, which the
 * activity then exposes through getUiCallback.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public abstract class BaseWatchFaceConfigActivity extends PreferenceActivity {

    private WatchFaceConfigController.UiCallback mUiCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen is pushed onto the back stack. An empty stack therefore means the user
        // popped the last screen, and the activity finishes rather than showing its bare content.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            finish();
                        }
                    }
                });
    }

    public WatchFaceConfigController.UiCallback getUiCallback() {
        // Null until setUiCallback has been called on a WatchFaceConfigUi.
        return mUiCallback;
    }

    /**
     * An inner (non-static) class, so it can reach the activity's fragment manager and its
     * callback field.
     */
    public class WatchFaceConfigUi implements WatchFaceConfigController.Ui {

        @Override
        public void showComplicationConfig() {
            showFragment(createComplicationConfigFragment());
        }

        @Override
        public void showWatchFaceStyleConfig() {
            showFragment(createWatchFaceStyleConfigFragment());
        }

        @Override
        public void showSettingsConfig() {
            showFragment(createSettingsConfigFragment());
        }

        @Override
        public void setUiCallback(WatchFaceConfigController.UiCallback uiCallback) {
            mUiCallback = uiCallback;
        }

        @Override
        public void finish() {
            BaseWatchFaceConfigActivity.this.finish();
        }

        private void showFragment(Fragment fragment) {
            // Each fragment is added over android.R.id.content rather than replacing it, and it
            // goes onto the back stack so Back removes it.
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public abstract Fragment createSettingsConfigFragment();

    public abstract Fragment createWatchFaceStyleConfigFragment();

    public abstract Fragment createComplicationConfigFragment();
}
