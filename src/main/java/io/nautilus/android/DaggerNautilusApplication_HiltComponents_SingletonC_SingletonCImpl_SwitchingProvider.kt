/*
 * Maps each branch number to the code that builds one singleton, reading dependencies through the
 * owning component's memoized providers. Each get runs the constructor again, so sharing comes
 * only from the DoubleCheck wrapper the component puts around each provider. Branch 2 builds the
 * authenticated panel stack as one AuthGraph. Its ban callback reaches the repository through a
 * reference filled once the repository is built, and it reads subscription sync only through its
 * provider, so the sync can depend on the graph in turn. Branches 0, 16, 18 and 19 each start
 * their own CoroutineScope on a SupervisorJob with Dispatchers.Default.
 */
package io.nautilus.android

import android.os.Build
import dagger.internal.Provider
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.AuthInterceptor
import io.nautilus.android.client.panel.api.BannedInterceptor
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.PanelBaseUrlProvider
import io.nautilus.android.client.panel.api.PanelHttpClient
import io.nautilus.android.client.panel.api.TokenAuthenticator
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.DeviceMetaProvider
import io.nautilus.android.client.panel.auth.KeystoreSessionCrypto
import io.nautilus.android.client.panel.auth.SessionBlobStore
import io.nautilus.android.client.panel.auth.TokenRefresher
import io.nautilus.android.client.panel.nodes.NodeRateCache
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import io.nautilus.android.client.panel.realtime.RealtimeClient
import io.nautilus.android.client.panel.realtime.RealtimeDriver
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.SnapshotCache
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.client.update.RealAppUpdateDownloader
import io.nautilus.android.client.update.RealAppUpdateRepository
import io.nautilus.android.data.HomeDirProviderFilesSource
import io.nautilus.android.data.PackageManagerAppsSource
import io.nautilus.android.data.PmAppIconLoader
import io.nautilus.android.di.AuthGraph
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.di.subscriptionDataStore
import io.nautilus.android.service.net.DefaultNetworkMonitor
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.viewmodel.DashboardStats
import io.nautilus.android.viewmodel.DashboardStatsCache
import io.nautilus.android.viewmodel.PanelSsoLinker
import io.nautilus.android.viewmodel.UserInfoRefreshSignal
import java.io.File
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import io.nautilus.android.di.defaultClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

class `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    @JvmField val id: Int,
  ) : Provider<Any> {
  override fun `get`(): Any = id.let { index ->
    when (index) {
      // Pulls the authed API first, which builds the auth graph before the sync exists; the
      // graph's callbacks fetch the sync only when they run.
      0 -> {
        val api = singletonCImpl.authedPanelApiProvider.get() as PanelApi
        val store = singletonCImpl.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val watchdog = singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
        val tokenStore = singletonCImpl.tokenStoreProvider.get() as DefaultTokenStore
        val log = singletonCImpl.appLogProvider.get() as AppLog
        val source = singletonCImpl.foregroundSourceProvider.get() as ProcessForegroundSource
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        val repository = singletonCImpl.nodeSelectionRepositoryProvider.get() as NodeSelectionRepository
        // This snapshot cache is backed by the context's subscriptionDataStore.
        val cache = SnapshotCache(activityContext.subscriptionDataStore)
        // SupervisorJob keeps one failed child coroutine from cancelling the sync's other work;
        // the scope lives as long as the cached sync.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // The final lambda makes node selection refresh its rates, passing true, each time the
        // sync invokes it.
        DefaultSubscriptionSync(api, store, client, watchdog, tokenStore, cache, log, source, scope,
            { repository.refreshRates(true) })
      }
      // Returns the same AndroidPanelApi instance that branch 2 stores in the graph, not a new
      // one.
      1 -> (singletonCImpl.authGraphProvider.get() as AuthGraph).panelApi
      2 -> {
        val store = singletonCImpl.tokenStoreProvider.get() as DefaultTokenStore
        val deviceMeta = singletonCImpl.deviceMetaProvider.get() as DeviceMetaProvider
        val subscriptionSyncProvider = singletonCImpl.subscriptionSyncProvider
        val userInfoCache = singletonCImpl.provideUserInfoCacheProvider.get() as UserInfoCache
        val nodeRateCache = singletonCImpl.nodeRateCacheProvider.get() as NodeRateCache
        // Filled with the repository once it exists, so the ban handler can reach it.
        val repositoryRef = Ref.ObjectRef<Any?>()
        // Looks up the repository only when invoked, so the refresher and interceptors can hold
        // this callback before the repository exists. A call that arrives earlier throws
        // UninitializedPropertyAccessException.
        val onBanned: suspend () -> Unit = {
          (repositoryRef.element as DefaultAuthRepository?
              ?: throw UninitializedPropertyAccessException("lateinit property repo has not been initialized")).onAuthExpired()
        }
        // PanelBaseUrlProvider serves as the response handler for both the refresher and the panel
        // client.
        val responseHandler = PanelBaseUrlProvider
        // The refresher gets its own defaultClient(), not the client built below with the auth
        // interceptors and authenticator.
        val refresher = TokenRefresher(defaultClient(), responseHandler, store, deviceMeta, onBanned)
        val builder = defaultClient().newBuilder()
        // OkHttp runs application interceptors in the order they are added, so AuthInterceptor
        // sees each request before BannedInterceptor and sees its response after.
        builder.addInterceptor(AuthInterceptor(store, refresher))
        builder.addInterceptor(BannedInterceptor(store, onBanned))
        // OkHttp consults the authenticator when a response is 401; TokenAuthenticator shares the
        // store and the refresher with AuthInterceptor.
        builder.authenticator(TokenAuthenticator(store, refresher))
        val httpClient = PanelHttpClient(builder.build(), responseHandler, refresher)
        val api = AndroidPanelApi(httpClient, store)
        // Failures of the sync's bootstrap and logout are swallowed, so sign-in and sign-out go on.
        val repository = DefaultAuthRepository(api, store, deviceMeta, userInfoCache,
            { runCatching { (subscriptionSyncProvider.get() as DefaultSubscriptionSync).bootstrap() } },
            { runCatching { (subscriptionSyncProvider.get() as DefaultSubscriptionSync).onLogout() } }, nodeRateCache)
        // From here on, onBanned reaches this repository and calls its onAuthExpired.
        repositoryRef.element = repository
        // Bundles the repository, API and refresher, so branches 17, 1 and 28 hand out these same
        // three objects.
        AuthGraph(repository, api, refresher)
      }
      3 -> {
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        // The token store keeps session blobs in the authDataStore and uses a
        // KeystoreSessionCrypto built with no data store.
        DefaultTokenStore(SessionBlobStore(activityContext.authDataStore), KeystoreSessionCrypto())
      }
      4 -> {
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        // A null Build.MODEL falls back to "Android"; the OS label is "Android " followed by
        // Build.VERSION.RELEASE.
        DeviceMetaProvider(KeystoreSessionCrypto(activityContext.authDataStore),
            (Build.MODEL ?: "Android"), ("Android ${Build.VERSION.RELEASE}"))
      }
      // Branches 5, 6, 7 and 27 each keep their data under a fixed name in the app's files dir.
      5 -> UserInfoCache(File(singletonCImpl.applicationContextModule.activityContext.filesDir,
          "user_info.json"))
      6 -> NodeRateCache(File(singletonCImpl.applicationContextModule.activityContext.filesDir,
          "node_rates.json"))
      7 -> SubscriptionConfigStore(File(singletonCImpl.applicationContextModule.activityContext.filesDir,
          "subscription"))
      // Needs the bus, log and settings store, so its first get also builds the settings store and
      // sets PanelEndpoints.settingsStore.
      8 -> RealNautilusClient(singletonCImpl.coreStateBusProvider.get() as CoreStateBus,
          singletonCImpl.appLogProvider.get() as AppLog,
          singletonCImpl.settingsStoreProvider.get() as DataStoreSettingsStore)
      9 -> CoreStateBus()
      10 -> AppLog()
      11 -> {
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        val overrides = singletonCImpl.envOverridesProvider.get() as MapEnvOverrides
        // The process's one settings store; PanelEndpoints reads the panel URL list override from it.
        DataStoreSettingsStore(activityContext.settingsDataStore, overrides).also { PanelEndpoints.settingsStore = it }
      }
      // Splits the source on ';', drops blank pieces and pieces without '=', and maps the text
      // before the first '=' to the rest. For example, "a=1;b;c=x=y" gives a to 1 and c to x=y. On
      // a repeated key the last entry wins, so "a=1;a=2" gives a to 2.
      12 -> MapEnvOverrides("".split(';').filter { !it.isBlank() && it.contains('=') }.associate() { entry ->
          entry.substringBefore('=') to entry.substringAfter('=') })
      13 -> {
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        val api = singletonCImpl.authedPanelApiProvider.get() as PanelApi
        val client = singletonCImpl.realtimeClientProvider.get() as RealtimeClient
        val log = singletonCImpl.appLogProvider.get() as AppLog
        // This snapshot cache is backed by the file "subscription" in the files dir, unlike branch
        // 0's cache, which is backed by a data store.
        val cache = SnapshotCache(File(activityContext.filesDir, "subscription"))
        // The watchdog reads the time through System.currentTimeMillis and reads the realtime
        // client's current pushConnected value each time it calls the lambda.
        DefaultAvailabilityWatchdog(api, cache, System::currentTimeMillis,
            { client.pushConnected.value }, log)
      }
      14 -> {
        val api = singletonCImpl.authedPanelApiProvider.get() as PanelApi
        // Uses the authed API together with a new defaultClient() of its own.
        RealtimeClient(api, defaultClient())
      }
      15 -> ProcessForegroundSource()
      16 -> {
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val api = singletonCImpl.authedPanelApiProvider.get() as PanelApi
        val cache = singletonCImpl.nodeRateCacheProvider.get() as NodeRateCache
        val source = singletonCImpl.foregroundSourceProvider.get() as ProcessForegroundSource
        // The cast to DefaultAuthRepository holds because branch 17 returns the repository built
        // in branch 2.
        val repository = singletonCImpl.authRepositoryProvider.get() as AuthRepository
        val log = singletonCImpl.appLogProvider.get() as AppLog
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // Server lists come from the authed API's getServers each time the repository invokes the
        // lambda.
        NodeSelectionRepository(client, scope, cache, source.foreground,
            (repository as DefaultAuthRepository).authState, log, { api.getServers() })
      }
      17 -> (singletonCImpl.authGraphProvider.get() as AuthGraph).repository
      18 -> {
        val watchdog = singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
        val repository = singletonCImpl.authRepositoryProvider.get() as AuthRepository
        val source = singletonCImpl.foregroundSourceProvider.get() as ProcessForegroundSource
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val authState = (repository as DefaultAuthRepository).authState
        val coreState = client.coreState
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // Runs the watchdog from auth state, foreground state and core state on a scope of its
        // own.
        WatchdogDriver(watchdog, authState, source, coreState, scope)
      }
      19 -> {
        val realtimeClient = singletonCImpl.realtimeClientProvider.get() as RealtimeClient
        val watchdog = singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
        val sync = singletonCImpl.subscriptionSyncProvider.get() as SubscriptionSync
        // Reads authState and clearLocalSession from the graph's repository, the same one branch
        // 17 hands out.
        val graph = singletonCImpl.authGraphProvider.get() as AuthGraph
        val deviceMeta = singletonCImpl.deviceMetaProvider.get() as DeviceMetaProvider
        val source = singletonCImpl.foregroundSourceProvider.get() as ProcessForegroundSource
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val signal = singletonCImpl.userInfoRefreshSignalProvider.get() as UserInfoRefreshSignal
        val log = singletonCImpl.appLogProvider.get() as AppLog
        val authState = graph.repository.authState
        val coreState = client.coreState
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // tryEmit hands one Unit to the signal's events without suspending.
        val onRefresh: suspend () -> Unit = { signal._events.tryEmit(Unit) }
        // Reads the device UUID from the cached DeviceMetaProvider on each call; the result may be
        // null.
        val onDeviceMeta: suspend () -> String? = { deviceMeta.get().deviceUuid }
        // A session revoked for this device ends it locally; the VPN service stops its tunnel
        // once the user is no longer signed in.
        val onUserInfo: suspend () -> Unit = { graph.repository.clearLocalSession() }
        RealtimeDriver(realtimeClient, watchdog, sync, authState, source, coreState, scope, onRefresh,
            onDeviceMeta, onUserInfo, log)
      }
      20 -> UserInfoRefreshSignal()
      // All three inputs are singletons, so the coordinator shares them with every other holder.
      21 -> UpdateCheckCoordinator(singletonCImpl.realAppUpdateRepositoryProvider.get() as
          RealAppUpdateRepository, singletonCImpl.realAppUpdateDownloaderProvider.get() as
          RealAppUpdateDownloader, singletonCImpl.appLogProvider.get() as AppLog)
      22 -> RealAppUpdateRepository(singletonCImpl.applicationContextModule.activityContext,
          singletonCImpl.provideUpdateCheckHttpClientProvider.get() as OkHttpClient)
      // NO_PROXY makes update checks connect directly. callTimeout caps a whole call at 20 s,
      // while the connect and each read are capped at 8 s and 15 s.
      23 -> OkHttpClient.Builder()
          .proxy(Proxy.NO_PROXY)
          .callTimeout(20L, TimeUnit.SECONDS)
          .connectTimeout(8L, TimeUnit.SECONDS)
          .readTimeout(15L, TimeUnit.SECONDS)
          .build()
      24 -> RealAppUpdateDownloader(singletonCImpl.provideUpdateDownloadHttpClientProvider.get()
          as OkHttpClient)
      // There is no call timeout here, so a download may run as long as each read returns within
      // 30 s.
      25 -> OkHttpClient.Builder()
          .proxy(Proxy.NO_PROXY)
          .connectTimeout(8L, TimeUnit.SECONDS)
          .readTimeout(30L, TimeUnit.SECONDS)
          .build()
      // The linker shares the token store and the graph's refresher with the authed panel stack.
      26 -> PanelSsoLinker(singletonCImpl.provideCommConfigCacheProvider.get() as CommConfigCache,
          singletonCImpl.tokenStoreProvider.get() as DefaultTokenStore,
          singletonCImpl.tokenRefresherProvider.get() as TokenRefresher)
      27 -> CommConfigCache(File(singletonCImpl.applicationContextModule.activityContext.filesDir,
          "comm_config.json"))
      // Returns the same refresher that the auth graph's interceptors and authenticator use.
      28 -> (singletonCImpl.authGraphProvider.get() as AuthGraph).tokenRefresher
      // Passes null where branch 2 passes the token store, giving the panel API that BootViewModel
      // uses outside the authed stack.
      29 -> AndroidPanelApi(singletonCImpl.providePanelHttpClientProvider.get() as PanelHttpClient, null)
      // A panel client on a plain defaultClient() with no interceptors added, and null where
      // branch 2 passes the refresher.
      30 -> PanelHttpClient(defaultClient(), PanelBaseUrlProvider, null)
      31 -> {
        val activityContext = singletonCImpl.applicationContextModule.activityContext
        // The installer receives assets.open, which reads assets by name through the context, and
        // the files dir.
        RuleAssetInstaller(
            activityContext.assets::open,
            activityContext.filesDir)
      }
      32 -> {
        // lastStats starts as a default DashboardStats instead of being left unset.
        val cache = DashboardStatsCache()
        cache.lastStats = DashboardStats()
        cache
      }
      33 -> HomeDirProviderFilesSource(singletonCImpl.applicationContextModule.activityContext.filesDir)
      34 -> PackageManagerAppsSource(singletonCImpl.applicationContextModule.activityContext)
      35 -> PmAppIconLoader(singletonCImpl.applicationContextModule.activityContext)
      // Branches 33 to 36 wrap the context or its files dir and have no other dependency.
      36 -> DefaultNetworkMonitor(singletonCImpl.applicationContextModule.activityContext)
      else -> throw AssertionError(id)
    }
  }
}
