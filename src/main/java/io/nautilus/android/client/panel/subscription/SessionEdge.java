/*
 * Kinds of session change, from no change to a fresh login, a resume or a sign-out.
 */
package io.nautilus.android.client.panel.subscription;

public enum SessionEdge {
    None,
    FreshLogin,
    Resume,
    SignedOut
}
