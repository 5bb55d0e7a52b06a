/*
 * Supplies the activity-level entry points through which Hilt builds view models: it lists the
 * twenty view model class names an activity may request and hands out builders for per-view-model
 * components. getHiltInternalFactoryFactory pairs the key set from getViewModelKeys with a new
 * builder from getViewModelComponentBuilder. Both draw on the singleton and activity-retained
 * components passed in at construction. The names listed here must match the ones ViewModelCImpl
 * maps to providers, because a view model is only served when both sides know its name.
 */
package io.nautilus.android

import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap
import java.util.Collections

class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    @JvmField val activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`,
  ) : ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {

  // Class names of every Hilt view model, resolved to classes lazily.
  override fun getViewModelKeys(): Map<Class<*>, Boolean> {
    // HashMap rounds the capacity of 27 up to 32 buckets, whose resize threshold at load factor
    // 0.75 is 24, so the twenty entries go in without a rehash.
    val map = LinkedHashMap<String, Boolean>(27)
    // Every entry maps to true, so only which names are present carries meaning here.
    val value = true
    map.put("io.nautilus.android.viewmodel.AccountViewModel", value)
    map.put("io.nautilus.android.viewmodel.AuthViewModel", value)
    map.put("io.nautilus.android.viewmodel.BootViewModel", value)
    map.put("io.nautilus.android.viewmodel.CfgAppViewModel", value)
    map.put("io.nautilus.android.viewmodel.CfgOverrideViewModel", value)
    map.put("io.nautilus.android.viewmodel.CfgVpnViewModel", value)
    map.put("io.nautilus.android.viewmodel.ConnectionViewModel", value)
    map.put("io.nautilus.android.viewmodel.ConnsViewModel", value)
    map.put("io.nautilus.android.viewmodel.DebugInfoViewModel", value)
    map.put("io.nautilus.android.viewmodel.HomeViewModel", value)
    map.put("io.nautilus.android.viewmodel.LogViewModel", value)
    map.put("io.nautilus.android.viewmodel.NodesViewModel", value)
    map.put("io.nautilus.android.viewmodel.ProvidersViewModel", value)
    map.put("io.nautilus.android.viewmodel.RealtimeStatusViewModel", value)
    map.put("io.nautilus.android.viewmodel.RoutingViewModel", value)
    map.put("io.nautilus.android.viewmodel.SubscriptionGateViewModel", value)
    map.put("io.nautilus.android.viewmodel.SubscriptionPlanViewModel", value)
    map.put("io.nautilus.android.viewmodel.SubscriptionSyncViewModel", value)
    map.put("io.nautilus.android.viewmodel.ToolsViewModel", value)
    map.put("io.nautilus.android.viewmodel.UpdateViewModel", value)
    // The map is wrapped read-only before LazyClassKeyMap.of takes it, so callers of the result
    // cannot add or drop view model keys.
    val keys: Map<String, Boolean> =
        if (map.isEmpty()) Collections.emptyMap() else Collections.unmodifiableMap(map)
    return LazyClassKeyMap.of(keys)
  }

  /**
   * Both arguments are built anew on each call, so neither the key map nor the builder is shared
   * between calls.
   */
  override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
      DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder())

  /**
   * Each builder carries this activity's singleton and retained components, so every view model
   * component it builds draws on the same singletons.
   */
  override fun getViewModelComponentBuilder(): `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCBuilder` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCBuilder`(singletonCImpl, activityRetainedCImpl)
}
