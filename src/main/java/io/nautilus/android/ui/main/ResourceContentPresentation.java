package io.nautilus.android.ui.main;

/**
 * What the resource area shows: Loading, Empty, Content or SubscriptionUnavailable.
 */
public interface ResourceContentPresentation {
}
