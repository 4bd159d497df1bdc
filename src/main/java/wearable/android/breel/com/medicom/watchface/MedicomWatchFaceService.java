/*
 * Runs the watch face. Each engine builds a Wearable client, listens for messages on the config
 * path and loads the stored config item. It creates a Medicom drawer on the first surface size.
 * Config collects in mConfig from both the stored item and phone messages, and applyConfig passes
 * the hour format and bear switch to Medicom. applyMode picks interactive, ambient, low-bit or
 * one-bit drawing from the ambient state and the host's display properties. Both return early
 * until Medicom exists, and onSurfaceChanged calls them once it does, so nothing that arrived
 * earlier is lost.
 */
package wearable.android.breel.com.medicom.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import wearable.android.breel.com.medicom.utils.DataMapManager;
import wearable.android.breel.com.medicom.viewers.WatchFaceSettingsViewer;

/**
 * The watch face: its engine draws one Medicom and applies the settings that the phone sends.
 */
public class MedicomWatchFaceService extends CanvasWatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine implements MessageApi.MessageListener {

        /**
         * Updated in place by onApplyWindowInsets and handed to Medicom when it is created.
         */
        private final Rect mInsets = new Rect();
        /**
         * Reused by every onDraw instead of a new object per frame.
         */
        private final Time mTime = new Time();
        /**
         * Shared by the data item callback and the message listener. putAll merges, so a message
         * carrying one key leaves the other keys as they were.
         */
        private final DataMap mConfig = new DataMap();
        private GoogleApiClient mGoogleApiClient;
        private Medicom mMedicom;
        /**
         * Read only by applyMode, and only while in ambient mode.
         */
        private boolean mLowBitAmbient;
        private boolean mBurnInProtection;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mGoogleApiClient = new GoogleApiClient.Builder(MedicomWatchFaceService.this).addApi(Wearable.API).build();
            mGoogleApiClient.connect();
            // Registered here and removed in onDestroy before the client disconnects.
            Wearable.MessageApi.addListener(mGoogleApiClient, this);
            // Unlike the phone's lookup, this URI names no node, only the config path.
            Uri configUri = new Uri.Builder().scheme("wear").path(DataMapManager.PATH_WITH_FEATURE).build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, configUri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult result) {
                    DataItem item = result.getDataItem();
                    // When nothing was stored, mConfig stays empty and Medicom keeps its own
                    // defaults.
                    if (item != null) {
                        mConfig.putAll(DataMap.fromByteArray(item.getData()));
                        applyConfig();
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            // Null when the engine is destroyed before any surface was sized.
            if (mMedicom != null) {
                mMedicom.stopOrientationController();
            }
            super.onDestroy();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Medicom is built once, from the first size; later size changes keep the original
            // bounds.
            if (mMedicom == null) {
                mMedicom = new Medicom(MedicomWatchFaceService.this, new Rect(0, 0, width, height), mInsets);
                // Mode first, then config: both were skipped while Medicom was null, so this
                // replays them.
                applyMode();
                applyConfig();
            }
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // A missing property counts as false. New values take effect at the next applyMode,
            // which runs on an ambient change or on the first surface.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Picks the new drawing mode before the redraw is scheduled.
            applyMode();
            invalidate();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // Needed in ambient mode, where onDraw does not schedule the next frame.
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Visibility can change before any surface has been sized.
            if (mMedicom == null) {
                return;
            }
            // Tilt tracking runs only while the face is visible and interactive; hiding it or
            // entering ambient stops it.
            if (visible && !isInAmbientMode()) {
                mMedicom.startOrientationController();
                invalidate();
            } else {
                mMedicom.stopOrientationController();
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            mTime.setToNow();
            mMedicom.update(mTime);
            mMedicom.updateSeconds(mTime.second);
            mMedicom.draw(canvas);
            // The seconds ring, parallax and the bear move while the face is visible and interactive.
            if (isVisible() && !isInAmbientMode()) {
                // Each frame schedules the next, so redraws run continuously; in ambient mode only
                // ticks, mode changes and config changes redraw.
                invalidate();
            }
        }

        /** Merges the keys that the phone sent into the config, applies them and stores the config. */
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Messages on any other path are ignored.
            if (DataMapManager.PATH_WITH_FEATURE.equals(messageEvent.getPath())) {
                mConfig.putAll(DataMap.fromByteArray(messageEvent.getData()));
                applyConfig();
                // The whole merged map is written back, not just this message. The stored item
                // then stays complete for the phone's lookup and for this engine's next onCreate.
                Wearable.DataApi.putDataItem(mGoogleApiClient,
                        PutDataRequest.create(DataMapManager.PATH_WITH_FEATURE).setData(mConfig.toByteArray()));
            }
        }

        private void applyMode() {
            if (mMedicom == null) {
                return;
            }
            if (!isInAmbientMode()) {
                mMedicom.setInteractiveMode();
            } else if (mLowBitAmbient && mBurnInProtection) {
                mMedicom.setOneBitMode();
            } else if (mLowBitAmbient) {
                mMedicom.setLowBitMode();
            } else {
                mMedicom.setAmbientMode();
            }
        }

        /** Keys never set leave Medicom's own defaults. */
        private void applyConfig() {
            if (mMedicom == null) {
                return;
            }
            // Values travel as strings. Boolean.valueOf turns anything other than a
            // case-insensitive "true" into false.
            String hourFormat = mConfig.getString(WatchFaceSettingsViewer.KEY_HOUR_FORMAT_TYPE);
            if (hourFormat != null) {
                mMedicom.set24hMode(Boolean.valueOf(hourFormat));
            }
            String bearSwitch = mConfig.getString(WatchFaceSettingsViewer.KEY_BEAR_SWITCH);
            if (bearSwitch != null) {
                mMedicom.setShakeEnabled(Boolean.valueOf(bearSwitch));
            }
            // Redraws so a change shows even in ambient mode, where frames are not self-scheduled.
            invalidate();
        }
    }
}
