package io.nautilus.android.viewmodel;

/**
 * Declaration order fixes ordinal(), so inserting a constant renumbers the ones after it.
 */
public enum ConnectionPhase {
    Disconnected,
    Connecting,
    Connected;

    /** Connecting or connected: a connection is up or coming up. */
    public boolean getActive() {
        return this != Disconnected;
    }
}
