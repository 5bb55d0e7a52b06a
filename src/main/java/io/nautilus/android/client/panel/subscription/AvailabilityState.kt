package io.nautilus.android.client.panel.subscription

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The watchdog's snapshot, and the step that records a poll's answer into it and tells how access
 * changed, so that a loss of access can be reported once.
 */
internal class AvailabilityState(private val clock: () -> Long) {
    val mutableSnapshot = MutableStateFlow(AvailabilitySnapshot(null, null, null))
    val snapshot: StateFlow<AvailabilitySnapshot> = mutableSnapshot.asStateFlow()

    /**
     * The first answer is an [Transition.InitialLoad]; after it, only a move between available and
     * unavailable counts, so a second reason for an access already lost is no new loss.
     */
    fun recordData(data: SubscribeData): Transition {
        val before = mutableSnapshot.value
        mutableSnapshot.value = AvailabilitySnapshot(data, clock(), null)
        val now = mutableSnapshot.value.subscriptionAccess()
        return when {
            before.data == null -> Transition.InitialLoad.INSTANCE
            before.subscriptionAccess() is SubscriptionAccess.ConfirmedUnavailable ->
                if (now is SubscriptionAccess.Available) Transition.BecameAvailable.INSTANCE else Transition.NoChange.INSTANCE
            now is SubscriptionAccess.ConfirmedUnavailable -> Transition.BecameUnavailable(now.reason)
            else -> Transition.NoChange.INSTANCE
        }
    }
}
