package wearable.android.breel.com.medicom.watchface;

/**
 * Callback interface used to notify the listener of a shake detected event.
 */
public interface OnShakeListener {
    /**
     * Called from OrientationController's handler when it detects a shake.
     */
    void onShake();
}
