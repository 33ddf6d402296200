/*
 * Stand-in for the wearable support library's ComplicationHelperActivity: builds the intents that
 * ask for the provider chooser and the complication permission (written for this project from its
 * callers). The chooser and permission UI are the system's and are not rebuilt; this activity has
 * no UI of its own.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity extends Activity {
    public static final String EXTRA_WATCH_FACE_COMPONENT_NAME =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
    public static final String EXTRA_COMPLICATION_ID =
            "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
    public static final String EXTRA_SUPPORTED_TYPES =
            "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";

    private static final String ACTION_START_PROVIDER_CHOOSER =
            "android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER";
    private static final String ACTION_REQUEST_PERMISSION =
            "android.support.wearable.complications.ACTION_REQUEST_PERMISSION";

    public static Intent createProviderChooserHelperIntent(Context context,
            ComponentName watchFace, int watchFaceComplicationId, int... supportedTypes) {
        return createIntent(context, ACTION_START_PROVIDER_CHOOSER, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    public static Intent createPermissionRequestHelperIntent(
            Context context, ComponentName watchFace) {
        return createIntent(context, ACTION_REQUEST_PERMISSION, watchFace);
    }

    /** A context that is no Activity (the watch face service) needs a new task. */
    private static Intent createIntent(Context context, String action, ComponentName watchFace) {
        Intent intent = new Intent(context, ComplicationHelperActivity.class)
                .setAction(action)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
