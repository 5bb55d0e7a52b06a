/*
 * Immutable pair of cumulative up and down byte counts, with value equality on both longs and a
 * hash that depends on their order.
 */
package io.nautilus.android.client;

public final class TrafficTotal {
	public final long upBytes;
	public final long downBytes;

	public TrafficTotal(long upBytes, long downBytes) {
		this.upBytes = upBytes;
		this.downBytes = downBytes;
	}

	@Override public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TrafficTotal)) return false;
		TrafficTotal that = (TrafficTotal) o;
		return upBytes == that.upBytes && downBytes == that.downBytes;
	}

	@Override public final int hashCode() {
		final int prime = 31;
		// Swapping the two values usually changes the hash: (1,2) gives 31*1+2 = 33, while (2,1)
		// gives 31*2+1 = 63.
		int result = Long.hashCode(upBytes);
		result = prime * result + Long.hashCode(downBytes);
		return result;
	}

	@Override public final String toString() {
		return "TrafficTotal(" + "upBytes=" + upBytes + ", " + "downBytes=" + downBytes + ")";
	}
}
