package io.nautilus.android.client.panel.api;

import androidx.compose.foundation.MagnifierNode$onAttach$1;

import io.nautilus.android.client.panel.auth.AuthSession;
import io.nautilus.android.client.panel.auth.DefaultTokenStore;
import io.nautilus.android.client.panel.auth.TokenRefresher;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.JobKt;

import okhttp3.Headers$Builder;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Request$Builder;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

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
    public final Response intercept(RealInterceptorChain chain) {
        Request request = chain.request;
        // Requests without the marker skip token handling entirely.
        if (request.headers.get("X-Nautilus-Auth") == null) {
            return chain.proceed(request);
        }
        AuthSession cache = tokenStore.cache;
        // accessExpiredTs is in seconds. Example: an expiry 1800 s away is under 3600, so the
        // refresh blocks this call first. With no cached session there is no refresh.
        if (cache != null && cache.accessExpiredTs - (System.currentTimeMillis() / 1000) < 3600) {
            MagnifierNode$onAttach$1 refresh = new MagnifierNode$onAttach$1(this, null, 14);
            JobKt.runBlockingK(EmptyCoroutineContext.INSTANCE, refresh);
        }
        // The cache is read again so a refreshed token is used.
        AuthSession session = tokenStore.cache;
        String accessToken = session != null ? session.accessToken : null;
        Request$Builder newBuilder = request.newBuilder();
        Headers$Builder builder = (Headers$Builder) newBuilder.headers;
        // The marker header is stripped before the request is sent.
        builder.removeAll("X-Nautilus-Auth");
        // Without a token, the request goes out with no Authorization header.
        if (accessToken != null) {
            newBuilder.header("Authorization", "Bearer ".concat(accessToken));
        }
        return chain.proceed(new Request(newBuilder));
    }
}
