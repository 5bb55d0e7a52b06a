/*
 * Formats byte counts, speeds, durations and relative times for display, classifies latency, and
 * parses RFC 3339 timestamps to epoch milliseconds. The helpers share no state. latencyClass
 * buckets a value and forLatency maps that bucket to a theme color, so callers use the two in
 * sequence. Size and speed scale in steps of 1024 and use String.format, so the decimal separator
 * follows the default locale.
 */
package io.nautilus.android.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.TextStyle;

import io.nautilus.android.ui.theme.NautilusColors;
import io.sentry.android.core.ActivityLifecycleIntegration$$ExternalSyntheticLambda2;

import java.time.Instant;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt__MapsKt;

import okhttp3.Cookie$Companion;

import org.xflash.android.R;

public abstract class FormatKt {
    public static final TextStyle TabularNums = new TextStyle(0L, 0L, null, null, 0L, 0, 0L, null, null, 16777151);

    /* Country code to badge color; the map is built but not kept. */
    static {
        Pair[] pairs = new Pair[11];
        pairs[0] = new Pair("HK", new Color(ColorKt.Color(4294933114L)));
        pairs[1] = new Pair("JP", new Color(ColorKt.Color(4294942623L)));
        pairs[2] = new Pair("SG", new Color(ColorKt.Color(4294955130L)));
        pairs[3] = new Pair("TW", new Color(ColorKt.Color(4289257594L)));
        pairs[4] = new Pair("US", new Color(ColorKt.Color(4286238975L)));
        pairs[5] = new Pair("UK", new Color(ColorKt.Color(4288522495L)));
        pairs[6] = new Pair("DE", new Color(ColorKt.Color(4291404799L)));
        pairs[7] = new Pair("KR", new Color(ColorKt.Color(4294941400L)));
        pairs[8] = new Pair("CA", new Color(ColorKt.Color(4294933168L)));
        pairs[9] = new Pair("NL", new Color(ColorKt.Color(4294949498L)));
        pairs[10] = new Pair("AU", new Color(ColorKt.Color(4288348105L)));
        MapsKt__MapsKt.mapOf(pairs);
    }

    /**
     * Thresholds use the absolute value while the sign stays in the output, so -2048 gives "-2.0
     * KB". 1536 gives "1.5 KB" and 3221225472 gives "3.00 GB". Below 1024 the value is truncated
     * toward zero, so 1023.9 gives "1023 B". Everything from 1024^5 up is shown in PB.
     */
    public static final String fmtBytes(double bytes) {
        double abs = Math.abs(bytes);
        if (abs < 1024.0) {
            return (int) bytes + " B";
        }
        if (abs < Math.pow(1024.0, 2.0)) {
            return String.format("%.1f KB", bytes / 1024.0);
        }
        if (abs < Math.pow(1024.0, 3.0)) {
            return String.format("%.1f MB", bytes / Math.pow(1024.0, 2.0));
        }
        if (abs < Math.pow(1024.0, 4.0)) {
            return String.format("%.2f GB", bytes / Math.pow(1024.0, 3.0));
        }
        if (abs < Math.pow(1024.0, 5.0)) {
            return String.format("%.2f TB", bytes / Math.pow(1024.0, 4.0));
        }
        return String.format("%.2f PB", bytes / Math.pow(1024.0, 5.0));
    }

    public static final String fmtDuration(long millis) {
        // Integer division truncates and negatives clamp to zero, so -500 gives "0:00". 65000
        // gives "1:05" and 3725000 gives "1:02:05"; the hour field appears only when it is
        // nonzero.
        long totalSeconds = millis / 1000L;
        if (totalSeconds < 0L) {
            totalSeconds = 0L;
        }
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Uses the same 1024 steps as fmtBytes but stops at TB/s. Values below 1024 are rounded by
     * %.0f, not truncated, so 512.6 gives "513 B/s".
     */
    public static final String fmtSpeed(double bytesPerSecond) {
        double abs = Math.abs(bytesPerSecond);
        if (abs < 1024.0) {
            return String.format("%.0f B/s", bytesPerSecond);
        }
        if (abs < Math.pow(1024.0, 2.0)) {
            return String.format("%.1f KB/s", bytesPerSecond / 1024.0);
        }
        if (abs < Math.pow(1024.0, 3.0)) {
            return String.format("%.1f MB/s", bytesPerSecond / Math.pow(1024.0, 2.0));
        }
        if (abs < Math.pow(1024.0, 4.0)) {
            return String.format("%.2f GB/s", bytesPerSecond / Math.pow(1024.0, 3.0));
        }
        return String.format("%.2f TB/s", bytesPerSecond / Math.pow(1024.0, 4.0));
    }

    public static final long forLatency(NautilusColors colors, LatencyClass lc) {
        // Colors are picked by ordinal, so reordering the LatencyClass constants would change
        // which color each bucket gets.
        switch (lc.ordinal()) {
            case 0:
                return colors.green;
            case 1:
                return colors.orange;
            case 2:
                return colors.red;
            default:
                ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m();
                return 0L;
        }
    }

    /** Missing or zero latency counts as BAD. */
    public static final LatencyClass latencyClass(Integer latencyMs) {
        // 1 to 299 ms is GOOD and 300 to 800 is MID, both ends inclusive. So 800 gives MID, and
        // 801 gives BAD.
        LatencyClass result = LatencyClass.BAD;
        if (latencyMs != null && latencyMs.intValue() != 0) {
            if (latencyMs.intValue() < 300) {
                return LatencyClass.GOOD;
            }
            if (latencyMs.intValue() <= 800) {
                return LatencyClass.MID;
            }
        }
        return result;
    }

    public static final Long parseRfc3339Ms(String text) {
        try {
            // Any failure, null text included, returns null instead of throwing.
            return Instant.parse(text).toEpochMilli();
        } catch (Throwable e) {
            return null;
        }
    }

    public static final String relativeTimeLabel(long timestampMs, GapComposer composer) {
        // Counts the whole minutes elapsed. A timestamp in the future clamps to 0 and shows as
        // just now.
        long minutes = (System.currentTimeMillis() - timestampMs) / 60000L;
        if (minutes < 0L) {
            minutes = 0L;
        }
        UiText text;
        // Under an hour the label shows minutes, and under a day it shows whole hours, so 150
        // minutes gives 2. From 1440 minutes on, the plural resource gets the day count as both
        // quantity and argument, so 3000 minutes gives 2 days.
        if (minutes < 1L) {
            text = new UiText$Res(R.string.common_time_just_now, ArraysKt.toList(new Object[0]));
        } else if (minutes < 60L) {
            text = new UiText$Res(R.string.common_time_minutes_ago, ArraysKt.toList(new Object[]{minutes}));
        } else if (minutes < 1440L) {
            text = new UiText$Res(R.string.common_time_hours_ago, ArraysKt.toList(new Object[]{minutes / 60L}));
        } else {
            long days = minutes / 1440L;
            text = new UiText$Plural(R.plurals.common_time_days_ago, (int) days, ArraysKt.toList(new Object[]{days}));
        }
        return Cookie$Companion.string(text, composer);
    }
}
