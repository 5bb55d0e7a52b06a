/*
 * Turns each traffic value into a notification model and forwards it downstream, paired with the
 * locale tag, one emission per value. Only the traffic and the connect start time vary between
 * emissions; the rest is fixed at construction.
 */
package io.nautilus.android.service

import io.nautilus.android.client.Traffic
import io.nautilus.android.service.notification.NotificationSettings
import io.nautilus.android.service.notification.NotifyState

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

import io.nautilus.android.service.notification.resolveNotifModel

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceEnsureNotifyCollectorMap1Collector2(
    private val downstream: FlowCollector<Any?>,
    private val localeTag: String,
    private val state: NotifyState,
    private val settings: NotificationSettings,
    private val screenOn: Boolean,
    private val service: NautilusVpnService,
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    val traffic = value as Traffic?
    val connectStartWallMs=service.connectStartWallMs;
    val model = resolveNotifModel(state, traffic, settings, screenOn, connectStartWallMs)
    downstream.emit(Pair(localeTag, model))
  }
}
