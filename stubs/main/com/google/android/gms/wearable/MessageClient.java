// Stand-in for Play services' Wear data layer: messages to the watches of PairedWatches, each kept with its watch.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageClient {
    private static final AtomicInteger requestId = new AtomicInteger();

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        PairedWatches.Watch watch = PairedWatches.find(nodeId);
        if (watch == null)
            return Tasks.forException(new IllegalStateException("Watch " + nodeId + " is not connected"));
        watch.messages.add(path);
        return Tasks.forResult(requestId.incrementAndGet());
    }

    /**
     * Registers nothing, unlike Play services, so no listener is ever called back; removeListener
     * always answers true.
     */
    public Task<Void> addListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(true);
    }
}
