package io.nautilus.android.client.internal;

/**
 * Outcome of an invoke, keyed by its id.
 */
public final class RoutedEvent$Invoke implements RoutedEvent {
	/**
	 * The id ties this outcome to its pending invoke. Both fields must be non-null, as hashCode
	 * and equals dereference them.
	 */
	public final String id;
	public final InvokeOutcome outcome;

	public RoutedEvent$Invoke(String id, InvokeOutcome outcome) {
		this.id = id;
		this.outcome = outcome;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("Invoke(id=");
		builder.append(id);
		builder.append(", outcome=");
		builder.append(outcome);
		builder.append(")");
		return builder.toString();
	}

	@Override
	public final int hashCode() {
		// Example: hash = 31 * id.hashCode() + outcome.hashCode(). Equal ids with different
		// outcomes usually hash differently.
		return (id.hashCode() * 31) + outcome.hashCode();
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof RoutedEvent$Invoke)) {
			return false;
		}
		RoutedEvent$Invoke invoke = (RoutedEvent$Invoke) other;
		return id.equals(invoke.id) && outcome.equals(invoke.outcome);
	}
}
