package io.nautilus.android.ui.components

import io.nautilus.android.client.fault.AppFault
import org.xflash.android.R

/** How a failure reads on screen: a short title, the message under it and the button that helps. */
data class FaultPresentation(val title: UiText, val message: UiText, val action: FaultAction = FaultAction.Retry)

/** The title and message shown for this fault, on error screens and in snackbars. */
fun AppFault.presentation(): FaultPresentation = when (this) {
    AppFault.Network -> FaultPresentation(UiText.Res(R.string.fault_network_title), UiText.Res(R.string.fault_network_message))
    AppFault.ServiceUnavailable -> FaultPresentation(UiText.Res(R.string.fault_service_title), UiText.Res(R.string.fault_service_message))
    AppFault.SessionExpired -> FaultPresentation(UiText.Res(R.string.fault_session_title), UiText.Res(R.string.fault_session_message), FaultAction.SignIn)
    AppFault.SubscriptionUnavailable -> FaultPresentation(UiText.Res(R.string.fault_subscription_title), UiText.Res(R.string.fault_subscription_message), FaultAction.ViewSubscription)
    AppFault.TooManyRequests -> FaultPresentation(UiText.Res(R.string.fault_rate_limited_title), UiText.Res(R.string.fault_rate_limited_message))
    AppFault.LocalStorage -> FaultPresentation(UiText.Res(R.string.fault_storage_title), UiText.Res(R.string.fault_storage_message))
    AppFault.Unknown -> FaultPresentation(UiText.Res(R.string.fault_unknown_title), UiText.Res(R.string.fault_unknown_message))
}
