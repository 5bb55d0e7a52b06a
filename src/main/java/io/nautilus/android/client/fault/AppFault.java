package io.nautilus.android.client.fault;

/**
 * Failure categories that panel failures are mapped to.
 */
public enum AppFault {

	/** The panel could not be reached. */
	Network,

	/** The payload could not be decoded, or the panel answered with another error status. */
	ServiceUnavailable,

	/** 401: stored token rejected. */
	SessionExpired,

	/** 402: this account can't serve the app. */
	SubscriptionUnavailable,

	/** 429: too many requests. */
	TooManyRequests,

	/** A local-storage failure. */
	LocalStorage,

	/** Any other failure. */
	Unknown,
}
