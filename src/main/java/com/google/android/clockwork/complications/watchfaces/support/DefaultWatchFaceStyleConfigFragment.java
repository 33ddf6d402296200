/*
 * Screen that lists watch face styles as preferences. Each preference's icon is drawn over a
 * swatch tinted with that style's background colour, taken from the preference's extras. Clicks go
 * to the controller through the base fragment's listener. The controller calls finish to pop the
 * screen.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class DefaultWatchFaceStyleConfigFragment extends DefaultPreferenceFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUiCallback().onAttachWatchFaceStyleConfigUi(new Ui());
    }

    private class Ui implements WatchFaceConfigController.WatchFaceStyleConfigUi {

        @Override
        public void setWatchFaceStylePreferencesId(int preferencesId) {
            addPreferencesFromResource(preferencesId);
            setPreferencesClickListener();

            PreferenceScreen stylePreferenceScreen = getPreferenceScreen();
            for (int i = 0; i < stylePreferenceScreen.getPreferenceCount(); i++) {
                Preference stylePreference = stylePreferenceScreen.getPreference(i);
                // Styles without a key_background_color extra get a black swatch.
                int styleBackgroundColor =
                        stylePreference.getExtras().getInt("key_background_color", Color.BLACK);
                setPreferenceIconBackgroundColor(stylePreference, styleBackgroundColor);
            }
        }

        @Override
        public void finish() {
            getFragmentManager().popBackStack();
        }

        private void setPreferenceIconBackgroundColor(Preference preference, int backgroundColor) {
            Drawable preferenceIcon = preference.getIcon();
            LayerDrawable preferenceLayerIcon;
            // An icon that is already a LayerDrawable is reused as the wrapper. Otherwise the
            // preference_icon template is mutated so that tinting one preference does not change
            // the shared template state, and the original icon is placed in the nested_icon layer.
            if (preferenceIcon instanceof LayerDrawable) {
                preferenceLayerIcon = (LayerDrawable) preferenceIcon;
            } else {
                preferenceLayerIcon = (LayerDrawable) getActivity()
                        .getDrawable(R$drawable.preference_icon)
                        .mutate();
                preferenceLayerIcon.setDrawableByLayerId(R$id.nested_icon, preferenceIcon);
            }
            // Layer 0 of the wrapper is the part tinted with the style colour.
            Drawable rectangleDrawable = preferenceLayerIcon.getDrawable(0);
            rectangleDrawable.setTint(backgroundColor);
            preference.setIcon(preferenceLayerIcon);
        }
    }
}
