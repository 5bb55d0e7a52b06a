/*
 * Sends Unit refresh pulses; one buffered slot holds a pulse for slow collectors, and events
 * exposes the flow read-only.
 */
package io.nautilus.android.viewmodel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** 用户信息刷新信号。 */
class UserInfoRefreshSignal {

    val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val events: SharedFlow<Unit> = _events.asSharedFlow()
}
