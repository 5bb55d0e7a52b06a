package io.nautilus.android.ui.main;

// Outcome of one tap.
//
//  - [count] is the number of taps so far.
//  - [unlockedNow] tells whether this tap unlocked developer mode.
public final class TapResult {
    public final int count;

    public final boolean unlockedNow;

    public TapResult(final int count, final boolean unlockedNow) {
        this.count = count;
        this.unlockedNow = unlockedNow;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TapResult)) return false;
        final TapResult other = (TapResult) o;
        return count == other.count && unlockedNow == other.unlockedNow;
    }

    @Override
    public final int hashCode() {
        // Example: count 3 with unlockedNow true gives 93 + 1231 = 1324.
        return count * 31 + (unlockedNow ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "TapResult(count=" + count + ", unlockedNow=" + unlockedNow + ")";
    }
}
