/*
 * Receives whether a scroll has reached the top or bottom edge.
 */
package wearable.android.breel.com.medicom.config;

public interface ScrollViewListener {
    void onScrollChanged(boolean top, boolean bottom);
}
