/*
 * Picks the startup config by consulting the watchdog before and after one non-forced sync
 * refresh, reading the store in between, and returns one of three Resolution cases; the watchdog
 * check always runs before any store read.
 */
package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.fault.AppFault

/**
 * 启动时裁决使用哪份 config:
 * `precheck` 未通过且原因不是 `Unconfirmed` ⇒ [Resolution.Blocked];
 * store 里有 config ⇒ [Resolution.Ok];否则刷新一次后重新判定,
 * 仍无 config 且未被阻断 ⇒ [Resolution.Failed](取同步错误,缺省 `AppFault.Unknown`)。
 */
class StartConfigResolver(
  private val store: SubscriptionConfigStore,
  private val sync: SubscriptionSync,
  private val watchdog: DefaultAvailabilityWatchdog,
) {
  suspend fun resolve(): Resolution {
    val pre = watchdog.precheck()
    val reason = pre.reason
    // Unconfirmed / 无原因不锁,继续
    if (!pre.ok && reason != null && reason != InvalidationReason.Unconfirmed) return Resolution.Blocked(reason)
    store.read()?.let { return Resolution.Ok(it.yaml) }
    // 无 config:刷新一次后重试。
    sync.refresh(force = false)
    store.read()?.let { return Resolution.Ok(it.yaml) }
    // Checked again because the refresh may have changed the watchdog's verdict, so a block found
    // afterwards wins over Failed.
    val retry = watchdog.precheck()
    val retryReason = retry.reason
    if (!retry.ok && retryReason != null && retryReason != InvalidationReason.Unconfirmed) {
      return Resolution.Blocked(retryReason)
    }
    // The fault comes from sync.state only when it is SyncState.Error; any other state gives
    // AppFault.Unknown.
    return Resolution.Failed((sync.state.value as? SyncState.Error)?.fault ?: AppFault.Unknown)
  }

  sealed interface Resolution {
    data class Ok(val yaml: String) : Resolution
    data class Blocked(val reason: InvalidationReason) : Resolution
    data class Failed(val fault: AppFault) : Resolution
  }
}
