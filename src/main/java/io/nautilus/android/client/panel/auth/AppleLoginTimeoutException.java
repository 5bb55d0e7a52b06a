/*
 * Checked exception that carries only a message and adds nothing to Exception.
 */
package io.nautilus.android.client.panel.auth;

public final class AppleLoginTimeoutException extends Exception {
    public AppleLoginTimeoutException(String message) {
        super(message);
    }
}
