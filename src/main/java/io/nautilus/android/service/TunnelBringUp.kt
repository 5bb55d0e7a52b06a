package io.nautilus.android.service

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.KernelOverrides
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.reload
import io.nautilus.android.client.internal.standby
import io.nautilus.android.client.internal.start
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 隧道建连时序：补规则资产 → establish 取 fd → 在 IO 调度器上初始化内核 →
 * 在核心 I/O 串行段内启动。另提供待机前导、热切与 Standby 提升三个入口。
 */
public class TunnelBringUp(
    private val client: RealNautilusClient,
    private val bus: CoreStateBus,
    private val ensureRuleAssets: suspend () -> Unit,
) {

    /**
     * 热切的结果。[ESTABLISH_FAILED]：新 fd 建链失败；[RELOAD_FAILED]：新 fd 已建成但
     * 核心重载失败，新 fd 已交给调用方关闭。
     */
    public enum class HotSwapResult { OK, ESTABLISH_FAILED, RELOAD_FAILED }

    public suspend fun bringUp(
        homeDir: String,
        config: String,
        callbacks: ServicePlatformCallbacks,
        establish: () -> Int,
        onEstablished: (fd: Int) -> Unit,
        overrides: KernelOverrides,
    ): Boolean {
        // Every error this method publishes uses AppFault.Unknown; the exception message is the
        // only detail.
        val appFault = AppFault.Unknown
        try {
            ensureRuleAssets()
        } catch (e: CancellationException) {
            // The catch order matters: cancellation is rethrown before the general Throwable
            // catch, so a cancelled caller is never reported as a failed asset step.
            throw e
        } catch (e: Throwable) {
            // 补资产失败不阻断建连
        }
        val fd = try {
            establish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            bus.publish(CoreState.Error(appFault, e.message ?: "tun establish failed"))
            return false
        }
        try {
            // Kernel init runs on the IO dispatcher, so the caller's dispatcher is not blocked.
            withContext(Dispatchers.IO) { client.init(homeDir, callbacks) }
        } catch (e: CancellationException) {
            // 初始化被取消：先把已建的 fd 交给 onEstablished，再上抛取消
            onEstablished(fd)
            // The fd is handed to onEstablished before the cancellation is rethrown, so the caller
            // still receives the fd it established.
            throw e
        } catch (e: Throwable) {
            // 初始化失败：交出 fd 并上报错误
            onEstablished(fd)
            bus.publish(CoreState.Error(appFault, e.message ?: "kernel init failed"))
            return false
        }
        try {
            // A start failure passes the fd to onEstablished and returns false; the client has
            // already published the error.
            client.start(fd, overrides, config)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 启动失败不上报：交出 fd 并返回 false
            onEstablished(fd)
            return false
        }
        return true
    }

    /**
     * 待机前导：不 establish、不取 fd，只补规则资产、初始化内核，并在核心 I/O 串行段内进入待机。
     */
    public suspend fun bringUpStandby(
        homeDir: String,
        config: String,
        callbacks: ServicePlatformCallbacks,
    ): Boolean {
        try {
            ensureRuleAssets()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 同 bringUp：补资产失败不阻断
        }
        try {
            withContext(Dispatchers.IO) { client.init(homeDir, callbacks) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val appFault = AppFault.Unknown
            bus.publish(CoreState.Error(appFault, e.message ?: "kernel init failed"))
            return false
        }
        try {
            client.standby(config)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 进入待机失败不上报，只返回 false
            return false
        }
        return true
    }

    /**
     * 重新 establish 取新 fd，并在核心 I/O 串行段内用它热重载内核。
     *
     * @return [HotSwapResult.OK] 热切成功；[HotSwapResult.ESTABLISH_FAILED] 新 fd 建链失败；
     *   [HotSwapResult.RELOAD_FAILED] 新 fd 已建成但重载失败，新 fd 已交给 closeDeadFd。
     */
    public suspend fun hotSwapIpv6(
        establish: () -> Int,
        closeDeadFd: (Int) -> Unit,
        overrides: KernelOverrides,
    ): HotSwapResult {
        val fd = try {
            establish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // This failure is reported only through the return value; nothing is published on the
            // bus.
            return HotSwapResult.ESTABLISH_FAILED
        }
        try {
            // OK is returned only if reload completes without throwing.
            client.reload(fd, overrides, client.startConfig.decodeToString())
            return HotSwapResult.OK
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Only the new fd is passed to closeDeadFd, because the reload did not take it.
            closeDeadFd(fd)
            return HotSwapResult.RELOAD_FAILED
        }
    }

    /**
     * 从 Standby 提升：establish 取 fd 后在核心 I/O 串行段内把它接入已初始化的内核。
     * 取 fd 失败时回到 Standby 状态；接入失败时交出 fd 并返回 false。
     */
    public suspend fun promote(
        config: String,
        establish: () -> Int,
        closeDeadFd: (Int) -> Unit,
        overrides: KernelOverrides,
    ): Boolean {
        val fd = try {
            establish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The kernel was already initialised for Standby, so a failed establish publishes
            // Standby rather than Error.
            bus.publish(CoreState.Standby)
            return false
        }
        try {
            client.reload(fd, overrides, config)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            closeDeadFd(fd)
            return false
        }
        return true
    }

}
