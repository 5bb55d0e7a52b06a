package io.nautilus.android.ui.main;

// State for the consecutive-tap window (see [taps]). count = taps so far, lastMs = the last
// tap's time.
public final class TapState {
    public final int count;

    public final long lastMs;

    public TapState(final int count, final long lastMs) {
        this.count = count;
        this.lastMs = lastMs;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TapState)) return false;
        final TapState other = (TapState) o;
        return count == other.count && lastMs == other.lastMs;
    }

    @Override
    public final int hashCode() {
        // lastMs is folded like Long.hashCode, high half xor low half. Example: count 2, lastMs 0
        // gives 62.
        return count * 31 + (int)(lastMs ^ (lastMs >>> 32));
    }

    @Override
    public final String toString() {
        return "TapState(count=" + count + ", lastMs=" + lastMs + ")";
    }
}
