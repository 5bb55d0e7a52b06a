/*
 * Returns one value per classId. Ids 0 and 2 to 6 give a newly built notification controller,
 * locale-tag state flow, UID resolver, platform callbacks, tunnel bring-up helper or start-config
 * resolver, and id 1 gives the service's current tunEstablished value. Any other id launches a
 * coroutine in the service scope and returns Unit.
 */
package io.nautilus.android.service

import io.nautilus.android.client.panel.subscription.StartConfigResolver
import io.nautilus.android.di.AuthModuleAuthGraph1
import io.nautilus.android.service.notification.NotificationController
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.ui.main.ToolsScreenKtToolsScreen61

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceLambda4(
    private val service: NautilusVpnService,
    private val classId: Int,
) : Function0<Any> {
  // classId selects which of the service's lazy initializers or callbacks this instance runs.
  override fun invoke(): Any =
when(classId)
    {
            0 -> NotificationController(service)
    1 -> service.tunEstablished
    // The flow starts with the locale tags of the configuration at call time.
    2 -> MutableStateFlow(service.resources.configuration.locales.toLanguageTags())
    3 -> UidPackageResolver(`AbstractMap$$ExternalSyntheticLambda0`(18, service))
    // The nested instance with id 1 reads tunEstablished each time it is invoked.
    4 -> ServicePlatformCallbacks(service, service.resolver, NautilusVpnServiceLambda4(service, 1))
    5 -> TunnelBringUp(service.client, service.bus, AuthModuleAuthGraph1(service, null, 10))
    6 -> StartConfigResolver(service.configStore, service.subscriptionSync, service.watchdog)
        else ->{
            @Suppress("UNCHECKED_CAST")
            service.scope.launch(start=CoroutineStart . ATOMIC,block=ToolsScreenKtToolsScreen61(service, true, null, 3) as suspend CoroutineScope.() -> Unit)
            Unit
        }
    }
}
