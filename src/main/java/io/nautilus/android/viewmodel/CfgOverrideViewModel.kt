/*
 * Exposes the override settings (TLS verification skip, forced UDP, TLS fingerprint) as StateFlows
 * read from the DataStore-backed store. Each flow starts at its key's default and keeps its
 * upstream collection alive for 5 s after the last subscriber leaves. The store and the event flow
 * are internal, so other code in the module can write these settings and emit events.
 */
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

/** VM for override settings — Skip TLS Verify / UDP / Fingerprint. */
class CfgOverrideViewModel(internal val store: DataStoreSettingsStore) : ViewModel() {
    private fun <T> field(key: SettingKey<T>): StateFlow<T> =
        store.flow(key).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), key.default)

    val skipTlsVerify: StateFlow<Boolean?> = field(SettingKeys.skipTlsVerify)
    val forceUdp: StateFlow<Boolean?> = field(SettingKeys.forceUdp)
    val tlsFingerprint: StateFlow<String?> = field(SettingKeys.tlsFingerprint)

    /**
     * With no replay, events emitted while nothing collects are lost; the 8-slot buffer only lets
     * emitters run ahead of slow collectors.
     */
    internal val _events = MutableSharedFlow<Any>(extraBufferCapacity = 8)
    val events: SharedFlow<Any> = _events
}
