// Stand-in for Play services' Wear data layer: capability lookups and listeners over PairedWatches.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo info);
    }

    /**
     * The filter argument is ignored; any paired watch with the capability counts.
     */
    public Task<CapabilityInfo> getCapability(String name, int filter) {
        return Tasks.forResult(PairedWatches.capability(name));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String name) {
        PairedWatches.listeners.put(listener, name);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String name) {
        return Tasks.forResult(PairedWatches.listeners.remove(listener, name));
    }
}
