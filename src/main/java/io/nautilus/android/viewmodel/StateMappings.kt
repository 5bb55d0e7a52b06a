package io.nautilus.android.viewmodel

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.Traffic
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.nodes.ProxySnapshot
import io.nautilus.android.client.panel.nodes.NodeRateCacheKt.displayRateFor
import io.nautilus.android.client.panel.nodes.NodeRateCacheKt.nodeNameWithoutRateSuffix
import io.nautilus.android.client.panel.subscription.AvailabilitySnapshot
import io.nautilus.android.client.panel.subscription.SubscriptionAccess
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.viewmodel.NodeDisplayInfoKt.REGION_ALIASES
import java.util.Locale

// Pure mapping helpers used by view-model flow combinations: the subscription and node part of
// AuthStateLambda.kt's helpers.

internal fun subscriptionReasonFor(availability: AvailabilitySnapshot, coreState: CoreState) =
    (availability.subscriptionAccess() as? SubscriptionAccess.ConfirmedUnavailable)
        ?.takeIf {
            // Yields a reason only when access is confirmed unavailable and the core is active; in
            // every other case the result is null.
            coreState == CoreState.Starting ||
                coreState == CoreState.Running ||
                coreState == CoreState.Standby
        }
        ?.reason

/** True when signed out while the core is starting, running or on standby. */
internal fun isUnauthenticatedWithActiveCore(authState: AuthState, coreState: CoreState): Boolean =
    authState == AuthState.Unauthenticated && when (coreState) {
        CoreState.Starting,
        CoreState.Running,
        CoreState.Standby -> true
        else -> false
    }

/** Traffic is only reported while the core is neither stopped nor failed. */
internal fun trafficFor(coreState: CoreState, traffic: Traffic): Traffic? = when (coreState) {
    CoreState.Stopped, is CoreState.Error -> null
    else -> traffic
}

/**
 * Builds the current-node card from the selected proxy: the region comes from a flag emoji or a
 * known alias in the name, and the shown name has the flag emoji removed.
 */
internal fun currentNodeUiFor(snapshot: ProxySnapshot?, displayRates: Map<String, Double>): CurrentNodeUi? {
    snapshot ?: return null
    val selected = snapshot.resolvedName ?: return null
    val displayName = nodeNameWithoutRateSuffix(selected)
    val regionCode = regionCodeFromFlag(displayName) ?: regionCodeFromAliases(displayName)
    // Only the shown symbol changes. The region code itself is still GB.
    val regionSymbol = regionCode?.let { if (it == "GB") "UK" else it }
    // Strip flag emoji (pairs of regional indicators), walking by code point.
    val visibleName = buildString(displayName.length) {
        var i = 0
        while (i < displayName.length) {
            val codePoint = displayName.codePointAt(i)
            i += Character.charCount(codePoint)
            // A regional indicator with no indicator right after it is kept as ordinary text.
            // Example: a German flag before "Frankfurt" gives "Frankfurt" with region DE.
            if (isRegionalIndicator(codePoint) && i < displayName.length) {
                val nextCodePoint = displayName.codePointAt(i)
                if (isRegionalIndicator(nextCodePoint)) {
                    i += Character.charCount(nextCodePoint)
                    continue
                }
            }
            appendCodePoint(codePoint)
        }
    }.trim().replace(Regex("\\s{2,}"), " ").ifEmpty { displayName }
    // The rate and the delay are looked up by the full selected name, not by the shortened display
    // name.
    return CurrentNodeUi(
        visibleName,
        regionSymbol,
        displayRateFor(displayRates, selected),
        snapshot.autoSelected,
        snapshot.delays[selected],
        snapshot.tagGroups
            .filter { selected in it.members }
            .mapTo(ArrayList()) { it.name },
    )
}

private fun isRegionalIndicator(codePoint: Int): Boolean = codePoint in 0x1F1E6..0x1F1FF

/** Two-letter region code of the first flag emoji in [name], if any. */
private fun regionCodeFromFlag(name: String): String? {
    var i = 0
    while (i < name.length) {
        val first = name.codePointAt(i)
        i += Character.charCount(first)
        // An unpaired indicator is skipped. Because i has not passed second, a non-indicator after
        // it is read again as the next first.
        if (!isRegionalIndicator(first) || i >= name.length) continue
        val second = name.codePointAt(i)
        if (isRegionalIndicator(second)) {
            // Regional indicator A..Z maps back to ASCII 'A'..'Z'.
            return StringBuilder(2)
                .append(Char(first - 0x1F1A5))
                .append(Char(second - 0x1F1A5))
                .toString()
        }
    }
    return null
}

/**
 * Region of the first alias found in [name]. ASCII aliases must match as whole words
 * (case-insensitive); other aliases match as plain substrings.
 */
private fun regionCodeFromAliases(name: String): String? {
    val lowerName = name.lowercase(Locale.ROOT)
    // When several entries match, the first in REGION_ALIASES order wins.
    return REGION_ALIASES.firstOrNull { (_, aliases) ->
        aliases.any { alias ->
            if (alias.all { it <= '\u007F' }) {
                // The lookarounds need a non-alphanumeric neighbour. An alias "us" would match in
                // "us-east" but not in "virus".
                Regex("(?<![a-z0-9])" + Regex.escape(alias.lowercase(Locale.ROOT)) + "(?![a-z0-9])")
                    .containsMatchIn(lowerName)
            } else {
                // Non-ASCII aliases are matched case-sensitively against the original name.
                name.contains(alias)
            }
        }
    }?.first
}
