/*
 * Stand-in for Google Play services' DataApi: the data items of a device, by path. An item put at a
 * path is what a later read of that path returns, whichever node the read names.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DataApi {

    public interface DataItemResult {
        /** Null when no item is stored at the path. */
        DataItem getDataItem();
    }

    private final Map<Context, Map<String, DataItem>> mItems = new WeakHashMap<>();

    private Map<String, DataItem> itemsOf(GoogleApiClient client) {
        return mItems.computeIfAbsent(client.getContext(), device -> new HashMap<>());
    }

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        itemsOf(client).put(request.path, new DataItem(request.data));
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        final DataItem item = itemsOf(client).get(uri.getPath());
        return new PendingResult<DataItemResult>(() -> item);
    }
}
