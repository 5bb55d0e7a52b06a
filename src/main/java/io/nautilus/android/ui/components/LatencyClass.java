package io.nautilus.android.ui.components;

/** Latency bucket used to pick the latency color. */
public enum LatencyClass {
    /**
     * forLatency switches on the ordinal, so changing this order changes which color each class
     * gets.
     */
    GOOD, MID, BAD,

}
