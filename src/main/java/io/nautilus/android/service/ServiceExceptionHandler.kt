package io.nautilus.android.service

import android.util.Log
import io.nautilus.android.client.log.AppLogType
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * [CoroutineExceptionHandler] for [NautilusVpnService]'s service scope.
 * Logs an uncaught coroutine failure and records it in the app log; a
 * failure while recording is ignored.
 */
internal class ServiceExceptionHandler(
    private val service: NautilusVpnService,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Logged before recording so the crash still reaches logcat when the app log itself fails.
        Log.e("NautilusVpnService", "service scope coroutine crashed", exception)
        // Any throw from recording is swallowed so it cannot escape the handler.
        runCatching {
            // A null message is appended as the text "null".
            service.appLog.record(
                "error",
                AppLogType.VPN,
                "后台任务异常：" + exception.message,
            )
        }
    }
}
