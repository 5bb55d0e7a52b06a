/*
 * Turns panel API failures into user-facing text and rebuilds device-verification state; withError
 * also clears busy, so showing an error always ends the busy state.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.presentation

/** Prefers a non-blank server-provided message over the generic fault text. */
internal fun PanelApiException.toAccountMessage(): UiText {
    val userMessage = (this as? PanelApiException.Server)?.userMessage
    // Only Server exceptions carry userMessage; a null or blank one such as "  " falls back to the
    // generic fault text.
    if (userMessage != null && !userMessage.isBlank()) {
        return UiText.Raw(userMessage)
    }
    return toFault().presentation().message
}

internal fun DeviceVerifyState.withBusy(busy: Boolean): DeviceVerifyState = when (this) {
    is DeviceVerifyState.Password -> copy(busy = busy)
    is DeviceVerifyState.EmailCode -> copy(busy = busy)
}

internal fun DeviceVerifyState.withError(error: UiText): DeviceVerifyState = when (this) {
    is DeviceVerifyState.Password -> copy(error = error, busy = false)
    is DeviceVerifyState.EmailCode -> copy(error = error, busy = false)
}
