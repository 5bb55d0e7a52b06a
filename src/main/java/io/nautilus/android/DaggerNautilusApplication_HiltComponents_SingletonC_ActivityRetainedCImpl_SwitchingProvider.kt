/*
 * Creates a new RetainedLifecycleImpl on each get; the caller's DoubleCheck wrapper makes it one
 * per component.
 */
package io.nautilus.android

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.internal.Provider

class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl$SwitchingProvider` :
    Provider<Any> {
  override fun `get`(): Any = RetainedLifecycleImpl()
}
