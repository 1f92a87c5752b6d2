// Stand-in for Play services' Wear data layer: a connected watch.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
    String getDisplayName();
}
