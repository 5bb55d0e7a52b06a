package io.nautilus.android.client.panel.subscription;

/**
 * Marker type for the kinds of change between subscription access states.
 */
public interface Transition {
}
