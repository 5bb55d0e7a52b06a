/*
 * Immutable value holder for one connection's details: identifiers, network, host, a chain of
 * names, byte counters, start time, matched rule and payload, process, and destination address and
 * port. Equality compares all twelve fields, hashCode folds the same twelve fields with multiplier
 * 31, and toString lists them in declaration order, so equal objects print and hash alike.
 */
package io.nautilus.android.client;

import java.util.List;

public final class ConnectionInfo {
	public final String id;
	public final String network;
	public final String host;
	/**
	 * The list reference is stored as passed, so later changes to it show through equals, hashCode
	 * and toString; List equality compares the elements in order.
	 */
	public final List<String> chain;
	public final long upBytes;
	public final long downBytes;
	public final long startMs;
	public final String rule;
	public final String rulePayload;
	public final String process;
	public final String destIp;
	public final int destPort;

	public ConnectionInfo(String id, String network, String host, List<String> chain, long upBytes, long downBytes, long startMs, String rule, String rulePayload, String process, String destIp, int destPort) {
		this.id = id;
		this.network = network;
		this.host = host;
		this.chain = chain;
		this.upBytes = upBytes;
		this.downBytes = downBytes;
		this.startMs = startMs;
		this.rule = rule;
		this.rulePayload = rulePayload;
		this.process = process;
		this.destIp = destIp;
		this.destPort = destPort;
	}

	@Override public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ConnectionInfo)) return false;
		ConnectionInfo that = (ConnectionInfo) o;
		// Every reference field of this object is dereferenced, so a null field throws
		// NullPointerException instead of comparing unequal; the long counters and the port
		// compare with ==.
		return id.equals(that.id) && network.equals(that.network) && host.equals(that.host) && chain.equals(that.chain) && upBytes == that.upBytes && downBytes == that.downBytes && startMs == that.startMs && rule.equals(that.rule) && rulePayload.equals(that.rulePayload) && process.equals(that.process) && destIp.equals(that.destIp) && destPort == that.destPort;
	}

	@Override public final int hashCode() {
		final int prime = 31;
		// The hash folds the same fields equals uses, so equal objects get equal hashes, and int
		// overflow just wraps; for example, an id hash of 1 and a network hash of 2 give 31*1+2 =
		// 33 before host is added.
		int result = id.hashCode();
		result = prime * result + network.hashCode();
		result = prime * result + host.hashCode();
		result = prime * result + chain.hashCode();
		// Long.hashCode XORs the high and low 32 bits, so counters beyond int range still change
		// the hash.
		result = prime * result + Long.hashCode(upBytes);
		result = prime * result + Long.hashCode(downBytes);
		result = prime * result + Long.hashCode(startMs);
		result = prime * result + rule.hashCode();
		result = prime * result + rulePayload.hashCode();
		result = prime * result + process.hashCode();
		result = prime * result + destIp.hashCode();
		result = prime * result + destPort;
		return result;
	}

	@Override public final String toString() {
		return "ConnectionInfo(" + "id=" + id + ", " + "network=" + network + ", " + "host=" + host + ", " + "chain=" + chain + ", " + "upBytes=" + upBytes + ", " + "downBytes=" + downBytes + ", " + "startMs=" + startMs + ", " + "rule=" + rule + ", " + "rulePayload=" + rulePayload + ", " + "process=" + process + ", " + "destIp=" + destIp + ", " + "destPort=" + destPort + ")";
	}
}
