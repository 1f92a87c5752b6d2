// Stand-in for the watches paired with this phone (no device can run here): the start or a test adds them,
// each with the capabilities that the apps installed on it advertise.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PairedWatches {
    static final List<Watch> watches = new CopyOnWriteArrayList<>();
    static final Map<CapabilityClient.OnCapabilityChangedListener, String> listeners = new ConcurrentHashMap<>();

    static class Watch implements Node {
        final String id, name;
        final Set<String> capabilities = ConcurrentHashMap.newKeySet();
        final List<String> messages = new CopyOnWriteArrayList<>();

        Watch(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public String getId() { return id; }
        @Override public String getDisplayName() { return name; }
    }

    public static Node add(String id, String name, String... capabilities) {
        Watch watch = new Watch(id, name);
        watch.capabilities.addAll(List.of(capabilities));
        watches.add(watch);
        return watch;
    }

    /** Installs an app that advertises the capability on a watch; the listeners for it hear of it on the main thread. */
    public static void install(String id, String capability) {
        find(id).capabilities.add(capability);
        CapabilityInfo info = capability(capability);
        listeners.forEach((listener, name) -> {
            if (name.equals(capability))
                new Handler(Looper.getMainLooper()).post(() -> listener.onCapabilityChanged(info));
        });
    }

    public static void disconnect(String id) {
        watches.remove(find(id));
    }

    /** The message paths that a watch has received, oldest first. */
    public static List<String> messages(String id) {
        return find(id).messages;
    }

    public static List<Node> all() {
        return List.copyOf(watches);
    }

    public static void clear() {
        watches.clear();
        listeners.clear();
    }

    static Watch find(String id) {
        for (Watch watch : watches)
            if (watch.id.equals(id)) return watch;
        return null;
    }

    static CapabilityInfo capability(String name) {
        Set<Node> nodes = new HashSet<>();
        for (Watch watch : watches)
            if (watch.capabilities.contains(name)) nodes.add(watch);
        return new CapabilityInfo() {
            @Override public Set<Node> getNodes() { return nodes; }
        };
    }
}
