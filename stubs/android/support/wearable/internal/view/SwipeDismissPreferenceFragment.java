/*
 * Stand-in for the wearable support library's SwipeDismissPreferenceFragment: a
 * PreferenceFragment whose screen is dismissed by a swipe to the right (written for this project
 * from its callers).
 */
package android.support.wearable.internal.view;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.wearable.view.SwipeDismissFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SwipeDismissPreferenceFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        SwipeDismissFrameLayout layout = new SwipeDismissFrameLayout(getActivity());
        // Opaque: the host activity stacks screens over each other.
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(super.onCreateView(inflater, layout, savedState),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout dismissed) {
                onDismiss();
            }
        });
        return layout;
    }

    /** Called when the screen is swiped away; subclasses override it. */
    public void onDismiss() {}
}
