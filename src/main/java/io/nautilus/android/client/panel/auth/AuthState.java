/*
 * Three-state enum: Unknown, Authenticated and Unauthenticated, with no fields or methods.
 */
package io.nautilus.android.client.panel.auth;

public enum AuthState {
    Unknown,
    Authenticated,
    Unauthenticated
}
