/*
 * Marker type that every realtime action value implements; it declares no members.
 */
package io.nautilus.android.client.panel.realtime;

public interface RealtimeAction {
}
