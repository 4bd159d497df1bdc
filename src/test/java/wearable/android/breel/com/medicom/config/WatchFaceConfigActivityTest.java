/*
 * Drives the settings screen under Robolectric. open launches it as the companion app would, with
 * node id "watch". storeConfig writes the config item the way the watch face does, and flingUp
 * swipes the pager and then runs a second of frames. The helpers are public static so the watch
 * face tests can open the screen, seed the stored config and run animations too. The tests check
 * that the toggles follow the stored item or fall back to defaults, and that each fling moves the
 * pager one page and hides the arrow at that edge.
 */
package wearable.android.breel.com.medicom.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import wearable.android.breel.com.medicom.R;
import wearable.android.breel.com.medicom.utils.DataMapManager;
import wearable.android.breel.com.medicom.viewers.WatchFaceSettingsViewer;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceConfigActivityTest {

    /** As the companion app launches it, with the watch's node id. */
    public static WatchFaceConfigActivity open() {
        Intent intent = new Intent("wearable.android.breel.com.medicom.CONFIG")
                .putExtra(WatchFaceConfigActivity.EXTRA_PEER_ID, "watch");
        // setup() takes the activity through create, start and resume, so onStart has already
        // connected its client.
        return Robolectric.buildActivity(WatchFaceConfigActivity.class, intent).setup().get();
    }

    public static boolean isChecked(WatchFaceConfigActivity activity, int id) {
        // Throws ClassCastException if the id is not a ToggleButton.
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void togglesShowTheStoredConfigOrTheirDefaults() {
        WatchFaceConfigActivity activity = open();
        // No stored item, so the defaults show: 24-hour off and shake on.
        assertFalse(isChecked(activity, R.id.twentyFourClockBtn));
        assertTrue(isChecked(activity, R.id.shakeBtn));

        // The arguments are hour format then bear switch, so the reopened screen must show 24-hour
        // on and shake off.
        storeConfig("true", "false");
        activity = open();
        assertTrue(isChecked(activity, R.id.twentyFourClockBtn));
        assertFalse(isChecked(activity, R.id.shakeBtn));
    }

    /** Stores a config data item as the watch face does, with the hour format and the bear switch. */
    public static void storeConfig(String hourFormat, String bearSwitch) {
        DataMap config = new DataMap();
        config.putString(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE, hourFormat);
        config.putString(WatchFaceSettingsViewer.KEY_BEAR_SWITCH, bearSwitch);
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        // Uses the path the watch face writes in onMessageReceived, so the activity's lookup reads
        // the same item.
        Wearable.DataApi.putDataItem(client,
                PutDataRequest.create(DataMapManager.PATH_WITH_FEATURE).setData(config.toByteArray()));
    }

    /** Runs a second of the main looper, frame by frame, so animations take their real time. */
    public static void runOneSecond() {
        // Sixty steps of 16 ms is 960 ms. The looper clock moves frame by frame, so animations see
        // time pass in small steps rather than one jump.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void flingUp(View pager) {
        long down = SystemClock.uptimeMillis();
        // Down at y 600, move to 400, up at 200, all within 20 ms: a quick 400-pixel upward drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 600, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        // Lets the snap settle before the caller reads the scroll position.
        runOneSecond();
    }

    @Test
    public void pagerSnapsPageByPageAndArrowsHideAtTheirEdges() {
        WatchFaceConfigActivity activity = open();
        ScrollViewExt pager = (ScrollViewExt) activity.findViewById(R.id.pager);
        View arrowTop = activity.findViewById(R.id.arrowTop);
        View arrowBottom = activity.findViewById(R.id.arrowBottom);
        View firstPage = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // Each page is as tall as the pager, so one page of scroll equals the pager's height.
        assertEquals("a page is one pager high", pager.getHeight(), firstPage.getLayoutParams().height);
        // At the first page the up arrow is hidden and the down arrow shown.
        assertEquals(View.INVISIBLE, arrowTop.getVisibility());
        assertEquals(View.VISIBLE, arrowBottom.getVisibility());

        flingUp(pager);
        // One fling moves exactly one page. This page is also the bottom, so the arrows swap.
        assertEquals(pager.getHeight(), pager.getScrollY());
        assertEquals(View.VISIBLE, arrowTop.getVisibility());
        assertEquals(View.INVISIBLE, arrowBottom.getVisibility());

        flingUp(pager);
        // A second fling stays put, so this was the last page.
        assertEquals("no page past the last", pager.getHeight(), pager.getScrollY());
    }
}
