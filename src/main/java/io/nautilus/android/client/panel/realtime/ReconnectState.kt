package io.nautilus.android.client.panel.realtime

/** 重连状态：重连尝试计数与退避抖动源。 */
class ReconnectState {
    /**
     * Starts at zero. Jitter examples: index 0 gives about 0.618, index 1 gives about 0.236.
     */
    var attempt: Int = 0

    // 取 (次数 + 1) × 黄金分割比 的小数部分，得到可复现的 [0, 1) 抖动系数。
    val jitterUnit: (Int) -> Double = { index -> (index + 1) * 0.6180339887498949 % 1.0 }
}
