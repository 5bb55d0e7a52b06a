package io.nautilus.android.client.panel.subscription;

/**
 * Marker interface for subscription syncing; it declares no members.
 */
public interface SubscriptionSync {
}
