/*
 * Translates failures into AppFault values. The Throwable overload sends PanelApiException
 * instances to the specific overload and maps everything else to Unknown; the specific overload
 * tests the Network, Decode and Server subtypes in turn.
 */
package io.nautilus.android.client.fault;

import io.nautilus.android.client.panel.api.PanelApiException;
import kotlin.NoWhenBranchMatchedException;

/**
 * Maps failures to [AppFault].
 */
public abstract class FaultMappingKt {
	public static final AppFault toFault(PanelApiException e) {
		// Calling getClass forces a NullPointerException on null input before any branch runs.
		e.getClass();
		if (e instanceof PanelApiException.Network) {
			return AppFault.Network;
		}
		if (e instanceof PanelApiException.Decode) {
			return AppFault.ServiceUnavailable;
		}
		if (e instanceof PanelApiException.Server) {
			int status = ((PanelApiException.Server) e).status;
			// The nested ternary maps 401 to SessionExpired, 402 to SubscriptionUnavailable and
			// 429 to TooManyRequests; any other status, such as 500, gives ServiceUnavailable.
			return status != 401 ? status != 402 ? status != 429 ? AppFault.ServiceUnavailable : AppFault.TooManyRequests : AppFault.SubscriptionUnavailable : AppFault.SessionExpired;
		}
		// No other subtype exists; this branch is unreachable.
		throw new NoWhenBranchMatchedException();
	}

	public static final AppFault toFault(Throwable e) {
		// instanceof is false for null, so a null argument yields Unknown.
		return e instanceof PanelApiException ? FaultMappingKt.toFault((PanelApiException) e) : AppFault.Unknown;
	}
}
