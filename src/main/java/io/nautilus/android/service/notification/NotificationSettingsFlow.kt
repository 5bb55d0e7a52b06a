package io.nautilus.android.service.notification

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Combines four boolean flows into a single [NotificationSettings] flow.
 */
internal fun notificationSettingsFlow(
    showDownload: Flow<Boolean>,
    showUpload: Flow<Boolean>,
    showActiveConnections: Flow<Boolean>,
    showTotalTraffic: Flow<Boolean>,
): Flow<NotificationSettings> =
    combine(showDownload, showUpload, showActiveConnections, showTotalTraffic) { download, upload, active, total ->
        NotificationSettings(download, upload, active, total)
    }
