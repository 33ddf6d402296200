/*
 * Robolectric tests that drive DigitalWatchFaceService's engine through WearOsHost, sending
 * ambient and visibility changes, complication data, taps, unread counts, properties and
 * broadcasts. They judge the results by pixels read from fixed regions of the 400 x 400 frame.
 * Time is pinned: UTC as the default zone, the 24-hour setting, and a wall clock set through
 * SystemClock and moved by at() and showAt(). Most checks compare a region between two frames with
 * sameAs, or count pixels of a known colour, so they depend on the classic style's colours and on
 * the painter's slot geometry.
 */
package com.google.android.clockwork.complications.watchfaces.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.WatchFaceService;
import android.view.ViewConfiguration;

import com.google.android.clockwork.complications.watchfaces.support.ComplicationStyle;
import com.google.android.clockwork.complications.watchfaces.support.RoundRectComplicationRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The watch face's jobs, through its engine driven as Wear OS drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumenting the project's classes lets the face read the test's clock.
@Config(instrumentedPackages = "com.google.android.clockwork")
public class DigitalWatchFaceServiceTest {
    /**
     * The classic style's colours as the tests expect them: white hours, and the seconds' colour
     * in interactive and in ambient mode.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int CLASSIC_SECONDS = 0xFF4FC3F7;
    private static final int CLASSIC_AMBIENT_SECONDS = 0xFF9E9E9E;

    // Parts of the 400 x 400 face: the clock, its hours and its minutes and seconds, the slots.
    private static final Rect CLOCK = new Rect(140, 140, 260, 260);
    /**
     * Split at x 220: hours to the left, minutes and seconds to the right, both inside the 120 px
     * clock square.
     */
    private static final Rect HOURS = new Rect(140, 160, 219, 240);
    private static final Rect MINUTES_AND_SECONDS = new Rect(220, 160, 260, 240);
    /**
     * The circles are 92 px (400 x 0.23); the top one is centred on (200, 84) and the right one on
     * (329, 200).
     */
    private static final Rect TOP_SLOT = new Rect(154, 38, 246, 130);
    /**
     * The top pill is 260 x 80 (400 x 0.65 and 400 x 0.2) around (200, 84). From x 72 to 150 this
     * box is inside the pill but left of the circle, which starts at x 154.
     */
    private static final Rect TOP_PILL_END = new Rect(72, 46, 150, 122);
    private static final Rect RIGHT_SLOT = new Rect(283, 154, 375, 246);

    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Saved so tearDown can restore it, because setUp changes the default zone for the whole
     * process.
     */
    private TimeZone mDefaultTimeZone;
    private WearOsHost mHost;

    @Before
    public void setUp() {
        mDefaultTimeZone = TimeZone.getDefault();
        // UTC and the 24-hour setting fix which digits any time from at() draws.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Settings.System.putString(
                mContext.getContentResolver(), Settings.System.TIME_12_24, "24");
        // 10:08:20.000 UTC, set before the host starts so the very first frame already shows it.
        SystemClock.setCurrentTimeMillis(at(10, 8, 20, 0));
        mHost = new WearOsHost();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultTimeZone);
    }

    /** Milliseconds of 2 March 2026 at the given UTC time. */
    private static long at(int hour, int minute, int second, int milli) {
        // For example, at(10, 8, 20, 600) is 600 ms into 10:08:20 on day 2.
        return at(2, hour, minute, second, milli);
    }

    private static long at(int day, int hour, int minute, int second, int milli) {
        // Milliseconds are multiplied by 1,000,000 because ZonedDateTime takes nanoseconds.
        return ZonedDateTime.of(2026, 3, day, hour, minute, second, milli * 1_000_000,
                ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Moves the watch's clock on and lets the face redraw. */
    private void showAt(long millis) {
        SystemClock.setCurrentTimeMillis(millis);
        // invalidate asks for a frame, and advancing 1 ms lets it be drawn at the new time.
        mHost.engine.invalidate();
        mHost.advance(1);
    }

    private void setData(int id, ComplicationData data) {
        mHost.engine.onComplicationDataUpdate(id, data);
        // Redraws straight away so the next frame read shows the new data.
        mHost.engine.invalidate();
        mHost.advance(1);
    }

    private static ComplicationData shortText(String text) {
        return new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText(text)).build();
    }

    private Icon icon() {
        return Icon.createWithResource(mContext, R.drawable.ic_complication_top);
    }

    private static Icon solid(int color) {
        // A 10 x 10 bitmap of one colour, so any pixel drawn from it has a known colour.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return Icon.createWithBitmap(bitmap);
    }

    private void tap(int tapType, Rect slot, long eventTime) {
        // Taps land at the centre of the given rectangle, at the given event time in ms.
        mHost.engine.onTapCommand(tapType, slot.centerX(), slot.centerY(), eventTime);
    }

    private Intent nextStartedActivity() {
        // Robolectric hands out each started activity once and returns null when none are left, so
        // each call sees only new starts.
        return shadowOf(mContext).getNextStartedActivity();
    }

    @Test
    public void showsTheCurrentTimeWithSecondsInTheSecondaryColour() {
        // Kept from 10:08:20 to compare with the frame one minute later.
        Bitmap clock = mHost.frame(CLOCK);
        assertTrue(WearOsHost.count(mHost.frame(HOURS), WHITE) > 100);
        // The seconds' colour appears in the right part, more than 5 pixels, and never among the
        // hours.
        assertTrue(WearOsHost.count(mHost.frame(MINUTES_AND_SECONDS), CLASSIC_SECONDS) > 5);
        assertEquals(0, WearOsHost.count(mHost.frame(HOURS), CLASSIC_SECONDS));

        // The digits that change at the end of this second move during its last part.
        Bitmap minutesAndSeconds = mHost.frame(MINUTES_AND_SECONDS);
        // At 600 ms into second 20 the last seconds digit is already moving towards 21, so this
        // part differs from the frame at 0 ms.
        showAt(at(10, 8, 20, 600));
        assertFalse(minutesAndSeconds.sameAs(mHost.frame(MINUTES_AND_SECONDS)));

        // A minute on, the hours stay and the minutes change; an hour on, the hours change.
        Bitmap hours = mHost.frame(HOURS);
        // The seconds read 20 at both times, so any change to the clock here comes from the
        // minutes.
        showAt(at(10, 9, 20, 0));
        assertTrue(hours.sameAs(mHost.frame(HOURS)));
        assertFalse(clock.sameAs(mHost.frame(CLOCK)));
        showAt(at(11, 9, 20, 0));
        assertFalse(hours.sameAs(mHost.frame(HOURS)));
    }

    @Test
    public void hourDigitsFollowTheTwelveOrTwentyFourHourSetting() {
        Settings.System.putString(
                mContext.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Day 3 at 00:05, 01:05, 12:05 and 13:05. In 12-hour mode 00 and 12 draw alike, and so do
        // 01 and 13.
        showAt(at(3, 0, 5, 0, 0));
        Bitmap midnight = mHost.frame(CLOCK);
        showAt(at(3, 1, 5, 0, 0));
        Bitmap one = mHost.frame(CLOCK);
        showAt(at(3, 12, 5, 0, 0));
        assertTrue(midnight.sameAs(mHost.frame(CLOCK)));
        showAt(at(3, 13, 5, 0, 0));
        Bitmap thirteenIn12Hours = mHost.frame(CLOCK);
        assertTrue(one.sameAs(thirteenIn12Hours));
        assertFalse(one.sameAs(midnight));

        Settings.System.putString(
                mContext.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The same 13:05 in 24-hour mode no longer draws like the 12-hour one.
        showAt(at(3, 13, 5, 0, 1));
        assertFalse(thirteenIn12Hours.sameAs(mHost.frame(CLOCK)));
    }

    @Test
    public void eachSlotDrawsItsDataWithTheRendererForItsType() {
        // Slot 1, the right slot, with no data.
        Bitmap empty = mHost.frame(RIGHT_SLOT);
        List<Bitmap> drawn = new ArrayList<>();
        // Five data types; each must change the slot and look different from every type drawn
        // before it.
        for (ComplicationData data : new ComplicationData[] {
                shortText("42"),
                new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                        .setValue(30).setMinValue(0).setMaxValue(100).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_ICON).setIcon(icon()).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                        .setSmallImage(icon()).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION)
                        .setShortText(ComplicationText.plainText("!")).build()}) {
            setData(1, data);
            Bitmap slot = mHost.frame(RIGHT_SLOT);
            assertFalse(slot.sameAs(empty));
            for (Bitmap other : drawn) {
                assertFalse(slot.sameAs(other));
            }
            drawn.add(slot);
        }

        // Outside its active time the data draws nothing.
        setData(1, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("42"))
                .setEndTime(at(10, 0, 0, 0)).build());
        // The end time of 10:00:00 is before the pinned 10:08:20, so the data is past its active
        // time and the slot matches the empty frame.
        assertTrue(mHost.frame(RIGHT_SLOT).sameAs(empty));
    }

    @Test
    public void newerDataIsNotGivenTheIconStillLoadingForOlderData() {
        setData(1, shortText("42"));
        Bitmap text = mHost.frame(RIGHT_SLOT);
        // This update, which carries an icon, is replaced by the next one before anything further
        // is drawn.
        mHost.engine.onComplicationDataUpdate(1,
                new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText("42")).setIcon(icon()).build());
        setData(1, shortText("42"));
        // The frame matches the text-only one, with nothing from the replaced update's icon.
        assertTrue(mHost.frame(RIGHT_SLOT).sameAs(text));
    }

    @Test
    public void smallImagesTakeTheAmbientStyleInAmbient() {
        setData(1, new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                .setSmallImage(solid(Color.BLUE)).build());
        // More than 2000 of the slot's 92 x 92 = 8464 pixels read as blue.
        assertTrue(blue(mHost.frame(RIGHT_SLOT)) > 2000);

        mHost.engine.onAmbientModeChanged(true);
        // 1000 ms is well past the painter's 300 ms ambient animation.
        mHost.advance(1000);
        assertEquals(0, blue(mHost.frame(RIGHT_SLOT)));
    }

    @Test
    public void longTextIsLaidOutAgainWhenItsBoundsObjectIsMoved() {
        ComplicationStyle style =
                new ComplicationStyle(mContext, R.style.WatchFace_Classic_Complication);
        ComplicationData data = new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Design review")).build();
        RoundRectComplicationRenderer moved =
                new RoundRectComplicationRenderer(mContext, style, style);
        moved.setComplicationData(data);
        // The same Rect object is moved with set after the first draw, so the renderer must notice
        // the new values, not just a new object.
        Rect bounds = new Rect(0, 0, 300, 90);
        drawLongText(moved, bounds);
        bounds.set(50, 100, 250, 160);
        RoundRectComplicationRenderer fresh =
                new RoundRectComplicationRenderer(mContext, style, style);
        fresh.setComplicationData(data);
        // new Rect(bounds) gives the fresh renderer a separate object with equal values, against
        // which the moved renderer's drawing is compared.
        assertTrue(drawLongText(moved, bounds).sameAs(drawLongText(fresh, new Rect(bounds))));
    }

    private static Bitmap drawLongText(RoundRectComplicationRenderer renderer, Rect bounds) {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Draws with time 0 and all four flags false onto a 400 x 200 bitmap that is blank each
        // time.
        renderer.draw(new Canvas(bitmap), bounds, 0, false, false, false, false);
        return bitmap;
    }

    @Test
    public void longTextTakesThePillOfASharedSlotAndOtherTypesItsCircle() {
        Bitmap emptyPillEnd = mHost.frame(TOP_PILL_END);
        Bitmap emptyCircle = mHost.frame(TOP_SLOT);
        setData(0, new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Design review")).build());
        // Long text in slot 0 is drawn in the pill, reaching past the circle.
        assertFalse(mHost.frame(TOP_PILL_END).sameAs(emptyPillEnd));

        setData(0, shortText("42"));
        // Short text in the same slot leaves the pill's end empty and draws in the circle instead.
        assertTrue(mHost.frame(TOP_PILL_END).sameAs(emptyPillEnd));
        assertFalse(mHost.frame(TOP_SLOT).sameAs(emptyCircle));
    }

    @Test
    public void largeImageFillsTheFaceTranslucentlyOnlyWhenInteractive() {
        setData(4, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(solid(Color.RED)).build());
        // Red reads 150 of 255, within 2, both beside the clock and in the corner at (5, 5), so
        // the image covers the whole face at partial opacity over the black background.
        assertEquals(150, Color.red(mHost.pixel(130, 135)), 2);
        assertEquals(150, Color.red(mHost.pixel(5, 5)), 2);

        mHost.engine.onAmbientModeChanged(true);
        mHost.advance(1000);
        // In ambient the same spot is plain black.
        assertEquals(Color.BLACK, mHost.pixel(130, 135));
    }

    @Test
    public void ambientAnimatesTheSecondsAwayThenDrawsInAmbientColours() {
        Bundle lowBit = new Bundle();
        lowBit.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        // Low-bit ambient is set before the switch, so the ambient frames are drawn with that
        // property.
        mHost.engine.onPropertiesChanged(lowBit);
        Bitmap interactive = mHost.frame(MINUTES_AND_SECONDS);

        mHost.engine.onAmbientModeChanged(true);
        // At 100 ms into the 300 ms animation the seconds are partly shrunk: the part differs from
        // the interactive frame, yet some blue is left.
        mHost.advance(100);
        Bitmap shrinking = mHost.frame(MINUTES_AND_SECONDS);
        assertFalse(shrinking.sameAs(interactive));
        assertTrue(blue(shrinking) > 0);

        mHost.advance(1000);
        // After the animation the clock has no blue and no ambient seconds colour, while the hours
        // still draw white.
        Bitmap clock = mHost.frame(CLOCK);
        assertEquals(0, blue(clock));
        assertEquals(0, WearOsHost.count(clock, CLASSIC_AMBIENT_SECONDS));
        assertTrue(WearOsHost.count(clock, WHITE) > 100);
        // Low-bit screens get no anti-aliasing: far fewer pixels blend digit and background.
        WearOsHost antiAliased = new WearOsHost();
        antiAliased.engine.onAmbientModeChanged(true);
        antiAliased.advance(1000);
        // Requires fewer than two thirds as many blended pixels as a face in ambient without the
        // low-bit property (3a < 2b means a < 2b/3).
        assertTrue(3 * blended(clock) < 2 * blended(antiAliased.frame(CLOCK)));

        mHost.engine.onAmbientModeChanged(false);
        // Early in a second no digit is moving.
        mHost.advance(1100 - SystemClock.uptimeMillis() % 1000);
        assertTrue(WearOsHost.count(mHost.frame(MINUTES_AND_SECONDS), CLASSIC_SECONDS) > 5);
    }

    /** Pixels in the interactive seconds' blue, blended or not; the ambient colours are grey. */
    private static int blue(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Counts only pixels whose blue exceeds their red by more than 60; grey and white
                // have equal channels, so they never count.
                if (Color.blue(pixel) - Color.red(pixel) > 60) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Pixels that are neither the white digits nor the black background. */
    private static int blended(Bitmap bitmap) {
        // Whatever is left after removing exact white and exact black, which is the anti-aliased
        // edges.
        return bitmap.getWidth() * bitmap.getHeight()
                - WearOsHost.count(bitmap, WHITE) - WearOsHost.count(bitmap, Color.BLACK);
    }

    @Test
    public void redrawsEverySecondOnlyWhileVisibleAndInteractive() {
        // Green marks the surface, and any later draw overwrites pixel (0, 0).
        mHost.surface.bitmap.eraseColor(Color.GREEN);
        mHost.advance(1000);
        assertNotEquals(Color.GREEN, mHost.pixel(0, 0));

        mHost.engine.onAmbientModeChanged(true);
        mHost.advance(1000);
        mHost.surface.bitmap.eraseColor(Color.GREEN);
        mHost.advance(5000);
        // In ambient, five seconds pass with no redraw.
        assertEquals(Color.GREEN, mHost.pixel(0, 0));
        mHost.engine.onTimeTick();
        mHost.advance(1);
        // A time tick brings a redraw in ambient.
        assertNotEquals(Color.GREEN, mHost.pixel(0, 0));

        mHost.engine.onAmbientModeChanged(false);
        // Back in interactive mode but not visible, the per-second redraw also stops.
        mHost.engine.onVisibilityChanged(false);
        mHost.advance(1000);
        mHost.surface.bitmap.eraseColor(Color.GREEN);
        mHost.advance(5000);
        assertEquals(Color.GREEN, mHost.pixel(0, 0));
    }

    @Test
    public void tapRunsTheTapActionAfterTheDoubleTapTimeoutAndHighlightsTheSlot() {
        Intent action = new Intent(Intent.ACTION_VIEW).setClassName(mContext, "Agenda");
        setData(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("10:30"))
                .setTapAction(PendingIntent.getActivity(
                        mContext, 0, action, PendingIntent.FLAG_IMMUTABLE)).build());
        Bitmap plain = mHost.frame(TOP_SLOT);

        // A touch and then a tap 50 ms later make one tap; the action waits out the double-tap
        // timeout in case a second tap follows.
        tap(WatchFaceService.TAP_TYPE_TOUCH, TOP_SLOT, 1000);
        tap(WatchFaceService.TAP_TYPE_TAP, TOP_SLOT, 1050);
        assertNull(nextStartedActivity());
        // 20 ms past the timeout, so the pending tap has run.
        mHost.advance(ViewConfiguration.getDoubleTapTimeout() + 20);
        assertEquals("Agenda", nextStartedActivity().getComponent().getClassName());
        // The slot is highlighted just after the action starts, and plain again 300 ms later.
        assertFalse(mHost.frame(TOP_SLOT).sameAs(plain));
        mHost.advance(300);
        assertTrue(mHost.frame(TOP_SLOT).sameAs(plain));
    }

    @Test
    public void tapOnNoPermissionDataRequestsThePermission() {
        setData(1, new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build());
        tap(WatchFaceService.TAP_TYPE_TOUCH, RIGHT_SLOT, 1000);
        tap(WatchFaceService.TAP_TYPE_TAP, RIGHT_SLOT, 1050);
        mHost.advance(ViewConfiguration.getDoubleTapTimeout() + 20);

        Intent started = nextStartedActivity();
        assertEquals(ComplicationHelperActivity.class.getName(),
                started.getComponent().getClassName());
        assertEquals(new ComponentName(mContext, DigitalWatchFaceService.class),
                started.getParcelableExtra(
                        ComplicationHelperActivity.EXTRA_WATCH_FACE_COMPONENT_NAME));
        // Only the watch face component is passed; no slot id is set.
        assertFalse(started.hasExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID));
    }

    @Test
    public void doubleTapStartsTheProviderChooserForThatSlotInsteadOfTheAction() {
        setData(1, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("8k"))
                .setTapAction(PendingIntent.getActivity(mContext, 0,
                        new Intent().setClassName(mContext, "Steps"),
                        PendingIntent.FLAG_IMMUTABLE)).build());
        for (long time : new long[] {1000, 1050, 1100, 1150}) {
            // Times ending in 00 are touches and the rest are taps, so this is two touch-and-tap
            // pairs 100 ms apart: a double tap.
            tap(time % 100 == 0 ? WatchFaceService.TAP_TYPE_TOUCH : WatchFaceService.TAP_TYPE_TAP,
                    RIGHT_SLOT, time);
        }
        mHost.advance(ViewConfiguration.getDoubleTapTimeout() + 20);

        Intent chooser = nextStartedActivity();
        assertEquals(1, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertTrue(Arrays.equals(
                DigitalWatchFaceService.COMPLICATION_SUPPORTED_TYPES.get(1),
                chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES)));
        // Only the chooser starts; the slot's tap action does not.
        assertNull(nextStartedActivity());
    }

    @Test
    public void tapsOutsideTheSlotsOrAwayFromTheTouchedSlotDoNothing() {
        PendingIntent action = PendingIntent.getActivity(mContext, 0,
                new Intent().setClassName(mContext, "Agenda"), PendingIntent.FLAG_IMMUTABLE);
        setData(0, new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Design review"))
                .setTapAction(action).build());
        setData(1, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("8k")).setTapAction(action).build());

        // A tap on the clock, a touch and tap on different slots, and a touch cancelled before its
        // tap: none of these may start anything.
        tap(WatchFaceService.TAP_TYPE_TOUCH, CLOCK, 1000);
        tap(WatchFaceService.TAP_TYPE_TAP, CLOCK, 1050);
        tap(WatchFaceService.TAP_TYPE_TOUCH, RIGHT_SLOT, 2000);
        tap(WatchFaceService.TAP_TYPE_TAP, TOP_SLOT, 2050);
        tap(WatchFaceService.TAP_TYPE_TOUCH, RIGHT_SLOT, 3000);
        tap(WatchFaceService.TAP_TYPE_TOUCH_CANCEL, RIGHT_SLOT, 3020);
        tap(WatchFaceService.TAP_TYPE_TAP, RIGHT_SLOT, 3050);
        mHost.advance(ViewConfiguration.getDoubleTapTimeout() + 20);
        assertNull(nextStartedActivity());

        // The long text's pill takes taps beyond the slot's circle.
        tap(WatchFaceService.TAP_TYPE_TOUCH, TOP_PILL_END, 4000);
        tap(WatchFaceService.TAP_TYPE_TAP, TOP_PILL_END, 4050);
        mHost.advance(ViewConfiguration.getDoubleTapTimeout() + 20);
        assertEquals("Agenda", nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadDotShowsWhileNotificationsAreUnread() {
        // (200, 380) is the dot's centre, 400 x 0.95 down, with a radius of 400 x 0.015 = 6 px; it
        // is black while nothing is unread.
        assertEquals(Color.BLACK, mHost.pixel(200, 380));
        mHost.engine.onUnreadCountChanged(3);
        mHost.advance(1000);
        assertEquals(WHITE, mHost.pixel(200, 380));
        mHost.engine.onUnreadCountChanged(0);
        mHost.advance(1000);
        assertEquals(Color.BLACK, mHost.pixel(200, 380));
    }

    @Test
    public void storedSettingsRestyleTheRunningFaceAndSwitchTheDot() {
        mHost.engine.onUnreadCountChanged(3);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("key_styles", "sunset")
                .putBoolean("key_indicator_settings", false).commit();
        // Both values are stored first, but only the style key is broadcast. The dot is still
        // drawn, now in the sunset style's main colour, though false is already stored for the
        // indicator.
        sendUpdate("key_styles");
        mHost.advance(1000);
        assertEquals(0xFF3E1F47, mHost.pixel(130, 135));
        assertEquals(0xFFFFE0B2, mHost.pixel(200, 380));

        sendUpdate("key_indicator_settings");
        mHost.advance(1000);
        // Once the indicator key is broadcast, the dot's spot shows the sunset background.
        assertEquals(0xFF3E1F47, mHost.pixel(200, 380));

        // A face started later keeps the stored style and indicator setting.
        WearOsHost restarted = new WearOsHost();
        restarted.engine.onUnreadCountChanged(3);
        restarted.advance(1000);
        assertEquals(0xFF3E1F47, restarted.pixel(200, 380));
    }

    private void sendUpdate(String key) {
        // A local broadcast with action_update_setting and the changed key in extra_update_field.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent("action_update_setting").putExtra("extra_update_field", key));
    }

    @Test
    public void timeZoneChangeRedrawsTheHoursInTheNewZone() {
        Bitmap hours = mHost.frame(HOURS);
        // GMT+05:00 turns 10:08:20 UTC into 15:08:20 on the face.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        // Sent through the application context, not to the engine directly, so the face must pick
        // it up itself.
        mContext.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        mHost.advance(1);
        Bitmap shifted = mHost.frame(CLOCK);
        assertFalse(hours.sameAs(mHost.frame(HOURS)));

        // It shows what the face shows at 15:08:20 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mContext.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // 1 ms past 15:08:20 UTC; the seconds still read 20, so the clock must match the shifted
        // frame.
        showAt(at(15, 8, 20, 1));
        assertTrue(shifted.sameAs(mHost.frame(CLOCK)));
    }
}
