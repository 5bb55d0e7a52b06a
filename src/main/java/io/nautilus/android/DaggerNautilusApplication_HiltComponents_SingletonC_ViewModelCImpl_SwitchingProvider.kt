/*
 * Builds one view model per get, chosen by branch number, reading singleton dependencies from the
 * application component and the SavedStateHandle from the view model component. Nothing here
 * caches, so two gets on the same provider yield two view models that share the same singletons.
 * Numbers outside 0 to 19 throw an AssertionError.
 */
package io.nautilus.android

import dagger.internal.Preconditions.checkNotNullFromProvides
import dagger.internal.Provider
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import io.nautilus.android.client.panel.realtime.RealtimeClient
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.data.HomeDirProviderFilesSource
import io.nautilus.android.data.PackageManagerAppsSource
import io.nautilus.android.data.PmAppIconLoader
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.BootViewModel
import io.nautilus.android.viewmodel.CfgAppViewModel
import io.nautilus.android.viewmodel.CfgOverrideViewModel
import io.nautilus.android.viewmodel.CfgVpnViewModel
import io.nautilus.android.viewmodel.ConnectionViewModel
import io.nautilus.android.viewmodel.ConnsViewModel
import io.nautilus.android.viewmodel.DashboardStatsCache
import io.nautilus.android.viewmodel.DebugInfoViewModel
import io.nautilus.android.viewmodel.HomeViewModel
import io.nautilus.android.viewmodel.LogViewModel
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.PanelSsoLinker
import io.nautilus.android.viewmodel.ProvidersViewModel
import io.nautilus.android.viewmodel.RealtimeStatusViewModel
import io.nautilus.android.viewmodel.RoutingViewModel
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import io.nautilus.android.viewmodel.SubscriptionPlanViewModel
import io.nautilus.android.viewmodel.SubscriptionSyncViewModel
import io.nautilus.android.viewmodel.ToolsViewModel
import io.nautilus.android.viewmodel.UpdateViewModel
import io.nautilus.android.viewmodel.UserInfoRefreshSignal
import kotlinx.coroutines.Dispatchers

class `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    @JvmField val viewModelCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl`,
    @JvmField val id: Int,
  ) : Provider<Any> {
  override fun `get`(): Any = id.let { index ->
    when (index) {
      // Takes the authed panel API and the same UserInfoRefreshSignal that the realtime driver
      // emits on.
      0 -> AccountViewModel(singletonCImpl.authRepositoryProvider.get() as
          AuthRepository, singletonCImpl.authedPanelApiProvider.get() as
          PanelApi, singletonCImpl.panelSsoLinkerProvider.get() as PanelSsoLinker,
          singletonCImpl.userInfoRefreshSignalProvider.get() as
          UserInfoRefreshSignal, singletonCImpl.provideUserInfoCacheProvider.get() as
          UserInfoCache)
      // The only branch that reads savedStateHandle, giving this view model its own saved state.
      1 -> AuthViewModel(singletonCImpl.authRepositoryProvider.get() as
          AuthRepository, viewModelCImpl.savedStateHandle)
      // Uses providePanelApiProvider, the panel API without the token store, unlike branch 0's
      // authed API; its first get also builds the rule asset installer and the comm config cache.
      2 -> BootViewModel(singletonCImpl.providePanelApiProvider.get() as PanelApi,
          singletonCImpl.provideRuleAssetInstallerProvider.get() as RuleAssetInstaller,
          singletonCImpl.provideCommConfigCacheProvider.get() as CommConfigCache,
          singletonCImpl.authRepositoryProvider.get() as AuthRepository)
      // Branches 3, 4 and 5 share the single DataStoreSettingsStore.
      3 -> CfgAppViewModel(singletonCImpl.settingsStoreProvider.get() as
          DataStoreSettingsStore)
      4 -> CfgOverrideViewModel(singletonCImpl.settingsStoreProvider.get() as
          DataStoreSettingsStore)
      5 -> CfgVpnViewModel(singletonCImpl.settingsStoreProvider.get() as
          DataStoreSettingsStore)
      // ConnectionViewModel, ConnsViewModel and ToolsViewModel each wrap only the shared
      // RealNautilusClient.
      6 -> ConnectionViewModel(singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient)
      7 -> ConnsViewModel(singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient)
      // Receives activityContext directly, alongside the client and the config store.
      8 -> DebugInfoViewModel(singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient, singletonCImpl.subscriptionConfigStoreProvider.get()
          as SubscriptionConfigStore, singletonCImpl.applicationContextModule.activityContext)
      // If nothing has built node selection yet, this get also builds the auth graph.
      9 -> HomeViewModel(singletonCImpl.nodeSelectionRepositoryProvider.get() as
          NodeSelectionRepository, singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient, singletonCImpl.dashboardStatsCacheProvider.get()
          as DashboardStatsCache)
      10 -> {
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val log = singletonCImpl.appLogProvider.get() as AppLog
        val ioDispatcher = Dispatchers.IO
        // checkNotNullFromProvides throws NullPointerException if the dispatcher is null, before
        // the view model receives it.
        checkNotNullFromProvides(ioDispatcher)
        LogViewModel(client, log, ioDispatcher)
      }
      11 -> {
        val client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
        val store = singletonCImpl.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
        // Through the DelegateFactory, the first get builds DefaultSubscriptionSync with all its
        // dependencies.
        val sync = singletonCImpl.subscriptionSyncProvider.get() as SubscriptionSync
        val watchdog = singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
        val repository = singletonCImpl.nodeSelectionRepositoryProvider.get() as NodeSelectionRepository
        val ioDispatcher = Dispatchers.IO
        checkNotNullFromProvides(ioDispatcher)
        NodesViewModel(client, store, sync, watchdog, repository, ioDispatcher)
      }
      // The files source wraps the app's files dir; the client and the watchdog are shared
      // singletons.
      12 -> ProvidersViewModel(singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient, singletonCImpl.providerFilesSourceProvider.get() as
          HomeDirProviderFilesSource,
          singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog)
      13 -> RealtimeStatusViewModel(singletonCImpl.realtimeClientProvider.get() as
          RealtimeClient)
      // Routing needs installed apps, settings and icons, each a singleton built from the context.
      14 -> RoutingViewModel(singletonCImpl.installedAppsSourceProvider.get() as
          PackageManagerAppsSource, singletonCImpl.settingsStoreProvider.get() as
          DataStoreSettingsStore, singletonCImpl.appIconSourceProvider.get() as
          PmAppIconLoader)
      // Branches 15, 16 and 17 share the one watchdog and sync that the application and the VPN
      // service also hold.
      15 -> SubscriptionGateViewModel(singletonCImpl.availabilityWatchdogProvider.get() as
          DefaultAvailabilityWatchdog)
      16 -> SubscriptionPlanViewModel(singletonCImpl.availabilityWatchdogProvider.get() as
          DefaultAvailabilityWatchdog, singletonCImpl.panelSsoLinkerProvider.get() as
          PanelSsoLinker, singletonCImpl.subscriptionConfigStoreProvider.get()
          as SubscriptionConfigStore, singletonCImpl.subscriptionSyncProvider.get()
          as SubscriptionSync)
      17 -> SubscriptionSyncViewModel(singletonCImpl.subscriptionSyncProvider.get()
          as SubscriptionSync)
      18 -> ToolsViewModel(singletonCImpl.realNautilusClientProvider.get() as
          RealNautilusClient)
      // UpdateViewModel shares the coordinator that the application received at injection.
      19 -> UpdateViewModel(singletonCImpl.updateCheckCoordinatorProvider.get() as
          UpdateCheckCoordinator, singletonCImpl.applicationContextModule.activityContext)
      else -> throw AssertionError(id)
    }
  }
}
