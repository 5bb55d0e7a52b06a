/*
 * Immutable triple of type, payload and proxy strings, with field-wise equality, a 31-multiplier
 * hash over the same three fields, and a toString that lists them in order.
 */
package io.nautilus.android.client;

public final class RuleInfo {
	public final String type;
	public final String payload;
	public final String proxy;

	public RuleInfo(String type, String payload, String proxy) {
		this.type = type;
		this.payload = payload;
		this.proxy = proxy;
	}

	@Override public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RuleInfo)) return false;
		RuleInfo that = (RuleInfo) o;
		// All three fields are dereferenced, so a null in any field of this object throws
		// NullPointerException.
		return type.equals(that.type) && payload.equals(that.payload) && proxy.equals(that.proxy);
	}

	@Override public final int hashCode() {
		final int prime = 31;
		int result = type.hashCode();
		result = prime * result + payload.hashCode();
		result = prime * result + proxy.hashCode();
		return result;
	}

	@Override public final String toString() {
		return "RuleInfo(" + "type=" + type + ", " + "payload=" + payload + ", " + "proxy=" + proxy + ")";
	}
}
