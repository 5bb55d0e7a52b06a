package io.nautilus.android.client.panel.subscription

/** 失效提示文案的字符串资源 id 及消息参数 */
data class InvalidationCopy(
    val titleRes: Int,
    val messageRes: Int,
    val ctaRes: Int,
    val messageArgs: List<Any> = emptyList(),
)
