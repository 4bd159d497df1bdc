/*
 * Stand-in for Google Play services' MessageApi: a message sent on a device reaches every message
 * listener added on that device (phone and watch share one process here), whatever the node id.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final Map<Context, List<MessageListener>> mListeners = new WeakHashMap<>();

    private List<MessageListener> listenersOf(GoogleApiClient client) {
        return mListeners.computeIfAbsent(client.getContext(), device -> new ArrayList<>());
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listenersOf(client).add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listenersOf(client).remove(listener);
    }

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        for (MessageListener listener : new ArrayList<>(listenersOf(client))) {
            listener.onMessageReceived(event);
        }
    }
}
