/*
 * Bundles the auth repository, the panel API client and the token refresher as three final
 * references, so whoever builds it must supply all three at once and none of them can be swapped
 * afterward.
 */
package io.nautilus.android.di;

import io.nautilus.android.client.panel.api.AndroidPanelApi;
import io.nautilus.android.client.panel.auth.DefaultAuthRepository;
import io.nautilus.android.client.panel.auth.TokenRefresher;

public final class AuthGraph {
    public final DefaultAuthRepository repository;
    public final AndroidPanelApi panelApi;
    public final TokenRefresher tokenRefresher;

    public AuthGraph(DefaultAuthRepository repository, AndroidPanelApi panelApi, TokenRefresher tokenRefresher) {
        this.repository = repository;
        this.panelApi = panelApi;
        this.tokenRefresher = tokenRefresher;
    }
}
