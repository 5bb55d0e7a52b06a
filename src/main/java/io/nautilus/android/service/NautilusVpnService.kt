package io.nautilus.android.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log

import dagger.hilt.android.AndroidEntryPoint

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.KernelOverrides
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.listRules
import io.nautilus.android.client.internal.notifyNetworkChanged
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.net.Ipv6Mode
import io.nautilus.android.client.net.UnderlayV6State
import io.nautilus.android.client.net.resolveIpv6
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.StartConfigResolver
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.service.net.DefaultNetworkMonitor
import io.nautilus.android.service.notification.NotifChannelKind
import io.nautilus.android.service.notification.NotificationController
import io.nautilus.android.service.notification.NotifyState
import io.nautilus.android.service.notification.initialModel
import io.nautilus.android.service.notification.NotifModel
import io.nautilus.android.service.notification.needsLiveSpeed
import io.nautilus.android.service.notification.notificationSettingsFlow
import io.nautilus.android.service.notification.resolveNotifModel
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.service.tun.PlatformSettingsSnapshot
import io.nautilus.android.service.tun.planTun
import io.nautilus.android.service.tun.readPlatformSnapshot

import java.net.InetAddress
import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

@AndroidEntryPoint
class NautilusVpnService : Hilt_NautilusVpnService() {

    /**
     * Injected by Hilt in onCreate and held for the lifetime of the service.
     */
    @Inject lateinit var client: RealNautilusClient
    @Inject lateinit var bus: CoreStateBus
    @Inject lateinit var ruleAssets: RuleAssetInstaller
    @Inject lateinit var subscriptionSync: SubscriptionSync
    @Inject lateinit var configStore: SubscriptionConfigStore
    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var watchdog: DefaultAvailabilityWatchdog
    @Inject lateinit var settingsStore: DataStoreSettingsStore
    @Inject lateinit var appLog: AppLog
    @Inject lateinit var monitor: DefaultNetworkMonitor
    @Inject lateinit var foregroundSource: ProcessForegroundSource

    /** VpnService owns its own CoroutineScope; Hilt-managed @Singleton scope
     * does not apply here. Cancelled in onDestroy(). */

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + ServiceExceptionHandler(this))

    /** Stops the tunnel when the availability watchdog reports that access is gone. */
    private var accessEnforcementJob: Job? = null

    /** Stops the tunnel once the user is no longer authenticated. */
    private var sessionEnforcementJob: Job? = null

    /** Stops the tunnel when the subscription sync reports an invalidated session. */
    private var invalidationJob: Job? = null
    private var notifyJob: Job? = null
    private val controller: NotificationController by lazy {
        NotificationController(this)
    }
    private val notifyState = MutableStateFlow(NotifyState.CONNECTING)
    // Current locale tag, seeded with the locale the service started in and
    // updated from onConfigurationChanged so the notification is rebuilt in
    // the new language.
    private val localeTagFlow: MutableStateFlow<String> by lazy {
        // Lazy because resources cannot be read while the service object is being constructed.
        MutableStateFlow(resources.configuration.locales.toLanguageTags())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeTagFlow.value = newConfig.locales.toLanguageTags()
    }
    private var coordinatorJob: Job? = null
    private var standbyReaperJob: Job? = null
    /**
     * Serialises bring-up, promotion, standby and every shutdown path so that they never
     * interleave.
     */
    private val lifecycleMutex = Mutex()

    // The tun fd handed to the kernel by the current bring-up; null once torn down.
    @Volatile private var currentTunFd: Int? = null

    // The IPv6 setting the kernel was bound with at the last bring-up.
    @Volatile private var currentAppliedIpv6: Boolean? = null

    // The routing mode the kernel was bound with at the last bring-up.
    @Volatile private var currentAppliedMode: String? = null

    // Set once establishTun has created the tun interface; cleared on teardown.
    @Volatile private var tunEstablished = false

    // Notification channel kind of the most recently posted notification model.
    @Volatile private var lastChannel: NotifChannelKind? = null

    // Wall-clock moment the tunnel entered RUNNING; cleared when it leaves RUNNING.
    internal var connectStartWallMs: Long? = null

    /**
     * The network callback is unregistered before the scope is cancelled. Cancelling the scope
     * also ends every loop launched in it.
     */
    override fun onDestroy() {
        monitor.stop()
        notifyJob?.cancel()
        invalidationJob = null
        accessEnforcementJob = null
        scope.cancel()
        super.onDestroy()
    }

    override fun onRevoke() {
        // ATOMIC start so the shutdown begins even if the scope is cancelled
        // right after it is launched.
        scope.launch(start = CoroutineStart.ATOMIC) {
            // Taking the lock makes the revoke wait for any bring-up in progress instead of racing
            // with it.
            lifecycleMutex.withLock { shutdownTunnelLocked() }
        }
    }

    override fun onStartCommand(
        intent: android.content.Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // The enforcement loops are started before the action is handled so
        // they are running for every start path, including STOP.
        if (accessEnforcementJob?.isActive != true) {
            accessEnforcementJob = scope.launch {
                // Suspends until the watchdog first reports true, then shuts down once and
                // completes. The isActive check re-arms it on a later start command.
                watchdog.accessRevoked.first { it }
                lifecycleMutex.withLock { shutdownTunnelLocked() }
            }
        }
        if (sessionEnforcementJob?.isActive != true) {
            sessionEnforcementJob = scope.launch {
                authRepository.authState.first { it == AuthState.Unauthenticated }
                lifecycleMutex.withLock { shutdownTunnelLocked() }
            }
        }
        if (invalidationJob?.isActive != true) {
            invalidationJob = scope.launch {
                subscriptionSync.sessionInvalidated.first()
                lifecycleMutex.withLock { shutdownTunnelLocked() }
            }
        }
        // Distinguish disconnect (STOP), provisional warmup (STANDBY) and the
        // fresh-start default.
        when (intent?.action) {
            ACTION_STOP -> {
                // ATOMIC, as in onRevoke, so the shutdown still runs if onDestroy cancels the
                // scope right after.
                scope.launch(start = CoroutineStart.ATOMIC) {
                    lifecycleMutex.withLock { shutdownTunnelLocked() }
                }
                // NOT_STICKY, so the system does not restart the service after its process is
                // killed.
                return Service.START_NOT_STICKY
            }

            ACTION_STANDBY -> {
                if (standbyReaperJob?.isActive != true) {
                    standbyReaperJob = scope.launch {
                        foregroundSource.foreground.first { !it }
                        lifecycleMutex.withLock {
                            // Only a tunnel still in Standby is shut down when the app leaves the
                            // foreground. A tunnel promoted in the meantime is left running.
                            if (bus.coreState.value == CoreState.Standby) shutdownTunnelLocked()
                        }
                    }
                }
                scope.launch { startStandby() }
                return Service.START_NOT_STICKY
            }
        }
        // Post the CONNECTING notification synchronously before the tunnel
        // coroutine launches so the service is in the foreground right away.
        // Skipped when the notification loop is already running.
        val notifJobActive = notifyJob?.isActive == true
        // A running notification loop means the service is already in the foreground, so only the
        // state changes.
        if (notifJobActive) {
            if (bus.coreState.value != CoreState.Running) setNotifyState(NotifyState.CONNECTING)
        } else {
            controller.ensureChannels()
            setNotifyState(NotifyState.CONNECTING)
            val initial = initialModel(NotifyState.CONNECTING)
            // The notification is posted synchronously so the foreground start happens within the
            // system deadline, before any suspending work.
            startForegroundCompat(controller.buildFrom(initial))
            lastChannel = initial.channel
            if (notifyJob?.isActive != true) {
                notifyJob = scope.launch {
                    // The locale is combined in only so that a locale change re-emits the current
                    // state and the notification is rebuilt in the new language.
                    notifModels().collect { value ->
                        val model = (value as Pair<*, *>).second as NotifModel
                        getSystemService(NotificationManager::class.java)
                            ?.notify(NOTIFICATION_ID, controller.buildFrom(model))
                        lastChannel = model.channel
                    }
                }
            }
        }
        scope.launch { startTunnel() }
        return Service.START_NOT_STICKY
    }

    /**
     * The notification's model with the locale it is built in: it follows the tunnel state, the
     * notification settings, whether the screen is on and the locale, and while it shows the live
     * speed, each traffic sample. An unchanged model is not posted again.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun notifModels(): Flow<Any?> =
        combine(
            notifyState,
            notificationSettingsFlow(
                settingsStore.flow(SettingKeys.statusbarSpeed),
                settingsStore.flow(SettingKeys.notifTimer),
                settingsStore.flow(SettingKeys.hideNotif),
                settingsStore.flow(SettingKeys.a11yMode),
            ),
            screenOnFlow(),
            localeTagFlow,
            ::NotifInputs,
        ).distinctUntilChanged().flatMapLatest { inputs ->
            if (needsLiveSpeed(inputs.state, inputs.settings, inputs.screenOn)) {
                NautilusVpnServiceEnsureNotifyCollectorMap1(
                    client.trafficFlow, inputs.localeTag, inputs.state, inputs.settings, inputs.screenOn, this,
                )
            } else {
                flowOf(Pair(inputs.localeTag, resolveNotifModel(inputs.state, null, inputs.settings, inputs.screenOn, connectStartWallMs)))
            }
        }.distinctUntilChanged()

    /** Whether the screen is on, from its broadcasts; on until the first one says otherwise. */
    private fun screenOnFlow(): Flow<Boolean> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(intent.action != Intent.ACTION_SCREEN_OFF)
            }
        }
        registerReceiver(receiver, IntentFilter().apply { addAction(Intent.ACTION_SCREEN_ON); addAction(Intent.ACTION_SCREEN_OFF) })
        trySend(true)
        awaitClose { unregisterReceiver(receiver) }
    }.conflate()

    private suspend fun startTunnel() {
        lifecycleMutex.withLock {
            // An already running tunnel is not rebuilt; only the notification is moved to RUNNING.
            when (bus.coreState.value) {
                CoreState.Standby -> promoteTunnel()
                CoreState.Running -> setNotifyState(NotifyState.RUNNING)
                else -> freshBringUp()
            }
        }
    }

    private suspend fun startStandby() {
        lifecycleMutex.withLock {
            val state = bus.coreState.value
            // Any bring-up that is in progress or complete makes a standby request a no-op.
            if (state == CoreState.Starting || state == CoreState.Running || state == CoreState.Standby) return
            val yaml = resolveConfigSilently() ?: return
            val ok = bringUp.bringUpStandby(filesDir.absolutePath, yaml, platformCallbacks)
            // A failed standby warmup ends the service rather than leaving it in the foreground
            // with no tunnel.
            if (!ok) tearDown()
        }
    }

    // Must be called with lifecycleMutex held.
    private suspend fun shutdownTunnelLocked() {
        // client.stop() failures are swallowed so tearDown always runs. lifecycleMutex is not
        // reentrant, so this must not take the lock itself.
        runCatching { client.stop() }
        tearDown()
    }

    private suspend fun promoteTunnel() {
        // A panel-gate failure must not take down a standby tunnel; fall back
        // to STANDBY instead.
        val yaml = when (val r = configResolver.resolve()) {
            is StartConfigResolver.Resolution.Ok -> r.yaml
            else -> { bus.publish(CoreState.Standby); setNotifyState(NotifyState.STANDBY); return }
        }
        // Coordination starts before the snapshot is read so that monitor.currentState can feed
        // the IPv6 resolution.
        startNetworkCoordination()
        val snap = readSnapshotOrFallback()
        val overrides = buildKernelOverrides(
            snap,
            resolveIpv6(snap.ipv6Mode, monitor.currentState ?: UnderlayV6State.UNKNOWN),
        )
        // Recorded before the bring-up so they describe what the kernel was bound with, and reset
        // if it fails.
        currentAppliedIpv6 = overrides.ipv6
        currentAppliedMode = overrides.mode
        val promoted = bringUp.promote(
            yaml,
            { establishTun(snap).also { currentTunFd = it } },
            ::closeFd,
            overrides,
        )
        if (promoted) {
            // Best-effort prewarm of the rule list; failures are ignored.
            runCatching { client.listRules() }
        } else {
            // Reset the per-bring-up state so it does not leak into the next start.
            tunEstablished = false
            currentTunFd = null
            currentAppliedIpv6 = null
            currentAppliedMode = null
        }
        // A failed promotion does not tear down; the service stays up with the STANDBY
        // notification.
        setNotifyState(if (promoted) NotifyState.RUNNING else NotifyState.STANDBY)
    }

    private fun setNotifyState(newState: NotifyState) {
        // The start time is set only on the transition into RUNNING. A repeated RUNNING keeps the
        // original time, and any other state clears it.
        if (newState == NotifyState.RUNNING && notifyState.value != NotifyState.RUNNING) {
            connectStartWallMs = System.currentTimeMillis()
        }
        if (newState != NotifyState.RUNNING) {
            connectStartWallMs = null
        }
        notifyState.value = newState
    }

    private fun startForegroundCompat(notification: Notification) {
        // API 34 requires an explicit foreground service type on startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Registers the underlay network callback and launches the coordinator
     * coroutine that reacts to network changes.
     */
    private fun startNetworkCoordination() {
        if (coordinatorJob?.isActive == true) return
        // Drop a previously registered callback before registering again.
        if (coordinatorJob != null) {
            monitor.stop()
        }
        val mon = monitor
        val h = mon.handler
        val cm = mon.cm
        if (cm == null) {
            Log.w("DefaultNetworkMonitor", "ConnectivityManager unavailable; underlay v6 detection disabled")
        } else {
            // NOT_VPN keeps the callback on the physical underlay rather than on this service's
            // own tun.
            val req = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build()
            runCatching {
                // From API 31 only the single best-matching network is tracked, rather than every
                // network that matches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    cm.registerBestMatchingNetworkCallback(req, mon.callback, h)
                } else {
                    cm.registerNetworkCallback(req, mon.callback, h)
                }
            }.onFailure { e -> Log.w("DefaultNetworkMonitor", "underlay network callback registration failed", e) }
        }
        // Launched even without a ConnectivityManager, so the job still counts as active for the
        // early return above.
        // A network change is told to the core; it, and a change of the IPv6 or route-mode
        // setting, may also call for a hot swap of the running tunnel.
        coordinatorJob = scope.launch {
            merge(
                monitor.underlayChanges.map { CoordinationTrigger.NETWORK },
                settingsStore.flow(SettingKeys.ipv6Mode).distinctUntilChanged().drop(1).map { CoordinationTrigger.IPV6_SETTING },
                settingsStore.flow(SettingKeys.routeMode).distinctUntilChanged().drop(1).map { CoordinationTrigger.MODE_SETTING },
            ).collect { onCoordinationTrigger(it) }
        }
    }

    /**
     * Swaps the running tunnel onto what the settings and the network now call for, when its IPv6
     * or route mode differs from what the core was bound with; a failed reload takes it down.
     */
    private suspend fun onCoordinationTrigger(trigger: CoordinationTrigger) {
        if (trigger == CoordinationTrigger.NETWORK) client.notifyNetworkChanged()
        lifecycleMutex.withLock {
            // Hot swapping only applies to a running core with a tun to swap.
            if (bus.coreState.value != CoreState.Running || currentTunFd == null) return@withLock
            val snap = readSnapshotOrFallback()
            val ipv6 = resolveIpv6(snap.ipv6Mode, monitor.currentState ?: UnderlayV6State.UNKNOWN)
            val mode = snap.routeMode
            if (ipv6 == currentAppliedIpv6 && mode == currentAppliedMode) return@withLock
            val result = bringUp.hotSwapIpv6({ establishTun(snap).also { currentTunFd = it } }, ::closeFd, buildKernelOverrides(snap, ipv6))
            when (result) {
                TunnelBringUp.HotSwapResult.OK -> {
                    // Applied values change only on OK, so after a failed swap the next trigger
                    // still sees a difference and retries.
                    val how = if (mode != currentAppliedMode) "路由模式已切换：$mode" else "IPv6 已切换：" + (if (ipv6) "开" else "关")
                    currentAppliedIpv6 = ipv6
                    currentAppliedMode = mode
                    appLog.record("info", AppLogType.VPN, how)
                }
                TunnelBringUp.HotSwapResult.ESTABLISH_FAILED ->
                    appLog.record("error", AppLogType.VPN, "IPv6 热切失败：建 TUN 失败（隧道未受影响）")
                TunnelBringUp.HotSwapResult.RELOAD_FAILED -> {
                    appLog.record("error", AppLogType.VPN, "IPv6 热切 reload 失败，隧道已不可用，主动断开")
                    shutdownTunnelLocked()
                }
            }
        }
    }

    /**
     * Forgets the tun fd without closing it. Cancelling notifyJob makes the next start command
     * post a fresh foreground notification.
     */
    private fun tearDown() {
        coordinatorJob?.cancel()
        coordinatorJob = null
        monitor.stop()
        currentTunFd = null
        currentAppliedIpv6 = null
        currentAppliedMode = null
        tunEstablished = false
        notifyJob?.cancel()
        notifyJob = null
        lastChannel = null
        // REMOVE also dismisses the notification rather than leaving it detached.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * The lazy properties below read Hilt-injected fields, which are only set in onCreate.
     * Initialising them at construction would fail on the lateinit fields.
     */
    private val resolver by lazy { UidPackageResolver { uid -> packageManager.getPackagesForUid(uid)?.firstOrNull() } }
    private val platformCallbacks by lazy { ServicePlatformCallbacks(this, resolver, TunEstablishedCheck { tunEstablished }) }

    private val bringUp by lazy { TunnelBringUp(client, bus) { ruleAssets.ensureInstalled() } }

    private val configResolver by lazy { StartConfigResolver(configStore, subscriptionSync, watchdog) }

    /**
     * Any failure reading settings, including a corrupt store, falls back to FALLBACK_SNAPSHOT.
     */
    private suspend fun readSnapshotOrFallback(): PlatformSettingsSnapshot =
        runCatching { settingsStore.readPlatformSnapshot() }.getOrElse { FALLBACK_SNAPSHOT }

    /**
     * Fresh bring-up: resolves the config (tearing down on failure), starts
     * network coordination and brings the tunnel up; RUNNING on success,
     * tearDown otherwise.
     */
    private suspend fun freshBringUp() {
        val yaml = resolveConfigOrTearDown() ?: return
        startNetworkCoordination()
        val snap = readSnapshotOrFallback()
        val overrides = buildKernelOverrides(
            snap,
            resolveIpv6(snap.ipv6Mode, monitor.currentState ?: UnderlayV6State.UNKNOWN),
        )
        currentAppliedIpv6 = overrides.ipv6
        currentAppliedMode = overrides.mode
        val ok = bringUp.bringUp(
            homeDir = filesDir.absolutePath,
            config = yaml,
            callbacks = platformCallbacks,
            establish = { establishTun(snap).also { currentTunFd = it } },
            onEstablished = ::closeFd,
            overrides = overrides,
        )
        if (ok) {
            setNotifyState(NotifyState.RUNNING)
        } else {
            // Unlike promotion, a failed fresh bring-up ends the service.
            tearDown()
        }
    }

    /**
     * Resolves the start config. On Blocked/Failed publishes an error and tears
     * the service down; returns null in every non-success case.
     */
    private suspend fun resolveConfigOrTearDown(): String? =
        when (val r = configResolver.resolve()) {
            is StartConfigResolver.Resolution.Ok -> r.yaml
            is StartConfigResolver.Resolution.Blocked -> {
                // Blocked is reported as SubscriptionUnavailable with its reason, while Failed
                // carries its own fault.
                bus.publish(CoreState.Error(AppFault.SubscriptionUnavailable, "reason=${r.reason}"))
                tearDown()
                null
            }
            is StartConfigResolver.Resolution.Failed -> {
                bus.publish(CoreState.Error(r.fault, null))
                tearDown()
                null
            }
        }

    /**
     * Resolves the start config for a standby warmup without publishing an
     * error; a starting or standby state is reset to Stopped on failure.
     */
    private suspend fun resolveConfigSilently(): String? =
        when (val r = configResolver.resolve()) {
            is StartConfigResolver.Resolution.Ok -> r.yaml
            is StartConfigResolver.Resolution.Blocked, is StartConfigResolver.Resolution.Failed -> {
                val state = bus.coreState.value
                // Only a Starting or Standby state is reset, so an Error or Running state is left
                // as published. tearDown runs in every failure case.
                if (state == CoreState.Starting || state == CoreState.Standby) {
                    bus.publish(CoreState.Stopped)
                }
                tearDown()
                null
            }
        }

    // Kernel overrides use the MTU the tun is configured with (planTun), not
    // the raw preference.
    private suspend fun buildKernelOverrides(snap: PlatformSettingsSnapshot, ipv6: Boolean?): KernelOverrides {
        // The MTU does not depend on the IPv6 flag, so null is passed here. The resolved IPv6
        // value goes in as a separate override.
        val mtu = planTun(snap, null).mtu
        val skipCertVerify = snap.skipCertVerify
        val forceUdp = snap.forceUdp
        val fingerprint = snap.clientFingerprint
        val pins = panelDirectPin()
        return KernelOverrides(mtu, skipCertVerify, forceUdp, ipv6, fingerprint, pins, snap.routeMode)
    }

    // Builds a DIRECT rule for the panel host so panel traffic bypasses the
    // proxy; the host lookup is capped at 3 seconds.
    private suspend fun panelDirectPin(): List<RuleInfo> {
        // If the lookup fails or takes more than 3000 ms, the configured default base URL is used
        // instead, and a loopback URL if that default is blank.
        val url = runCatching { withTimeoutOrNull(3000L) { PanelEndpoints.resolveBaseUrl() } }.getOrNull()
            ?: PanelEndpoints.defaultBaseUrl.ifBlank { "http://127.0.0.1:8080" }
        var host = url.substringAfter("://", url)
        val end = host.indexOfFirst { it in "/?#" }
        if (end != -1) host = host.substring(0, end)
        host = host.substringAfterLast('@')
        if (host.startsWith("[")) {
            host = host.substringAfter('[').substringBefore(']')
        } else if (host.count { it == ':' } <= 1) {
            host = host.substringBefore(':')
        }
        val hostOrNull = if (host.isEmpty()) null else host
        val rule = hostOrNull?.let { h ->
            val parts = h.split('.')
            val isIpv4 = parts.size == 4 && parts.all { part ->
                part.length in 1..3 && part.all { it in '0'..'9' } && part.toInt() <= 255
            }
            when {
                isIpv4 -> RuleInfo("IP-CIDR", "$h/32", "DIRECT")
                ':' in h -> RuleInfo("IP-CIDR6", "$h/128", "DIRECT")
                else -> RuleInfo("DOMAIN", h, "DIRECT")
            }
        }
        return if (rule != null) listOf(rule) else emptyList()
    }

    // Closes a tun fd previously detached in establishTun.
    private fun closeFd(fd: Int) {
        // adoptFd takes ownership so that close() releases the fd. Errors such as an already
        // closed fd are ignored.
        runCatching { ParcelFileDescriptor.adoptFd(fd).close() }
    }

    private fun establishTun(snap: PlatformSettingsSnapshot): Int {
        val plan = planTun(snap, resolveIpv6(snap.ipv6Mode, monitor.currentState ?: UnderlayV6State.UNKNOWN))
        val builder = Builder().setSession("Nautilus").setMtu(plan.mtu)
            .addAddress(InetAddress.getByName(TUN_ADDR), 30).addDnsServer(InetAddress.getByName(TUN_DNS))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setMetered(false)
        // When IPv6 is on, add a v6 address so the tun carries v6 packets.
        if (plan.ipv6) builder.addAddress(InetAddress.getByName("fdfe:dcba:9876::1"), 126)
        for (cidr in plan.routes) builder.addRoute(InetAddress.getByName(cidr.address), cidr.prefix)
        for (r6 in plan.routes6) builder.addRoute(InetAddress.getByName(r6.address), r6.prefix)
        if (plan.allowBypass) builder.allowBypass()
        // Packages that cannot be excluded (e.g. not installed) are skipped.
        for (pkg in plan.disallowedApps) {
            runCatching { builder.addDisallowedApplication(pkg) }
        }
        val pfd = builder.establish()
            ?: error("establish() returned null (vpn not prepared or revoked)")
        // The detached fd is owned by the caller; closeFd is the path that closes it.
        val rawFd = pfd.detachFd()
        // Set only after establish() has returned an interface.
        tunEstablished = true
        appLog.record("info", AppLogType.VPN, "VpnService \u5df2\u5efa\u7acb \u00b7 tun0 \u00b7 MTU ${plan.mtu}")
        return rawFd
    }

    companion object {
        const val ACTION_STOP = "io.nautilus.android.service.STOP"
        const val ACTION_STANDBY = "io.nautilus.android.service.STANDBY"

        private const val NOTIFICATION_ID = 1

        private const val TUN_ADDR = "172.19.0.1"
        private const val TUN_DNS = "172.19.0.2"

        // Used when the persisted platform settings cannot be read.
        private val FALLBACK_SNAPSHOT = PlatformSettingsSnapshot(
            1500, true, false, emptySet(), false, false, Ipv6Mode.AUTO, null, "rule",
        )
    }
}
