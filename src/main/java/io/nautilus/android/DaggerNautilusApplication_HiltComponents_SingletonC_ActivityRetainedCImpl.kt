/*
 * Holds the component that survives activity recreation: it keeps one ActivityRetainedLifecycle
 * for its lifetime and hands out activity component builders bound to itself and the singleton
 * component. The lifecycle object is built on the first getActivityRetainedLifecycle call, and
 * that same object is returned on every later call.
 */
package io.nautilus.android

import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider

class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
  /**
   * Self-reference handed to each activity builder, so activities created from this component
   * share its retained state.
   */
  @JvmField val activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl` = this

  /**
   * DoubleCheck caches the first object its switching provider returns, turning a new-per-call
   * lifecycle into one per retained component.
   */
  @JvmField val provideActivityRetainedLifecycleProvider: Provider<Any> =
      DoubleCheck.provider<Any>(`DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl$SwitchingProvider`())

  override fun activityComponentBuilder(): `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCBuilder` =
      `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCBuilder`(singletonCImpl, activityRetainedCImpl)

  override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle =
      provideActivityRetainedLifecycleProvider.get() as ActivityRetainedLifecycle
}
