/*
 * Fixed set of reasons carried by Invalidation, Precheck, ConfirmedUnavailable and
 * BecameUnavailable.
 */
package io.nautilus.android.client.panel.subscription;

public enum InvalidationReason {
    NoSubscription,
    Expired,
    TrafficDepleted,
    Suspended,
    Other,
    Unconfirmed
}
