package io.nautilus.android

import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider

/**
 * Activity-retained component, which outlives configuration changes of an activity. It holds the
 * retained lifecycle and the link to the singleton component.
 */
class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
  @JvmField val activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl` = this

  /**
   * DoubleCheck memoizes, so every caller within this retained component shares one
   * RetainedLifecycleImpl.
   */
  @JvmField val provideActivityRetainedLifecycleProvider: Provider<Any> =
      DoubleCheck.provider(`DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl$SwitchingProvider`())
}
