/*
 * Does no work until collect is called. It then collects the upstream traffic flow through a
 * NautilusVpnServiceEnsureNotifyCollectorMap1Collector2 built from the fixed locale tag, state,
 * settings, screen flag and service, so each upstream value reaches the real collector as one
 * pair.
 */
package io.nautilus.android.service

import io.nautilus.android.service.notification.NotificationSettings
import io.nautilus.android.service.notification.NotifyState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceEnsureNotifyCollectorMap1(
    private val upstream: Flow<Any?>,
    private val localeTag: String,
    private val state: NotifyState,
    private val settings: NotificationSettings,
    private val screenOn: Boolean,
    private val service: NautilusVpnService,
) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) {
    upstream.collect(NautilusVpnServiceEnsureNotifyCollectorMap1Collector2(collector,localeTag,state,settings,screenOn,service))
  }
}
