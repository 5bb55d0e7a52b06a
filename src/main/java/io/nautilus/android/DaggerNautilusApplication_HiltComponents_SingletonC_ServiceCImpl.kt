package io.nautilus.android

import dagger.hilt.internal.GeneratedComponent
import io.nautilus.android.service.NautilusVpnService_GeneratedInjector

/**
 * Service component with no bindings of its own. Injection reads only from singletonCImpl.
 */
class `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCImpl`(
    @JvmField val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : GeneratedComponent,
    NautilusVpnService_GeneratedInjector
