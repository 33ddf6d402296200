/*
 * Stand-in for the wearable support library's PreferenceIconHelper: puts each preference icon
 * of a group over a plain circle (written for this project from its callers).
 */
package android.support.wearable.preference;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.preference.Preference;
import android.preference.PreferenceGroup;

public class PreferenceIconHelper {
    private static final int CIRCLE_COLOR = 0xFF37474F;
    private static final int PADDING = 8;

    /** Wraps the icons of the group's preferences, nested groups included. */
    public static void wrapAllIconsInGroup(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            Drawable icon = preference.getIcon();
            if (icon != null) {
                preference.setIcon(wrapIcon(icon));
            }
            if (preference instanceof PreferenceGroup) {
                wrapAllIconsInGroup((PreferenceGroup) preference);
            }
        }
    }

    private static Drawable wrapIcon(Drawable icon) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(CIRCLE_COLOR);
        circle.setIntrinsicWidth(Math.max(icon.getIntrinsicWidth(), 0) + 2 * PADDING);
        circle.setIntrinsicHeight(Math.max(icon.getIntrinsicHeight(), 0) + 2 * PADDING);
        LayerDrawable layers = new LayerDrawable(new Drawable[] {circle, icon});
        layers.setLayerInset(1, PADDING, PADDING, PADDING, PADDING);
        return layers;
    }
}
