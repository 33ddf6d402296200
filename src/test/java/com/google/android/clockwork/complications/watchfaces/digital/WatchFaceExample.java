/*
 * Drives the digital watch face and its configuration activity under Robolectric with native
 * graphics, saving each as a 400 by 400 PNG. A WearOsHost builds the service and engine on a
 * bitmap-backed surface. The test feeds slots 0 to 4 one complication each, sets an unread count
 * and advances the main looper so the engine draws into that bitmap. It then records provider info
 * for slot 4, starts the activity, lays its window out at the same size and draws it into a fresh
 * bitmap.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: plays Wear OS's part for the watch face and its configuration activity, and writes
 * what they show to target/watchface.png and target/config.png. Run it with
 * {@code mvn -q test -Dtest=WatchFaceExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {

    @Test
    public void run() throws IOException {
        WearOsHost host = new WearOsHost();
        // One icon serves slot 0, slot 2 and the provider info below, so all three show the same
        // resource.
        Icon icon = Icon.createWithResource(host.service, R.drawable.ic_complication_top);
        // Slots are filled out of numeric order. Each call hands the engine finished data before
        // any frame is advanced, so the 3000 ms below renders all five together.
        host.engine.onComplicationDataUpdate(3,
                new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                        .setValue(70).setMinValue(0).setMaxValue(100)
                        .setShortText(ComplicationText.plainText("70%")).build());
        host.engine.onComplicationDataUpdate(1,
                new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText("8k"))
                        .setShortTitle(ComplicationText.plainText("steps")).build());
        host.engine.onComplicationDataUpdate(0,
                new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                        .setLongTitle(ComplicationText.plainText("Next meeting"))
                        .setLongText(ComplicationText.plainText("Design review 10:30"))
                        .setIcon(icon).build());
        host.engine.onComplicationDataUpdate(2,
                new ComplicationData.Builder(ComplicationData.TYPE_ICON).setIcon(icon).build());
        host.engine.onComplicationDataUpdate(4,
                new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                        .setLargeImage(Icon.createWithResource(host.service,
                                R.drawable.ic_style_sunset)).build());
        host.engine.onUnreadCountChanged(2);
        // advance steps in 16 ms frames. So 3000 ms runs as 187 steps of 16 ms and a last one of 8
        // ms, letting animations started by the updates run to their state at 3 s before the
        // bitmap is saved.
        host.advance(3000);
        write(host.surface.bitmap, "target/watchface.png");
        System.out.println("Watch face: created its engine on a 400 x 400 surface, made it visible,"
                + " gave its five slots data and two unread notifications, let 3 s pass:"
                + " target/watchface.png");

        // Set before the activity is built, so the info is already in place while the activity
        // sets itself up.
        ProviderInfoRetriever.setProviderInfo(
                new ComponentName(host.service, DigitalWatchFaceService.class), 4,
                new ComplicationProviderInfo("Photos", "Photo of the day", icon,
                        ComplicationData.TYPE_LARGE_IMAGE));
        Activity activity =
                Robolectric.buildActivity(DigitalWatchFaceConfigActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup, so it takes effect before
        // the window is measured and drawn.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Exact 400 by 400 specs make the decor view match the bitmap below and the watch face
        // surface, rather than Robolectric's default screen size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        write(bitmap, "target/config.png");
        System.out.println("Configuration: opened its activity with a background image provider"
                + " recorded for the watch face: target/config.png");
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. FileOutputStream fails with
     * FileNotFoundException if the target directory does not exist. Try-with-resources closes the
     * stream even when compress throws.
     */
    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
