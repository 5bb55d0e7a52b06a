/*
 * Defines three internal trigger constants; the enum carries no fields or behavior.
 */
package io.nautilus.android.service

internal enum class CoordinationTrigger {
    NETWORK,
    IPV6_SETTING,
    MODE_SETTING,
}
