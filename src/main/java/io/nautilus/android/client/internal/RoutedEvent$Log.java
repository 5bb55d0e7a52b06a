package io.nautilus.android.client.internal;

import io.nautilus.android.client.LogEntry;

/**
 * A log entry event.
 */
public final class RoutedEvent$Log implements RoutedEvent {
	public final LogEntry entry;

	public RoutedEvent$Log(LogEntry entry) {
		this.entry = entry;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("Log(entry=");
		builder.append(entry);
		builder.append(")");
		return builder.toString();
	}

	@Override
	public final int hashCode() {
		// Hash and equality delegate to the wrapped entry, so Log events with equal entries are
		// equal. entry must be non-null.
		return entry.hashCode();
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		return (other instanceof RoutedEvent$Log) && entry.equals(((RoutedEvent$Log) other).entry);
	}
}
