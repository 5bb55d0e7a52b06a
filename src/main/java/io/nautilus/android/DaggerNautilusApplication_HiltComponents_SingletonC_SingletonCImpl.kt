/*
 * Builds the application-wide object graph: one memoized provider per singleton, each backed by a
 * switching provider whose number selects the branch that constructs it. Fields are assigned in
 * text order, but construction only wraps providers and calls no get. A branch can therefore reach
 * any provider through this component once it is first asked for. The cycle between subscription
 * sync and the auth graph is closed with a DelegateFactory whose target is set in the init block.
 * The component also injects the application and the boot receiver, and hands out builders for
 * activity-retained and service components.
 */
package io.nautilus.android

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DelegateFactory
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import io.nautilus.android.service.boot.BootReceiver_GeneratedInjector
import io.nautilus.android.client.panel.realtime.RealtimeDriver
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.service.boot.BootReceiver
import io.nautilus.android.ui.main.GoogleSignInLauncher
import io.nautilus.android.update.UpdateCheckCoordinator

/**
 * applicationContextModule supplies the activityContext that switching branches read for the files
 * dir, assets and data stores.
 */
class `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`(
    @JvmField val applicationContextModule: GoogleSignInLauncher
) : HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    GeneratedComponent,
    NautilusApplication_GeneratedInjector,
    BootReceiver_GeneratedInjector {
  /**
   * Self-reference passed to the child builders, which keep it in order to reach the singleton
   * providers.
   */
  @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl` =
      this

  /**
   * The number given to each SwitchingProvider is the branch it builds, not the field's position;
   * 3 builds the DefaultTokenStore and 4 the DeviceMetaProvider.
   */
  @JvmField val tokenStoreProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 3))
  @JvmField val deviceMetaProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 4))
  // Set up below, once its dependencies exist, to break the cycle through the auth graph.
  @JvmField val subscriptionSyncProvider: DelegateFactory<Any> = DelegateFactory()
  @JvmField val provideUserInfoCacheProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 5))
  @JvmField val nodeRateCacheProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 6))
  /**
   * authedPanelApiProvider (1), authRepositoryProvider (17) and tokenRefresherProvider (28) each
   * read one member of the AuthGraph cached here, so all three come from a single branch-2 call.
   */
  @JvmField val authGraphProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 2))
  @JvmField val authedPanelApiProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 1))
  @JvmField val subscriptionConfigStoreProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 7))
  @JvmField val coreStateBusProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 9))
  @JvmField val appLogProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 10))
  /**
   * envOverridesProvider (12) feeds settingsStoreProvider (11), whose first get also publishes the
   * new store to PanelEndpoints.
   */
  @JvmField val envOverridesProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 12))
  @JvmField val settingsStoreProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 11))
  @JvmField val realNautilusClientProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 8))
  @JvmField val realtimeClientProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 14))
  /**
   * Branch 13 builds the watchdog from the authed panel API and the realtime client, so its first
   * get also builds the auth graph and the realtime client.
   */
  @JvmField val availabilityWatchdogProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 13))
  @JvmField val foregroundSourceProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 15))
  @JvmField val authRepositoryProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 17))
  /**
   * Branch 16 reads the auth repository's state, and branch 0 needs this repository, so the first
   * sync lookup builds node selection after the auth graph.
   */
  @JvmField val nodeSelectionRepositoryProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 16))

  /**
   * Runs after the fields above are assigned and before those below; that suffices because
   * setDelegate only stores the provider and nothing here calls get.
   */
  init {
    val subscriptionSyncProvider = this.subscriptionSyncProvider
    // Branch 0 builds DefaultSubscriptionSync; until setDelegate runs, a get on the
    // DelegateFactory has no target and throws IllegalStateException.
    val provider: Provider<Any> = DoubleCheck.provider<Any>(
        `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 0))
    // The delegate may be set only once; setDelegate treats a second assignment as a wiring error.
    DelegateFactory.setDelegate(subscriptionSyncProvider, provider)
  }

  @JvmField val watchdogDriverProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 18))
  @JvmField val userInfoRefreshSignalProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 20))
  @JvmField val realtimeDriverProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 19))
  /**
   * Update checks and update downloads use separate OkHttp clients, built by branches 23 and 25
   * with different timeouts.
   */
  @JvmField val provideUpdateCheckHttpClientProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 23))
  @JvmField val realAppUpdateRepositoryProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 22))
  @JvmField val provideUpdateDownloadHttpClientProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 25))
  @JvmField val realAppUpdateDownloaderProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 24))
  @JvmField val updateCheckCoordinatorProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 21))
  @JvmField val provideCommConfigCacheProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 27))
  @JvmField val tokenRefresherProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 28))
  /**
   * panelSsoLinkerProvider (26) reads the comm config cache (27) and the token refresher (28)
   * declared just above it.
   */
  @JvmField val panelSsoLinkerProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 26))
  /**
   * providePanelApiProvider (29) wraps this client (30), which carries neither the token store nor
   * the refresher that the authed API gets.
   */
  @JvmField val providePanelHttpClientProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 30))
  @JvmField val providePanelApiProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 29))
  @JvmField val provideRuleAssetInstallerProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 31))
  @JvmField val dashboardStatsCacheProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 32))
  @JvmField val providerFilesSourceProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 33))
  @JvmField val installedAppsSourceProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 34))
  @JvmField val appIconSourceProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 35))
  @JvmField val provideDefaultNetworkMonitorProvider: Provider<Any> = DoubleCheck.provider<Any>(
      `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl$SwitchingProvider`(this, 36))

  /**
   * Each call makes a new builder, and the retained component it produces keeps this singleton
   * component.
   */
  override fun retainedComponentBuilder(): `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCBuilder` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCBuilder`(singletonCImpl)

  override fun serviceComponentBuilder(): `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCBuilder` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCBuilder`(singletonCImpl)

  /**
   * Each get builds its object with everything that object depends on, so this call constructs
   * most of the graph. The watchdog driver alone pulls in the watchdog, the auth graph, the
   * realtime client and the Nautilus client. Through that client it also builds the settings store
   * that PanelEndpoints reads.
   */
  override fun injectNautilusApplication(application: NautilusApplication) {
    application.watchdogDriver = watchdogDriverProvider.get() as WatchdogDriver
    // The DelegateFactory forwards to branch 0, whose DefaultSubscriptionSync also pulls in node
    // selection and a snapshot cache.
    application.subscriptionSync = subscriptionSyncProvider.get() as SubscriptionSync
    // RealtimeDriver (19) reuses the cached sync and watchdog fetched just above and adds the user
    // info refresh signal.
    application.realtimeDriver = realtimeDriverProvider.get() as RealtimeDriver
    // Building the coordinator creates both update OkHttp clients, the update repository and the
    // downloader.
    application.updateCheckCoordinator = updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator
  }

  /**
   * The boot receiver gets only the settings store; if this is its first get, the env overrides
   * are built and PanelEndpoints.settingsStore is set as well.
   */
  override fun injectBootReceiver(receiver: BootReceiver) {
    receiver.settings = settingsStoreProvider.get() as DataStoreSettingsStore
  }
}
