/*
 * Stand-in for the wearable support library's ProviderInfoRetriever: answers which provider is
 * set for each complication of a watch face (written for this project from its callers). The
 * system's provider store is the host; here it is an in-memory map that the harness fills with
 * setProviderInfo, playing the system.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
    private static final Map<Pair<ComponentName, Integer>, ComplicationProviderInfo> sStore =
            new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The lookup is in memory, so the executor is not needed and not kept. */
    public ProviderInfoRetriever(Context context, Executor executor) {}

    /** Records the provider info the system would hold for this watch face and id. */
    public static void setProviderInfo(
            ComponentName watchFace, int watchFaceComplicationId, ComplicationProviderInfo info) {
        synchronized (sStore) {
            sStore.put(Pair.create(watchFace, watchFaceComplicationId), info);
        }
    }

    /** Nothing to bind: the store is in this process. */
    public void init() {}

    /** Nothing to unbind: the store is in this process. */
    public void release() {}

    /** Posts to the main thread one callback per id with its recorded info, or null. */
    public void retrieveProviderInfo(
            final OnProviderInfoReceivedCallback callback,
            ComponentName watchFace,
            int... watchFaceComplicationIds) {
        for (final int id : watchFaceComplicationIds) {
            final ComplicationProviderInfo info;
            synchronized (sStore) {
                info = sStore.get(Pair.create(watchFace, id));
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProviderInfoReceived(id, info);
                }
            });
        }
    }

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(
                int watchFaceComplicationId, @Nullable ComplicationProviderInfo info);
    }
}
