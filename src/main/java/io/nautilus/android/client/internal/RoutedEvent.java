package io.nautilus.android.client.internal;

/**
 * An event routed from the native bridge: a log row or an invoke outcome.
 */
public interface RoutedEvent {
}
