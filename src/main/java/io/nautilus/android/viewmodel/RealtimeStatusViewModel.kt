package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import io.nautilus.android.client.panel.realtime.RealtimeClient
import kotlinx.coroutines.flow.StateFlow

/** The push channel's state for the Home screen's push pill, shown in dev mode only. */
class RealtimeStatusViewModel(client: RealtimeClient) : ViewModel() {
    /** True while the channel is subscribed; false while it is down or reconnecting. */
    val pushConnected: StateFlow<Boolean> = client.pushConnected
}
