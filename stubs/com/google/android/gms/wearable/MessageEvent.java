/* Stand-in for Google Play services' MessageEvent. */
package com.google.android.gms.wearable;

/**
 * Carries only path and bytes; the library's MessageEvent also gives the source node id.
 */
public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
