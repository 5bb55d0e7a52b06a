/*
 * Two immutable event classes for items routed from the native side: Invoke pairs an id with its
 * outcome, and Log wraps one LogEntry. Both define value equality and matching hashes.
 */
package io.nautilus.android.client.internal;

import io.nautilus.android.client.LogEntry;

/**
 * An event routed from the native bridge: a log row or an invoke outcome.
 */
public interface RoutedEvent {
    /**
     * Outcome of an invoke, keyed by its id.
     */
    public final class Invoke implements RoutedEvent {
    	/**
    	 * This id keys the outcome and is compared with equals, so it must be non-null for equals
    	 * and hashCode to work.
    	 */
    	public final String id;
    	public final InvokeOutcome outcome;

    	public Invoke(String id, InvokeOutcome outcome) {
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
    		// The hash is the id hash times 31 plus the outcome hash; a null id or outcome throws
    		// NullPointerException.
    		return (id.hashCode() * 31) + outcome.hashCode();
    	}

    	@Override
    	public final boolean equals(Object other) {
    		if (this == other) {
    			return true;
    		}
    		if (!(other instanceof Invoke)) {
    			return false;
    		}
    		Invoke invoke = (Invoke) other;
    		// The result depends on InvokeOutcome's own equals; if that type compares by identity,
    		// two Invokes match only when they share the same outcome object.
    		return id.equals(invoke.id) && outcome.equals(invoke.outcome);
    	}
    }

    /**
     * A log entry event.
     */
    public final class Log implements RoutedEvent {
    	public final LogEntry entry;

    	public Log(LogEntry entry) {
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
    		// This delegates to the entry's hash, so a Log hashes the same as the LogEntry it
    		// wraps, yet equals still rejects a bare LogEntry.
    		return entry.hashCode();
    	}

    	@Override
    	public final boolean equals(Object other) {
    		if (this == other) {
    			return true;
    		}
    		// The instanceof test also rejects null before entry is read.
    		return (other instanceof Log) && entry.equals(((Log) other).entry);
    	}
    }
}
