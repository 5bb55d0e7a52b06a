package io.nautilus.android.client.panel.auth;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface AuthRepository {
}
