/* Stand-in for Google Play services' DataMap, holding the string values that this project uses. */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Keeps only string values in a Properties, unlike Google Play services' DataMap, which also holds
 * ints, longs, assets and other types.
 */
public class DataMap {

    private final Properties mEntries = new Properties();

    public void putString(String key, String value) {
        mEntries.setProperty(key, value);
    }

    /** Null when the key is missing. */
    public String getString(String key) {
        return mEntries.getProperty(key);
    }

    public void putAll(DataMap dataMap) {
        mEntries.putAll(dataMap.mEntries);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            mEntries.store(bytes, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try {
            dataMap.mEntries.load(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dataMap;
    }
}
