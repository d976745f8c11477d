/*
 * Carries one immutable flag to EventBus subscribers; it is set once in the constructor.
 */
package com.lordevex.edu.receiver;

/**
 * Posted on EventBus by NetworkChangeReceiver when the device is connected again.
 */
public class NetworkConnectedEvent {
    public final boolean connected;

    public NetworkConnectedEvent(boolean connected) {
        this.connected = connected;
    }
}
