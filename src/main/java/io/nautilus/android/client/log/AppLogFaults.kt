package io.nautilus.android.client.log

import io.nautilus.android.client.fault.AppFault

/**
 * Records a failure as an "error" entry: what failed ([title]), its [fault] category and, when
 * given, the message of the exception behind it.
 */
fun AppLog.recordFault(type: AppLogType, title: String, fault: AppFault, source: Throwable? = null) {
    val detail = source?.message?.takeIf { it.isNotBlank() }?.let { ": $it" }.orEmpty()
    record("error", type, "$title (${fault.name})$detail")
}
