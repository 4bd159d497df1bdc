/* Stand-in for Google Play services' DataItem: the bytes stored at a path. */
package com.google.android.gms.wearable;

public class DataItem {

    private final byte[] mData;

    DataItem(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
