/*
 * Collects subscription invalidations and turns each one into a ConfirmSpec stored in the shared
 * confirm state, which drives the dialog. The wording comes from invalidationCopy, fed with the
 * invalidation reason and the gate watchdog's latest snapshot data. The spec's action switches the
 * page and tab states so the subscription status view is shown.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import io.nautilus.android.client.panel.subscription.Invalidation
import io.nautilus.android.client.panel.subscription.invalidationCopy
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import kotlinx.coroutines.flow.FlowCollector
import org.xflash.android.R

// Shows a confirm dialog whenever the subscription gate invalidates access.
internal class InvalidationCollector(
    private val gateViewModel: SubscriptionGateViewModel,
    private val context: Context,
    private val pageState: MutableState<NautilusPage>,
    private val tabState: MutableState<NautilusTab>,
    private val confirmState: MutableState<ConfirmSpec?>,
) : FlowCollector<Invalidation> {
    override suspend fun emit(invalidation: Invalidation) {
        // The watchdog snapshot is read at emit time, so each invalidation is described with the
        // current gate data.
        var copy = invalidationCopy(
            reason = invalidation.reason,
            gateJson = gateViewModel.watchdog.snapshot.value.data,
        )
        confirmState.value = ConfirmSpec(
            context.getString(copy.titleRes),
            context.getString(copy.messageRes, *copy.messageArgs.toTypedArray()) +
                if (invalidation.hadActiveConnection) {
                    "\n\n" + context.getString(R.string.shell_invalidation_connections_disconnected)
                } else {
                    ""
                },
            context.getString(copy.ctaRes),
            context.getString(R.string.shell_got_it),
            {
                // Page and tab are set together so the user lands on the subscription Status tab.
                pageState.value = Subscription
                tabState.value = Status
            },
            false,
        )
    }
}
