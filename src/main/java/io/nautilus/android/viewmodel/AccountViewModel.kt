/*
 * Drives the account screen by loading the user's profile and device list, and by
 * removing devices. The auth-state collector reloads everything when auth becomes Authenticated and
 * resets every flow otherwise. A separate refresh signal triggers quiet background reloads. Device
 * removal first calls the server without credentials; if it answers VerifyRequired, a password or
 * email-code dialog state is published, and submitVerify repeats the delete with the user's input.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.DeleteDeviceResult
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.api.VerifyMethod
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.xflash.android.R

class AccountViewModel(
    private val authRepository: AuthRepository,
    private val api: PanelApi,
    internal val panelSsoLinker: PanelSsoLinker,
    private val userInfoRefreshSignal: UserInfoRefreshSignal,
    private val userInfoCache: UserInfoCache,
) : ViewModel() {

    private val _state = MutableStateFlow<AccountUiState>(AccountUiState.Loading)
    val state: StateFlow<AccountUiState> = _state.asStateFlow()

    internal val _devices = MutableStateFlow<DevicesUiState>(DevicesUiState.Loading)
    val devices: StateFlow<DevicesUiState> = _devices.asStateFlow()

    internal val _verify = MutableStateFlow<DeviceVerifyState?>(null)
    val verify: StateFlow<DeviceVerifyState?> = _verify.asStateFlow()

    /**
     * The buffer lets tryEmit from runDelete succeed for up to four undelivered messages; with no
     * collector subscribed, emissions are simply dropped.
     */
    internal val _events = MutableSharedFlow<UiText>(extraBufferCapacity = 4)
    val events: SharedFlow<UiText> = _events.asSharedFlow()

    internal val _openUrl = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val openUrl: SharedFlow<String> = _openUrl.asSharedFlow()

    /**
     * Fallback limit, kept from the last successful commConfig call whenever that call fails.
     */
    private var deviceLimit = 5
    /**
     * Incremented for every new or resent email-code state, so consecutive states differ (1, then
     * 2) even when other fields match.
     */
    private var emailArm = 0
    /** Incremented on every sign-out, so loads started for an earlier session drop their results. */
    private var authGen = 0

    init {
        viewModelScope.launch {
            authRepository.authState.collect { auth ->
                when (auth) {
                    AuthState.Authenticated -> {
                        // An already Loaded account stays visible during a re-auth reload instead
                        // of flashing Loading.
                        if (_state.value !is AccountUiState.Loaded) _state.value = AccountUiState.Loading
                        // Launched separately so the collector isn't blocked; loadDevices launches
                        // its own coroutine.
                        viewModelScope.launch { load(background = false) }
                        loadDevices()
                    }
                    AuthState.Unknown, AuthState.Unauthenticated -> {
                        authGen++
                        _state.value = AccountUiState.Loading
                        _devices.value = DevicesUiState.Loading
                        _verify.value = null
                    }
                }
            }
        }
        viewModelScope.launch {
            userInfoRefreshSignal.events.collect {
                // Each signal gets its own coroutine, and background = true keeps failures from
                // replacing the shown state with Error.
                viewModelScope.launch { load(background = true) }
            }
        }
    }

    suspend fun load(background: Boolean) {
        val gen = authGen
        try {
            val info = api.userInfo()
            if (gen != authGen) return
            runCatching { userInfoCache.store(info) }
            _state.value = AccountUiState.Loaded(info, stale = false)
        } catch (e: PanelApiException) {
            // Background refresh failures leave whatever state is currently shown. Otherwise the
            // user info last stored stays readable, marked stale, and only without it is Error shown.
            if (!background && gen == authGen) {
                _state.value = userInfoCache.load()?.let { AccountUiState.Loaded(it, stale = true) }
                    ?: AccountUiState.Error(e.toFault())
            }
        }
    }

    fun loadDevices() {
        // An existing list stays on screen while the refresh runs.
        if (_devices.value !is DevicesUiState.Loaded) _devices.value = DevicesUiState.Loading
        val gen = authGen
        viewModelScope.launch {
            val result = fetchDevices()
            if (gen == authGen) _devices.value = result
        }
    }

    /** 客户端只弹框，服务端决定：成功 → 直接刷新；verify_required → 弹校验对话框。 */
    fun removeDevice(uuid: String) {
        viewModelScope.launch { runDelete(uuid, null, null) }
    }

    fun submitVerify(password: String?, code: String?) {
        // Without an open dialog there is nothing to submit.
        val v = _verify.value ?: return
        val forUuid = when (v) {
            is DeviceVerifyState.Password -> v.uuid
            is DeviceVerifyState.EmailCode -> v.uuid
        }
        // Busy stays set until runDelete clears the dialog or attaches an error with busy reset.
        _verify.value = v.withBusy(true)
        viewModelScope.launch { runDelete(forUuid, password, code) }
    }

    fun submitPassword(password: String) = submitVerify(password, null)

    fun submitCode(code: String) = submitVerify(null, code)

    /** Closes the verification dialog; the device stays. */
    fun cancelVerification() {
        _verify.value = null
    }

    /** Opens the panel page [path] signed in through the SSO link ([openUrl]), or says why it cannot. */
    fun openExternalService(path: String) {
        viewModelScope.launch { AccountViewModelKickLambda(this@AccountViewModel, path, 1).run() }
    }

    fun resendCode() {
        viewModelScope.launch {
            resendCodeInternal()
            (_verify.value as? DeviceVerifyState.EmailCode)?.let {
                // Updated only if the email dialog is still open; the cooldown restarts at 60
                // seconds whether or not the send succeeded.
                _verify.value = it.copy(cooldownSeconds = 60, error = null, arm = ++emailArm)
            }
        }
    }

    internal suspend fun runDelete(uuid: String, password: String?, code: String?) {
        try {
            // The first attempt passes null password and code, letting the server decide whether
            // verification is needed.
            when (val r = api.deleteDevice(uuid, password, code)) {
                is DeleteDeviceResult.Success -> {
                    _verify.value = null
                    _events.tryEmit(UiText.Res(R.string.account_device_removed))
                    loadDevices()
                }
                is DeleteDeviceResult.VerifyRequired -> {
                    _verify.value = when (r.method) {
                        VerifyMethod.Password -> DeviceVerifyState.Password(uuid, null, false)
                        VerifyMethod.EmailCode -> {
                            // The code is requested before the dialog appears, so its cooldown
                            // starts at 60.
                            resendCodeInternal()
                            DeviceVerifyState.EmailCode(uuid, cooldownSeconds = 60, error = null, busy = false, arm = ++emailArm)
                        }
                    }
                }
            }
        } catch (e: PanelApiException) {
            // With a dialog open the message goes into it and busy is cleared; otherwise it
            // becomes a one-shot event and verify stays null.
            _verify.value = _verify.value?.withError(e.toAccountMessage())?.withBusy(false)
                ?: run {
                    _events.tryEmit(e.toAccountMessage())
                    null
                }
        }
    }

    internal suspend fun fetchDevices(): DevicesUiState = try {
        // A failed config call keeps the previous limit, but a failed getDevices call yields
        // Error.
        deviceLimit = runCatching { api.commConfig().deviceLimit }.getOrNull() ?: deviceLimit
        DevicesUiState.Loaded(limit = deviceLimit, devices = api.getDevices())
    } catch (e: PanelApiException) {
        DevicesUiState.Error(e.toFault(), retrying = false)
    }

    private suspend fun resendCodeInternal() {
        // Failures are swallowed, so callers carry on as if the code was sent.
        runCatching { (api as AndroidPanelApi).http.postJson("/api/v1/app/android/user/devices/send-verify", "{}", auth = true) }
    }
}
