/*
 * Renders the watch face engine into a 320-pixel bitmap under Robolectric and reads pixels on its
 * rings. The tests cover the time, each display mode, tilt, the bear shown on a shake, and the
 * round trip with the phone settings screen. The clock is pinned: the time zone is UTC and
 * SystemClock is set from DAY plus a time of day, so each frame is repeatable. Sensor samples go
 * to a shadow accelerometer. send uses DataMapManager just as the settings screen does, and the
 * tests read the next frame expecting the message already applied.
 */
package wearable.android.breel.com.medicom.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.TimeZone;

import wearable.android.breel.com.medicom.R;
import wearable.android.breel.com.medicom.config.WatchFaceConfigActivity;
import wearable.android.breel.com.medicom.config.WatchFaceConfigActivityTest;
import wearable.android.breel.com.medicom.utils.DataMapManager;
import wearable.android.breel.com.medicom.viewers.WatchFaceSettingsViewer;

@RunWith(RobolectricTestRunner.class)
public class MedicomWatchFaceServiceTest {

    static final int SIZE = 320;
    /**
     * Bright colours mark the swept arc of each ring and dark ones the rest of that ring's base.
     * The tests read the hours ring at radius 85, minutes at 115 and seconds at 145.
     */
    static final int SECONDS_RED = 0xFFE53935, MINUTES_GREEN = 0xFF43A047, HOURS_BLUE = 0xFF1E88E5;
    static final int SECONDS_DARK = 0xFF4A1210, MINUTES_DARK = 0xFF12331A, HOURS_DARK = 0xFF0B2A4A;
    /** 2026-12-17 00:00 UTC. */
    static final long DAY = 1797465600000L;

    CanvasWatchFaceService.Engine engine;
    ShadowSensorManager sensors;
    /**
     * Registered with the shadow SensorManager in setUp, so the face's orientation listener
     * receives its samples.
     */
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        // UTC makes DAY plus a time of day read as that clock time on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        setClock(13, 0, 30);
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    static void setClock(int hour, int minute, int second) {
        // Example: setClock(13, 0, 30) sets DAY plus 46 830 000 ms. Hours past 23 roll into later
        // days: 25 is 01:00 and 36 is noon the next day, and 48 is midnight two days on. The
        // assert fails if the clock change is refused.
        assertTrue(SystemClock.setCurrentTimeMillis(DAY + ((hour * 60L + minute) * 60 + second) * 1000));
    }

    /** The host's part: creates the engine, gives it a surface and shows it. */
    static CanvasWatchFaceService.Engine startEngine() {
        // Follows the host's order: create, size the surface (which builds Medicom and applies
        // mode and config), then show it, which starts tilt tracking.
        CanvasWatchFaceService.Engine engine = Robolectric.setupService(MedicomWatchFaceService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onVisibilityChanged(true);
        return engine;
    }

    static Bitmap frame(CanvasWatchFaceService.Engine engine) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Calls onDraw directly rather than through a scheduled frame, so each call draws the
        // current clock at once.
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, SIZE, SIZE));
        return bitmap;
    }

    /** The pixel at a radius from the centre, degrees clockwise from 12 o'clock. */
    static int at(Bitmap frame, int radius, double degrees) {
        double angle = Math.toRadians(degrees);
        // sin gives x and minus cos gives y, turning a clockwise angle from 12 o'clock into screen
        // coordinates, where y grows downward. For example, 90 degrees at radius 85 lands on pixel
        // (245, 160).
        return frame.getPixel((int) Math.round(SIZE / 2 + radius * Math.sin(angle)),
                (int) Math.round(SIZE / 2 - radius * Math.cos(angle)));
    }

    /** What the settings screen sends, as it sends it. */
    static void send(String key, String value) {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        // Same node id that open() gives the settings screen.
        new DataMapManager(client, "watch").sendMessage(key, value);
    }

    void accelerate(int samples, float x, float y, float z) {
        for (int i = 0; i < samples; i++) {
            // Each sample goes to every registered listener; idling then runs anything they
            // posted.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void setAmbient(boolean lowBit, boolean burnIn) {
        Bundle properties = new Bundle();
        // Properties go first, so the applyMode run by onAmbientModeChanged sees the new flags.
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnIn);
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(true);
    }

    @Test
    public void showsTheTimeAsSlicesAndDigits() {
        engine = startEngine();
        // 13:00:30: hours sweep 30 degrees, minutes none, seconds 180.
        Bitmap started = frame(engine);
        // 13 hours is one hour on a 12-hour dial, so 15 degrees is lit and 45 is dark; 30 seconds
        // sweep 180 degrees, so 170 is lit and 190 is not.
        assertEquals(HOURS_BLUE, at(started, 85, 15));
        assertEquals(HOURS_DARK, at(started, 85, 45));
        // No minutes yet, so both sides of 12 are dark.
        assertEquals(MINUTES_DARK, at(started, 115, 25));
        assertEquals(MINUTES_DARK, at(started, 115, 315));
        assertEquals(SECONDS_RED, at(started, 145, 170));
        assertEquals(SECONDS_DARK, at(started, 145, 190));

        // Five minutes sweep 30 degrees, so 25 turns green and 45 stays dark.
        setClock(13, 5, 30);
        Bitmap at130530 = frame(engine);
        assertEquals(MINUTES_GREEN, at(at130530, 115, 25));
        assertEquals(MINUTES_DARK, at(at130530, 115, 45));

        send(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "false");
        // The message switched to 12-hour mode, so 13:05 now draws different digits than before.
        Bitmap twelveHour = digits(engine);
        assertFalse("13:05 and 01:05 differ", twelveHour.sameAs(digits(at130530)));
        // 25:05:30 is 01:05 the next day. In 24-hour mode that shows the same digits that 13:05
        // showed in 12-hour mode.
        setClock(25, 5, 30);
        send(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "true");
        assertTrue("13:05 in 12-hour is 01:05", twelveHour.sameAs(digits(engine)));

        // 36:00 is noon, shown as 12:00 in 24-hour mode. 48:00 is midnight, which 12-hour mode
        // also shows as 12:00, so the two crops must match.
        setClock(36, 0, 30);
        Bitmap noon = digits(engine);
        setClock(48, 0, 30);
        send(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, "false");
        assertTrue("0:00 in 12-hour is 12:00", noon.sameAs(digits(engine)));
    }

    /** The centre of a frame, inside the hours ring, where the digits are. */
    static Bitmap digits(Bitmap frame) {
        // A 120 by 60 crop from (100, 130), centred on the middle pixel (160, 160).
        return Bitmap.createBitmap(frame, 100, 130, 120, 60);
    }

    static Bitmap digits(CanvasWatchFaceService.Engine engine) {
        return digits(frame(engine));
    }

    /** True when no pixel of the frame has colour. */
    static boolean isGrey(Bitmap frame) {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                int c = frame.getPixel(x, y);
                // A gap over 2 between any two channels counts as colour.
                if (Math.abs(Color.red(c) - Color.green(c)) > 2 || Math.abs(Color.green(c) - Color.blue(c)) > 2) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void drawsEachDisplayMode() {
        engine = startEngine();
        // Plain ambient mode is all grey, yet the unlit hours sector still has some red, so the
        // dark base is drawn.
        setAmbient(false, false);
        Bitmap ambient = frame(engine);
        assertTrue(isGrey(ambient));
        assertTrue("dark base still drawn", Color.red(at(ambient, 85, 45)) > 0);

        engine.onAmbientModeChanged(false);
        // Leaving ambient mode restores the bright hours arc.
        assertEquals(HOURS_BLUE, at(frame(engine), 85, 15));

        // In low-bit mode the lit arc is white at radius 72 and the base is plain black.
        setAmbient(true, false);
        Bitmap lowBit = frame(engine);
        assertEquals(Color.WHITE, at(lowBit, 72, 15));
        assertEquals("no dark base", Color.BLACK, at(lowBit, 85, 45));

        // Returns to interactive first, so the next setAmbient is a fresh change into ambient
        // mode.
        engine.onAmbientModeChanged(false);
        setAmbient(true, true);
        Bitmap oneBit = frame(engine);
        assertEquals(Color.WHITE, at(oneBit, 85, 15));
        // In one-bit mode the arc at radius 72 is black, where low-bit mode drew it white.
        assertEquals("the thin 1-bit ring", Color.BLACK, at(oneBit, 72, 15));
        assertEquals(Color.BLACK, at(oneBit, 85, 45));
    }

    @Test
    public void tiltMovesTheLayersOnlyWhenInteractive() {
        engine = startEngine();
        // Left of the hours ring, on the minutes ring's dark base.
        assertEquals(MINUTES_DARK, frame(engine).getPixel(50, 160));
        // Sixty samples tilted along x move the hours layer left, so its dark base now covers the
        // pixel.
        accelerate(60, 5, 0, 8.5f);
        assertEquals("hours layer moved left", HOURS_DARK, frame(engine).getPixel(50, 160));

        // In ambient mode an opposite tilt leaves the frame unchanged.
        engine.onAmbientModeChanged(true);
        Bitmap still = frame(engine);
        accelerate(60, -5, 3, 8.5f);
        assertTrue(still.sameAs(frame(engine)));
    }

    /** Whether the bear shows a second after the watch, at rest, is shaken or left still. */
    boolean bearIsUp(boolean shaken) {
        // Six samples of plain gravity on z settle the reading at rest before any shake.
        accelerate(6, 0, 0, 9.81f);
        if (shaken) {
            // Six samples at 30 on z form the shake.
            accelerate(6, 0, 0, 30);
        }
        // Past the slide-in, inside the hold.
        WatchFaceConfigActivityTest.runOneSecond();
        // The placeholder bear is a light disc right of the digits.
        return Color.red(frame(engine).getPixel(210, 170)) > 150;
    }

    @Test
    public void shakeShowsTheBearWhenSwitchedOn() {
        // Animation frames run only as the clock moves, so the bear takes its real time.
        ShadowChoreographer.setPaused(true);
        engine = startEngine();
        // No stored config, so the shake switch starts off.
        assertFalse("off by default", bearIsUp(true));
        send(WatchFaceSettingsViewer.KEY_BEAR_SWITCH, "true");
        engine.onAmbientModeChanged(true);
        // A shake in ambient mode shows no bear even with the switch on.
        assertFalse("not in ambient", bearIsUp(true));
        engine.onAmbientModeChanged(false);
        assertTrue(bearIsUp(true));

        // The bear shows the day of the month. Ambient and back resets it, and 37:00:30 falls on
        // the next day, so the new bear must show a different number.
        Bitmap today = dayNumber(frame(engine));
        engine.onAmbientModeChanged(true);
        engine.onAmbientModeChanged(false);
        setClock(37, 0, 30);
        assertTrue(bearIsUp(true));
        assertFalse("the next day's number", today.sameAs(dayNumber(frame(engine))));
    }

    /** Where the bear shows the day of the month. */
    static Bitmap dayNumber(Bitmap frame) {
        return Bitmap.createBitmap(frame, 225, 125, 50, 50);
    }

    @Test
    public void settingsScreenTogglesChangeTheWatchFace() {
        // Stored before the engine starts, so onCreate loads 12-hour mode and shake on.
        WatchFaceConfigActivityTest.storeConfig("false", "true");
        ShadowChoreographer.setPaused(true);
        engine = startEngine();
        Bitmap twelveHour = digits(engine);

        WatchFaceConfigActivity activity = WatchFaceConfigActivityTest.open();
        // Clicking the phone's 24-hour toggle sends a message that the engine applies, so the
        // digits change; a second click restores them.
        activity.findViewById(R.id.twentyFourClockBtn).performClick();
        assertFalse("24-hour", twelveHour.sameAs(digits(engine)));
        activity.findViewById(R.id.twentyFourClockBtn).performClick();
        assertTrue("12-hour", twelveHour.sameAs(digits(engine)));

        // A bear at rest would mean the stored switch shows it without a shake; a shake must show
        // it.
        assertFalse("no shake at rest", bearIsUp(false));
        assertTrue("stored switch applied", bearIsUp(true));
        engine.onAmbientModeChanged(true);
        engine.onAmbientModeChanged(false);
        // Turning shake off from the phone stops the bear appearing.
        activity.findViewById(R.id.shakeBtn).performClick();
        assertFalse(bearIsUp(true));

        // Reopened, the screen reads the item the engine saved after each message, so both toggles
        // show off.
        activity = WatchFaceConfigActivityTest.open();
        assertFalse(WatchFaceConfigActivityTest.isChecked(activity, R.id.twentyFourClockBtn));
        assertFalse(WatchFaceConfigActivityTest.isChecked(activity, R.id.shakeBtn));
    }
}
