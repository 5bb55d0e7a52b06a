package io.nautilus.android.client.net;

/** 底层 v6 探测三态。 */
public enum UnderlayV6State {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    HAS,
    NONE,
    UNKNOWN;
}
