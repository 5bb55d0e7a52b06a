/*
 * Immutable pair of up and down rates held as longs and compared by value, so two samples with the
 * same numbers act as the same map key.
 */
package io.nautilus.android.client;

public final class Traffic {
	public final long upBps;
	public final long downBps;

	public Traffic(long upBps, long downBps) {
		this.upBps = upBps;
		this.downBps = downBps;
	}

	@Override public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Traffic)) return false;
		Traffic that = (Traffic) o;
		return upBps == that.upBps && downBps == that.downBps;
	}

	@Override public final int hashCode() {
		final int prime = 31;
		int result = Long.hashCode(upBps);
		// For example, an upBps of 0 and a downBps of 5 give 31*0+5 = 5.
		result = prime * result + Long.hashCode(downBps);
		return result;
	}

	@Override public final String toString() {
		return "Traffic(" + "upBps=" + upBps + ", " + "downBps=" + downBps + ")";
	}
}
