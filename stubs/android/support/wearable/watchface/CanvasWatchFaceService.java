/*
 * Stand-in for the Wear support library's CanvasWatchFaceService, which no registry here serves: a
 * WallpaperService whose Engine has only what the watch face calls or overrides. The host (Wear OS,
 * here Robolectric or a test) reports ambient mode, properties and time ticks by calling the Engine.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public class Engine extends WallpaperService.Engine {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDraw = this::draw;
        private boolean mInAmbientMode;

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        /** Schedules one frame, drawn through the surface holder when it gives a canvas. */
        public void invalidate() {
            mHandler.removeCallbacks(mDraw);
            mHandler.post(mDraw);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
