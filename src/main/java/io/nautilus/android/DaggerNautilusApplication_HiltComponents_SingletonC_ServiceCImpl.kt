/*
 * Injects NautilusVpnService's fields from singleton-scoped providers, so the service shares the
 * client, bus, stores, auth repository, watchdog, log, network monitor and foreground source with
 * the rest of the app. The component takes only the singleton component and keeps no state of its
 * own.
 */
package io.nautilus.android

import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.internal.GeneratedComponent
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.service.NautilusVpnService
import io.nautilus.android.service.net.DefaultNetworkMonitor
import io.nautilus.android.service.NautilusVpnService_GeneratedInjector

class `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCImpl`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : ServiceComponent,
    GeneratedComponent,
    NautilusVpnService_GeneratedInjector {
  /**
   * Each get builds its object and that object's dependencies on first use and returns the cached
   * instance afterwards. Each cast to a concrete type throws ClassCastException if a provider
   * yields another type. Fields are set in the order listed, so a get that throws leaves every
   * later field unset.
   */
  override fun injectNautilusVpnService(nautilusVpnService: NautilusVpnService) {
    nautilusVpnService.client = singletonCImpl.realNautilusClientProvider.get() as RealNautilusClient
    nautilusVpnService.bus = singletonCImpl.coreStateBusProvider.get() as CoreStateBus
    nautilusVpnService.ruleAssets = singletonCImpl.provideRuleAssetInstallerProvider.get() as RuleAssetInstaller
    nautilusVpnService.subscriptionSync = singletonCImpl.subscriptionSyncProvider.get() as SubscriptionSync
    nautilusVpnService.configStore = singletonCImpl.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    nautilusVpnService.authRepository = singletonCImpl.authRepositoryProvider.get() as AuthRepository
    nautilusVpnService.watchdog = singletonCImpl.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    nautilusVpnService.settingsStore = singletonCImpl.settingsStoreProvider.get() as DataStoreSettingsStore
    nautilusVpnService.appLog = singletonCImpl.appLogProvider.get() as AppLog
    nautilusVpnService.monitor = singletonCImpl.provideDefaultNetworkMonitorProvider.get() as DefaultNetworkMonitor
    nautilusVpnService.foregroundSource = singletonCImpl.foregroundSourceProvider.get() as ProcessForegroundSource
  }
}
