/*
 * Robolectric tests that open DigitalWatchFaceConfigActivity and drive its screens: preference
 * entries, provider chooser results, the complication preview, the style list and
 * swipe-to-dismiss. They check both what is shown and what lands in the default shared
 * preferences. Providers are seeded per slot through ProviderInfoRetriever.setProviderInfo and
 * cleared after each test. A launched chooser is read back as the next activity started for
 * result, and its answer is fed in through receiveResult. Some tests also run a WearOsHost face
 * alongside, to see stored settings reach the running watch face.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.clockwork.complications.watchfaces.support.BaseWatchFaceConfigActivity;
import com.google.android.clockwork.complications.watchfaces.support.DefaultWatchFaceStyleConfigFragment;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceConfigController.ComplicationConfigUi;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceConfigController.ComplicationItem;
import com.google.android.clockwork.complications.watchfaces.support.WatchFaceConfigController.UiCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The configuration screens' jobs, through the activity as Wear OS opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h400dp-mdpi")
public class DigitalWatchFaceConfigActivityTest {
    /**
     * The extra in which the chooser's result intent carries the chosen ComplicationProviderInfo;
     * chooserReturns puts it there.
     */
    private static final String EXTRA_PROVIDER_INFO =
            "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Providers are seeded and looked up per this component and slot id.
     */
    private final ComponentName mWatchFace =
            new ComponentName(mContext, DigitalWatchFaceService.class);
    /**
     * The same preferences the screens write; tests pre-fill them before start or read them back
     * afterwards.
     */
    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(mContext);
    private Activity mActivity;

    @After
    public void forgetProviders() {
        // Slot ids 0 to 4 cover every slot the tests seed, background slot 4 included, so each
        // test starts with no provider set.
        for (int id = 0; id <= 4; id++) {
            ProviderInfoRetriever.setProviderInfo(mWatchFace, id, null);
        }
    }

    private void start() {
        // setup creates, starts and resumes the activity and makes it visible; idle then runs what
        // it posted to the main looper.
        mActivity = Robolectric.buildActivity(DigitalWatchFaceConfigActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock in ten 16 ms steps, 160 ms in all, running each task as
        // it falls due, so delayed posts and short animations run as well as immediate ones.
        for (int step = 0; step < 10; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private Fragment screen() {
        // Changes as screens are pushed and popped, so it must be looked up again after each click
        // or swipe.
        return mActivity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private PreferenceScreen preferences() {
        // Only valid while the current screen is a PreferenceFragment; the cast fails on the
        // complication screen.
        return ((PreferenceFragment) screen()).getPreferenceScreen();
    }

    private void click(int index) {
        // Clicks by position, the way the style list is clicked; idle lets the resulting screen
        // change or chooser launch happen.
        preferences().getPreference(index).performClick(preferences());
        idle();
    }

    private void click(String key) {
        preferences().findPreference(key).performClick(preferences());
        idle();
    }

    private ComplicationProviderInfo provider(String name, int type) {
        // Every provider uses the same icon; only the name and type differ.
        return new ComplicationProviderInfo("App", name,
                Icon.createWithResource(mContext, R.drawable.ic_complication_top), type);
    }

    private void chooserReturns(Intent chooser, int result, ComplicationProviderInfo info) {
        // A null info means the chooser closed without a choice, so the result carries no data
        // intent.
        shadowOf(mActivity).receiveResult(chooser, result,
                info == null ? null : new Intent().putExtra(EXTRA_PROVIDER_INFO, info));
        idle();
    }

    private static void swipeRight(View view) {
        // A drag along y 200 from x 20 to x 380 across the 400 dp screen: down, two moves, then
        // up. At mdpi one dp is one pixel.
        for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 20},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 380},
                {MotionEvent.ACTION_UP, 380}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 200, 0));
        }
        idle();
    }

    @Test
    public void settingsScreenComesFirstWithTheLookedUpProviderAndIndicatorOn() {
        // Slot 4 is the background slot, whose provider offers large images.
        ProviderInfoRetriever.setProviderInfo(mWatchFace, 4,
                provider("Photo of the day", ComplicationData.TYPE_LARGE_IMAGE));
        // With nothing stored, the background entry shows the name looked up for slot 4, and the
        // indicator switch starts checked.
        start();
        assertEquals("Photo of the day",
                preferences().findPreference("key_background_image_settings").getSummary());
        assertTrue(((SwitchPreference) preferences().findPreference("key_indicator_settings"))
                .isChecked());
    }

    @Test
    public void settingsScreenShowsTheStoredValues() {
        ProviderInfoRetriever.setProviderInfo(mWatchFace, 4,
                provider("Photo of the day", ComplicationData.TYPE_LARGE_IMAGE));
        // commit writes synchronously, so the values are in place before the activity reads them.
        mPreferences.edit().putString("key_background_image_settings", "Sunrise")
                .putBoolean("key_indicator_settings", false).commit();
        start();
        // The stored name wins over the looked-up one: the summary reads Sunrise, not Photo of the
        // day.
        assertEquals("Sunrise",
                preferences().findPreference("key_background_image_settings").getSummary());
        assertFalse(((SwitchPreference) preferences().findPreference("key_indicator_settings"))
                .isChecked());
    }

    @Test
    public void backgroundImageEntryChoosesALargeImageProvider() {
        start();
        // With no provider seeded and nothing stored, the summary reads None.
        assertEquals("None",
                preferences().findPreference("key_background_image_settings").getSummary());
        click("key_background_image_settings");
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The chooser is asked for slot 4 and offered large images only.
        assertEquals(4, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(new int[] {ComplicationData.TYPE_LARGE_IMAGE},
                chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));

        chooserReturns(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser leaves the summary at None.
        assertEquals("None",
                preferences().findPreference("key_background_image_settings").getSummary());

        chooserReturns(chooser, Activity.RESULT_OK,
                provider("Sunrise", ComplicationData.TYPE_LARGE_IMAGE));
        // An accepted choice updates the summary and stores the provider's name under the entry's
        // key.
        assertEquals("Sunrise",
                preferences().findPreference("key_background_image_settings").getSummary());
        assertEquals("Sunrise", mPreferences.getString("key_background_image_settings", null));
    }

    @Test
    public void indicatorSwitchIsStoredAndTheRunningFaceFollows() {
        WearOsHost face = new WearOsHost();
        face.engine.onUnreadCountChanged(2);
        face.advance(100);
        // The dot's centre is (200, 380), 400 x 0.95 down the face, and it is white in the classic
        // style while two notifications are unread.
        assertEquals(Color.WHITE, face.pixel(200, 380));

        start();
        // The switch starts on, so one click turns it off; the stored false and the now black
        // pixel show that the face was told.
        click("key_indicator_settings");
        face.advance(100);
        assertFalse(mPreferences.getBoolean("key_indicator_settings", true));
        assertEquals(Color.BLACK, face.pixel(200, 380));
    }

    @Test
    public void complicationScreenPreviewsTheSlotsAndChoosesAProvider() {
        ProviderInfoRetriever.setProviderInfo(mWatchFace, 3,
                provider("Battery", ComplicationData.TYPE_RANGED_VALUE));
        ProviderInfoRetriever.setProviderInfo(mWatchFace, 0,
                provider("Agenda", ComplicationData.TYPE_LONG_TEXT));
        start();
        click("key_complications_settings");
        ImageView canvas = screen().getView().findViewById(
                com.google.android.clockwork.complications.watchfaces.support.R$id.canvas);
        // The preview is rendered into a bitmap the same 400 px width as the screen, and is read
        // pixel by pixel.
        Bitmap preview = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        assertEquals(400, preview.getWidth());

        // The clock is dimmed: none of its white is left.
        Bitmap clock = Bitmap.createBitmap(preview, 140, 140, 120, 120);
        assertEquals(0, WearOsHost.count(clock, Color.WHITE));
        // Not entirely black either, so the clock is drawn, only without its white.
        assertTrue(WearOsHost.count(clock, Color.BLACK) < clock.getWidth() * clock.getHeight());

        // The configured left slot shows its provider's icon in a solid ring; the empty right
        // slot a plus in a dashed one; the long-text top slot a pill.
        Rect left = new Rect(24, 154, 116, 246);
        Rect right = new Rect(283, 154, 375, 246);
        // Compares white pixels in a 20 px square at each centre: the configured slot's icon must
        // give more than twice as many as the empty slot's plus.
        assertTrue(white(preview, centre(left)) > 2 * white(preview, centre(right)));
        assertTrue(white(preview, ring(left)) > white(preview, ring(right)));
        // A strip straddling the top pill's left end: the pill is 260 px wide (400 x 0.65) around
        // x 200, so it starts at x 70.
        assertTrue(white(preview, new Rect(69, 74, 73, 94)) > 0);

        // Down and up at the right slot's centre, (329, 200), picks slot 1.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 329, 200, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 329, 200, 0));
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(1, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        // The chooser is offered the slot's full list of supported types.
        assertArrayEquals(DigitalWatchFaceService.COMPLICATION_SUPPORTED_TYPES.get(1),
                chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));

        // The preview bitmap is redrawn in place, so reading the same object after the result
        // shows the new provider.
        int emptyCentre = white(preview, centre(right));
        chooserReturns(chooser, Activity.RESULT_OK,
                provider("Steps", ComplicationData.TYPE_SHORT_TEXT));
        assertTrue(white(preview, centre(right)) > 2 * emptyCentre);
    }

    @Test
    public void complicationScreenPlacesItemsPushedAfterItIsLaidOut() {
        start();
        BaseWatchFaceConfigActivity activity = (BaseWatchFaceConfigActivity) mActivity;
        // The activity's own controller; every call the proxy receives is passed on to it.
        UiCallback controller = activity.getUiCallback();
        List<ComplicationConfigUi> shown = new ArrayList<>();
        // The controller's callback, noting each complication screen that attaches to it.
        activity.new WatchFaceConfigUi().setUiCallback((UiCallback) Proxy.newProxyInstance(
                UiCallback.class.getClassLoader(), new Class<?>[] {UiCallback.class},
                (proxy, method, args) -> {
                    // Only calls whose first argument is a complication screen are recorded, and
                    // every call still reaches the controller.
                    if (args[0] instanceof ComplicationConfigUi) {
                        shown.add((ComplicationConfigUi) args[0]);
                    }
                    return method.invoke(controller, args);
                }));
        click("key_complications_settings");
        // Replaces the laid-out screen's items with one item for slot 2 at fractions 0.5 and 0.5.
        shown.get(0).setComplicationItems(mWatchFace, Arrays.asList(new ComplicationItem(
                2, new int[] {ComplicationData.TYPE_SHORT_TEXT}, null, "Empty", "Centre",
                0.5f, 0.5f)));
        idle();

        View canvas = screen().getView().findViewById(
                com.google.android.clockwork.complications.watchfaces.support.R$id.canvas);
        // (200, 200) is the canvas centre, 0.5 of each 400 px side, where the new item sits.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(2, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
    }

    private static Rect centre(Rect slot) {
        // A 20 px square around the slot's centre, where the provider's icon or the plus is drawn.
        return new Rect(slot.centerX() - 10, slot.centerY() - 10,
                slot.centerX() + 10, slot.centerY() + 10);
    }

    /** A band across the slot's top edge, where its ring is drawn. */
    private static Rect ring(Rect slot) {
        // Six pixels tall, from 3 above to 3 below the slot's top edge.
        return new Rect(slot.left, slot.top - 3, slot.right, slot.top + 3);
    }

    private static int white(Bitmap bitmap, Rect part) {
        // Counts white pixels in a copy of just that part, using WearOsHost.count.
        return WearOsHost.count(Bitmap.createBitmap(
                bitmap, part.left, part.top, part.width(), part.height()), Color.WHITE);
    }

    @Test
    public void choosingAStyleStoresItRestylesTheFaceAndCloses() {
        WearOsHost face = new WearOsHost();
        start();
        click("key_styles_settings");
        assertTrue(screen() instanceof DefaultWatchFaceStyleConfigFragment);
        // Each style's icon shows its background colour: black for classic, and for the second
        // style the colour the face is then expected to take.
        assertEquals(Color.BLACK, swatch(preferences().getPreference(0).getIcon()));
        assertEquals(0xFF3E1F47, swatch(preferences().getPreference(1).getIcon()));

        // The second entry, which stores "sunset".
        click(1);
        face.advance(100);
        assertEquals("sunset", mPreferences.getString("key_styles", null));
        // (130, 135) lies outside the clock, the circles and the pill, so it shows the plain
        // background colour.
        assertEquals(0xFF3E1F47, face.pixel(130, 135));
        assertTrue(mActivity.isFinishing());
    }

    /** The colour of the swatch under a style's icon, just inside its top edge. */
    private static int swatch(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(
                icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, 3);
    }

    @Test
    public void swipingAScreenAwayPopsItAndTheLastOneClosesTheActivity() {
        start();
        Fragment settings = screen();
        click("key_complications_settings");
        // Opening the complication screen puts a different fragment in the content view.
        assertFalse(screen() == settings);

        // Swiping the pushed screen away returns to the very same settings fragment, and the
        // activity stays open.
        swipeRight(screen().getView());
        assertTrue(screen() == settings);
        assertFalse(mActivity.isFinishing());

        // Swiping the first screen, with nothing beneath it, finishes the activity.
        swipeRight(settings.getView());
        assertTrue(mActivity.isFinishing());
    }
}
