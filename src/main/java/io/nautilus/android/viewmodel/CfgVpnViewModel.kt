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
import org.xflash.android.R

/** VM for VPN tuning — Allow LAN / Bypass VPN / Boot Start / MTU / IPv6 / Route Mode */
class CfgVpnViewModel(private val store: DataStoreSettingsStore) : ViewModel() {

    /**
     * Each setting is collected only while observed and kept for 5 s after the last observer
     * leaves, so a rotation does not re-read the store. The key's default shows until then.
     */
    private fun <T> field(key: SettingKey<T>): StateFlow<T> =
        store.flow(key).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), key.default)

    val lanFilter: StateFlow<Boolean?> = field(SettingKeys.lanFilter)
    val allowBypassVpn: StateFlow<Boolean?> = field(SettingKeys.allowBypassVpn)
    val bootStart: StateFlow<Boolean?> = field(SettingKeys.bootStart)
    val mtu: StateFlow<Int> = field(SettingKeys.vpnMtu)
    val ipv6: StateFlow<String?> = field(SettingKeys.ipv6Mode)
    val routeMode: StateFlow<String?> = field(SettingKeys.routeMode)

    /**
     * Events sent with no collector are dropped. Up to 8 can queue ahead of a slow one.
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

    /** The screen's switch rows: each save is reported under the row's label. */
    fun setLanFilter(on: Boolean) = save(SettingKeys.lanFilter, on, R.string.cfg_lan_via_vpn)

    fun setAllowBypassVpn(on: Boolean) = save(SettingKeys.allowBypassVpn, on, R.string.cfg_allow_bypass)

    fun setBootStart(on: Boolean) = save(SettingKeys.bootStart, on, R.string.cfg_boot_start)

    /** The route-mode picker tells of the switch itself, so only a failed save is reported here. */
    fun setRouteMode(mode: String) = save(SettingKeys.routeMode, mode, R.string.home_route_mode, notify = false)
}
