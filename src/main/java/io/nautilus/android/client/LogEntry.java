/*
 * Immutable log record of a timestamp, level and message, with equality and a 31-based hash over
 * all three fields.
 */
package io.nautilus.android.client;

public final class LogEntry {
	public final String level;
	public final String message;
	public final long timestampMs;

	/**
	 * The parameter order puts the timestamp first, unlike the field order, so callers pass time,
	 * level, message.
	 */
	public LogEntry(long timestampMs, String level, String message) {
		this.level = level;
		this.message = message;
		this.timestampMs = timestampMs;
	}

	@Override public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof LogEntry)) return false;
		LogEntry that = (LogEntry) o;
		// A null level or message here throws NullPointerException.
		return level.equals(that.level) && message.equals(that.message) && timestampMs == that.timestampMs;
	}

	@Override public final int hashCode() {
		final int prime = 31;
		int result = level.hashCode();
		result = prime * result + message.hashCode();
		result = prime * result + Long.hashCode(timestampMs);
		return result;
	}

	@Override public final String toString() {
		return "LogEntry(" + "level=" + level + ", " + "message=" + message + ", " + "timestampMs=" + timestampMs + ")";
	}
}
