/*
 * Adds bearer authorization to OkHttp requests that carry the X-Nautilus-Auth marker, using the
 * session cached in the token store. When that session nears expiry, the calling thread first
 * blocks on the refresher; unmarked requests pass through unchanged.
 */
package io.nautilus.android.client.panel.api;

import io.nautilus.android.client.panel.auth.AuthSession;
import io.nautilus.android.client.panel.auth.DefaultTokenStore;
import io.nautilus.android.client.panel.auth.TokenRefresher;

import java.io.IOException;
import java.io.InterruptedIOException;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 鉴权拦截器：给带 X-Nautilus-Auth 标记的请求去掉标记并注入 Authorization，
 * 并在 access token 一小时内将过期时先阻塞刷新；不带标记的请求原样放行。
 */
public final class AuthInterceptor implements Interceptor {
    public final DefaultTokenStore tokenStore;
    public final TokenRefresher refresher;

    public AuthInterceptor(DefaultTokenStore tokenStore, TokenRefresher refresher) {
        this.tokenStore = tokenStore;
        this.refresher = refresher;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("X-Nautilus-Auth") == null) {
            return chain.proceed(request);
        }
        AuthSession cache = tokenStore.getCache();
        // Expiry is compared in seconds: a token expiring in 1800 s gives 1800 < 3600 and triggers
        // a refresh, as does one that has already expired. With no cached session, nothing is
        // refreshed.
        if (cache != null && cache.getAccessExpiredTs() - (System.currentTimeMillis() / 1000) < 3600) {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> refresher.refresh(false, continuation));
            } catch (InterruptedException e) {
                // Rethrown as an IOException subtype, the only checked kind intercept may throw.
                throw new InterruptedIOException("token refresh interrupted");
            }
        }
        // Read again because the refresh may have replaced the cached session.
        AuthSession session = tokenStore.getCache();
        String accessToken = session != null ? session.getAccessToken() : null;
        Request.Builder newBuilder = request.newBuilder();
        newBuilder.removeHeader("X-Nautilus-Auth");
        // Without a token the request still goes out, stripped only of the marker.
        if (accessToken != null) {
            newBuilder.header("Authorization", "Bearer ".concat(accessToken));
        }
        return chain.proceed(newBuilder.build());
    }
}
