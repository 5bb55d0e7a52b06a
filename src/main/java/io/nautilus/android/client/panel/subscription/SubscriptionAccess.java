/*
 * Marker type for the subscription access states; it declares no members.
 */
package io.nautilus.android.client.panel.subscription;

public interface SubscriptionAccess {
}
