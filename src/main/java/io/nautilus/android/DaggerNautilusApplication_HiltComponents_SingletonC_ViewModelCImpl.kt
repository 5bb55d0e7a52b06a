/*
 * Serves one view model request. Each instance holds that view model's SavedStateHandle and twenty
 * switching providers, one per view model class, each numbered to match the branch that builds it.
 * getHiltViewModelMap maps the class names to these providers for HiltViewModelFactory. The
 * providers are not memoized, so each get constructs a new view model, while the singletons it
 * receives come from the shared component.
 */
package io.nautilus.android

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap
import javax.inject.Provider

/**
 * The constructor parameters are not kept as fields; each provider stores the component references
 * it needs.
 */
class `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl`(
    singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`,
    @JvmField val savedStateHandle: SavedStateHandle
) : ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    GeneratedComponent {
  /**
   * Each provider stores singletonCImpl, this component and a branch number; the number, not the
   * field name, selects the view model built.
   */
  @JvmField val accountViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 0)

  @JvmField val authViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 1)

  @JvmField val bootViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 2)

  @JvmField val cfgAppViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 3)

  @JvmField val cfgOverrideViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 4)

  @JvmField val cfgVpnViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 5)

  @JvmField val connectionViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 6)

  @JvmField val connsViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 7)

  @JvmField val debugInfoViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 8)

  @JvmField val homeViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 9)

  @JvmField val logViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 10)

  @JvmField val nodesViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 11)

  @JvmField val providersViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 12)

  @JvmField val realtimeStatusViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 13)

  @JvmField val routingViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 14)

  @JvmField val subscriptionGateViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 15)

  @JvmField val subscriptionPlanViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 16)

  @JvmField val subscriptionSyncViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 17)

  @JvmField val toolsViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 18)

  @JvmField val updateViewModelProvider: `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl$SwitchingProvider`(singletonCImpl, this, 19)

  // The same twenty class names as ActivityCImpl's keys, each mapped to its provider.
  @Suppress("UNCHECKED_CAST")
  override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> {
    // As in ActivityCImpl, capacity 27 rounds up to 32 buckets, so the twenty providers stay below
    // the resize threshold of 24.
    val map = LinkedHashMap<String, Provider<*>>(27)
    map.put("io.nautilus.android.viewmodel.AccountViewModel", accountViewModelProvider)
    map.put("io.nautilus.android.viewmodel.AuthViewModel", authViewModelProvider)
    map.put("io.nautilus.android.viewmodel.BootViewModel", bootViewModelProvider)
    map.put("io.nautilus.android.viewmodel.CfgAppViewModel", cfgAppViewModelProvider)
    map.put("io.nautilus.android.viewmodel.CfgOverrideViewModel", cfgOverrideViewModelProvider)
    map.put("io.nautilus.android.viewmodel.CfgVpnViewModel", cfgVpnViewModelProvider)
    map.put("io.nautilus.android.viewmodel.ConnectionViewModel", connectionViewModelProvider)
    map.put("io.nautilus.android.viewmodel.ConnsViewModel", connsViewModelProvider)
    map.put("io.nautilus.android.viewmodel.DebugInfoViewModel", debugInfoViewModelProvider)
    map.put("io.nautilus.android.viewmodel.HomeViewModel", homeViewModelProvider)
    map.put("io.nautilus.android.viewmodel.LogViewModel", logViewModelProvider)
    map.put("io.nautilus.android.viewmodel.NodesViewModel", nodesViewModelProvider)
    map.put("io.nautilus.android.viewmodel.ProvidersViewModel", providersViewModelProvider)
    map.put("io.nautilus.android.viewmodel.RealtimeStatusViewModel", realtimeStatusViewModelProvider)
    map.put("io.nautilus.android.viewmodel.RoutingViewModel", routingViewModelProvider)
    map.put("io.nautilus.android.viewmodel.SubscriptionGateViewModel", subscriptionGateViewModelProvider)
    map.put("io.nautilus.android.viewmodel.SubscriptionPlanViewModel", subscriptionPlanViewModelProvider)
    map.put("io.nautilus.android.viewmodel.SubscriptionSyncViewModel", subscriptionSyncViewModelProvider)
    map.put("io.nautilus.android.viewmodel.ToolsViewModel", toolsViewModelProvider)
    map.put("io.nautilus.android.viewmodel.UpdateViewModel", updateViewModelProvider)
    // LazyClassKeyMap.of keeps the String keys and finds an entry by its class's name, so each
    // name must match its class exactly; the cast only retypes the values.
    return LazyClassKeyMap.of(map) as Map<Class<*>, Provider<ViewModel>>
  }

  // No view model takes assisted arguments.
  override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}
