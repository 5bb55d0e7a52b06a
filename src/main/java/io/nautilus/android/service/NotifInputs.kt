package io.nautilus.android.service

import io.nautilus.android.service.notification.NotificationSettings
import io.nautilus.android.service.notification.NotifyState

/**
 * The inputs the service's notification is built from.
 */
data class NotifInputs(
    val state: NotifyState,
    val settings: NotificationSettings,
    val screenOn: Boolean,
    val localeTag: String,
)
