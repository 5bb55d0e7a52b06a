package io.nautilus.android.client.panel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.AuthInterceptor
import io.nautilus.android.client.panel.api.BannedInterceptor
import io.nautilus.android.client.panel.api.PanelHttpClient
import io.nautilus.android.client.panel.api.TokenAuthenticator
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.DeviceMetaProvider
import io.nautilus.android.client.panel.auth.KeystoreSessionCrypto
import io.nautilus.android.client.panel.auth.SessionBlobStore
import io.nautilus.android.client.panel.auth.TokenRefresher
import io.nautilus.android.client.panel.nodes.NodeRateCache
import java.io.File
import okhttp3.OkHttpClient

/**
 * The app's panel client wired as the DI graph wires it (auth graph: token store, refresher,
 * interceptors, authenticator, API, repository), on the device whose auth DataStore is [name].
 * A graph built on another one's [prefs] is that device's next start.
 */
class PanelGraph(
    context: Context,
    name: String,
    val prefs: DataStore<Preferences> = PreferenceDataStoreFactory.create { File(context.filesDir, "$name.preferences_pb") },
) {
    val store = DefaultTokenStore(SessionBlobStore(prefs), KeystoreSessionCrypto())
    val meta = DeviceMetaProvider(KeystoreSessionCrypto(prefs), "Pixel $name", "Android 15")
    private val baseUrl: suspend () -> String = { PanelEndpoints.resolveBaseUrl() }
    private val onExpired: suspend () -> Unit = { repo.onAuthExpired() }
    val refresher = TokenRefresher(OkHttpClient(), baseUrl, store, meta, onExpired)
    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(store, refresher))
        .addInterceptor(BannedInterceptor(store, onExpired))
        .authenticator(TokenAuthenticator(store, refresher))
        .build()
    val api = AndroidPanelApi(PanelHttpClient(client, baseUrl, refresher), store)
    val repo: DefaultAuthRepository = DefaultAuthRepository(
        api, store, meta, UserInfoCache(File(context.filesDir, "$name-user.json")), {}, {},
        NodeRateCache(File(context.filesDir, "$name-rates.json")),
    )
}
