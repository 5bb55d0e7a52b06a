/*
 * Three states in declared order; their ordinal values follow that order.
 */
package io.nautilus.android.service.notification;

public enum NotifyState {
    CONNECTING, STANDBY, RUNNING,
}
