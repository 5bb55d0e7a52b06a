package io.nautilus.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import io.nautilus.android.ui.theme.NautilusColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import org.xflash.android.R

/** Figures in equal-width digits, so live numbers do not jitter. */
val TabularNums = TextStyle(fontFeatureSettings = "tnum")

/**
 * Steps are powers of 1024, tested on the absolute value, so negative input keeps its sign.
 * Below 1024 the value is truncated: 1023.9 gives "1023 B". KB and MB show one decimal; GB and
 * above show two. For example, 1536 gives "1.5 KB". Above 1024^5 the unit stays PB: 1024^6
 * gives "1024.00 PB". String.format uses the default locale, so the decimal separator can be a
 * comma.
 */
fun fmtBytes(bytes: Double): String {
    val abs = abs(bytes)
    return when {
        abs < 1024.0 -> "${bytes.toInt()} B"
        abs < 1024.0.pow(2) -> String.format("%.1f KB", bytes / 1024.0)
        abs < 1024.0.pow(3) -> String.format("%.1f MB", bytes / 1024.0.pow(2))
        abs < 1024.0.pow(4) -> String.format("%.2f GB", bytes / 1024.0.pow(3))
        abs < 1024.0.pow(5) -> String.format("%.2f TB", bytes / 1024.0.pow(4))
        else -> String.format("%.2f PB", bytes / 1024.0.pow(5))
    }
}

/**
 * Unlike fmtBytes, bytes per second are rounded rather than truncated, so 1023.6 gives "1024
 * B/s". TB/s is the largest unit.
 */
fun fmtSpeed(bytesPerSecond: Double): String {
    val abs = abs(bytesPerSecond)
    return when {
        abs < 1024.0 -> String.format("%.0f B/s", bytesPerSecond)
        abs < 1024.0.pow(2) -> String.format("%.1f KB/s", bytesPerSecond / 1024.0)
        abs < 1024.0.pow(3) -> String.format("%.1f MB/s", bytesPerSecond / 1024.0.pow(2))
        abs < 1024.0.pow(4) -> String.format("%.2f GB/s", bytesPerSecond / 1024.0.pow(3))
        else -> String.format("%.2f TB/s", bytesPerSecond / 1024.0.pow(4))
    }
}

/** "Just now", "n minutes ago", "n hours ago" or "n days ago" for an epoch-millisecond time. */
@Composable
fun relativeTimeLabel(timestampMs: Long): String {
    // Minutes are truncated, and future timestamps clamp to "just now". For example, 125
    // minutes gives "2 hours ago" and 2880 minutes gives "2 days ago". Only the day count uses
    // a plural resource.
    val minutes = ((System.currentTimeMillis() - timestampMs) / 60_000L).coerceAtLeast(0L)
    val text = when {
        minutes < 1L -> UiText.Res(R.string.common_time_just_now)
        minutes < 60L -> UiText.Res(R.string.common_time_minutes_ago, listOf(minutes))
        minutes < 1440L -> UiText.Res(R.string.common_time_hours_ago, listOf(minutes / 60L))
        // The cast narrows the count because plural quantities take an int.
        else -> UiText.Plural(R.plurals.common_time_days_ago, (minutes / 1440L).toInt(), listOf(minutes / 1440L))
    }
    return text.string()
}

/** An expiry (epoch seconds) as a local date, yyyy-MM-dd. */
fun expiryDateLabel(expiryEpochSec: Long): String =
    DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(expiryEpochSec))

/** Whole days from now to an expiry (epoch seconds), negative once it has passed; null without an expiry. */
fun expiryDaysRemaining(expiryEpochSec: Long): Int? {
    if (expiryEpochSec <= 0) return null
    return floor((expiryEpochSec * 1000.0 - System.currentTimeMillis()) / 86_400_000.0).toInt()
}

/** Missing or zero latency counts as BAD; below 300 ms is GOOD, 300 to 800 ms MID. */
fun latencyClass(latencyMs: Int?): LatencyClass = when {
    latencyMs == null || latencyMs == 0 -> LatencyClass.BAD
    latencyMs < 300 -> LatencyClass.GOOD
    latencyMs <= 800 -> LatencyClass.MID
    else -> LatencyClass.BAD
}

/** The colour of a latency class: green, orange or red. */
fun forLatency(colors: NautilusColors, lc: LatencyClass): Color = when (lc) {
    LatencyClass.GOOD -> colors.green
    LatencyClass.MID -> colors.orange
    LatencyClass.BAD -> colors.red
}

/** A node's rate multiplier as shown beside it: 1.5 gives "×1.5", 2.0 gives "×2". */
fun fmtRate(rate: Double): String =
    "×" + if (rate == floor(rate)) rate.toLong().toString() else rate.toString()
