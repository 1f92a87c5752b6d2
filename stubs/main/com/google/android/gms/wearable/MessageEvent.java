// Stand-in for Play services' Wear data layer: a message from a watch (no watch here sends one to the phone).
package com.google.android.gms.wearable;

public interface MessageEvent {
}
