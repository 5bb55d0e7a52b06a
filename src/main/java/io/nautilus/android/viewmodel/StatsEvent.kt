/*
 * Defines the statistics updates as a sealed set of four kinds: a traffic tick, a changed traffic
 * total, a new list of connections and a changed core state, each carrying its value.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.ConnectionInfo
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.Traffic
import io.nautilus.android.client.TrafficTotal

sealed interface StatsEvent {
    data class TrafficTick(val traffic: Traffic) : StatsEvent
    data class TotalTrafficChanged(val total: TrafficTotal) : StatsEvent
    data class ConnectionsChanged(val list: List<ConnectionInfo>) : StatsEvent
    data class CoreStateChanged(val state: CoreState) : StatsEvent
}
