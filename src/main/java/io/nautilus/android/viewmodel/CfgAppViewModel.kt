package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKey
import io.nautilus.android.client.settings.SettingKeys
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** VM for app settings — Statusbar Speed / Disable Notification Check / Hide Notification / Notification Timer / a11y */
class CfgAppViewModel(private val store: DataStoreSettingsStore) : ViewModel() {

    /**
     * Each setting is collected only while the UI observes it and kept for 5 s after the last
     * observer leaves, so a rotation does not restart the store read. The key's default shows
     * until the first stored value arrives.
     */
    private fun <T> field(key: SettingKey<T>): StateFlow<T> =
        store.flow(key).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), key.default)

    val statusbarSpeed: StateFlow<Boolean?> = field(SettingKeys.statusbarSpeed)
    val disableNotifCheck: StateFlow<Boolean?> = field(SettingKeys.disableNotifCheck)
    val hideNotif: StateFlow<Boolean?> = field(SettingKeys.hideNotif)
    val notifTimer: StateFlow<Boolean?> = field(SettingKeys.notifTimer)
    val a11yMode: StateFlow<Boolean?> = field(SettingKeys.a11yMode)
    val testTimeoutMs: StateFlow<Int?> = field(SettingKeys.testTimeoutMs)
    val theme: StateFlow<String?> = field(SettingKeys.appTheme)

    /**
     * With no replay, events emitted while nothing collects are dropped. The buffer of 8 only lets
     * emits finish without waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<Any>(extraBufferCapacity = 8)
    val events: SharedFlow<Any> = _events

    /**
     * Saves [value] and reports it under the label [msg]; the caller says whether the value was
     * clamped into range or replaced because it was invalid.
     */
    fun save(
        key: SettingKey<*>, value: Any, msg: Int,
        notify: Boolean = true, clamped: Boolean = false, invalid: Boolean = false,
    ) = saveSetting(viewModelScope, store, _events, key, value, msg, notify, clamped, invalid)
}
