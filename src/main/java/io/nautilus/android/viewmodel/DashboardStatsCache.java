/*
 * Mutable holder for the last stats, the last traffic tick with its elapsed-time stamp, and a
 * session starting total; every field starts null.
 */
package io.nautilus.android.viewmodel;

import io.nautilus.android.client.Traffic;
import io.nautilus.android.client.TrafficTotal;

public final class DashboardStatsCache {
    public DashboardStats lastStats;
    public Traffic lastTrafficTick;
    public Long lastTrafficTickElapsedMs;
    public TrafficTotal sessionTrafficStartTotal;
}
