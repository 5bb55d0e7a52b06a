package io.nautilus.android.viewmodel

import io.nautilus.android.ui.components.UiText
import org.xflash.android.R

/**
 * Coroutine body that updates one rule provider: split from AccountViewModelRetryDevicesLambda.kt
 * (its "else" kind), whose device and Apple-poll kinds are in the build.
 */
internal class ProvidersViewModelUpdateProviderLambda(
    private val providersModel: io.nautilus.android.viewmodel.ProvidersViewModel? = null,
    private val key: String = "",
    private val startedAt: Long = 0L,
) {
    suspend fun run() {
        when {
            else -> {
                val model = providersModel!!
                val booleanValue = model.client.updateRuleProvider(key)
                // The result is dropped if access changed since launch or the subscription became
                // unavailable. The updating flag is then left as it is.
                if (startedAt == model.accessGeneration && model.subscriptionUnavailableReason == null) {
                    model.setProviderUpdating(key, false)
                    if (booleanValue) {
                        model._events.tryEmit(UiText.Res(R.string.providers_ruleset_updated_fmt, listOf(key)))
                        model.refresh()
                    } else {
                        model._events.tryEmit(UiText.Res(R.string.providers_ruleset_update_failed_fmt, listOf(key)))
                    }
                }
            }
        }
    }
}
