package io.nautilus.android.viewmodel;

/**
 * Declaration order fixes ordinal(), so inserting a constant renumbers the ones after it.
 */
public enum ConnectionPhase {
    Disconnected,
    Connecting,
    Connected
}
