/*
 * Turns a PanelApiException into what the auth flow shows, and decides whether the failure lies
 * with the endpoint. Network and decode failures map to fixed string resources, status 429 maps to
 * the rate-limit text, and known server error codes map to their own strings. Device-limit errors
 * go through deviceLimitText, which adds the counts when they are consistent. Unknown codes, and
 * server errors with no code, go through serverMessageOr, which prefers the server's non-blank
 * userMessage over a fallback resource. No state is kept, and each method reads only its argument.
 */
package io.nautilus.android.viewmodel;

import io.nautilus.android.client.panel.api.PanelApiException;
import io.nautilus.android.ui.components.UiText;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import org.xflash.android.R;

public abstract class AuthViewModelKt {
    // Network and decode failures, and gateway errors (502-504) without a user message, blame the endpoint.
    public static final boolean isEndpointFault(PanelApiException error) {
        if (!(error instanceof PanelApiException.Network) && !(error instanceof PanelApiException.Decode)) {
            if (!(error instanceof PanelApiException.Server)) {
                return false;
            }
            PanelApiException.Server server = (PanelApiException.Server) error;
            int status = server.status;
            // Only statuses 502, 503 and 504 with no userMessage count as endpoint faults; e.g.
            // 503 with a null message gives true, while 500, 505, or 502 with a message give
            // false.
            if (502 > status || status >= 505 || server.userMessage != null) {
                return false;
            }
        }
        return true;
    }

    public static final UiText toAuthFlowMessage(PanelApiException error) {
        if (error instanceof PanelApiException.Network) {
            return new UiText.Res(R.string.auth_error_network, ArraysKt.toList(new Object[0]));
        }
        if (error instanceof PanelApiException.Decode) {
            return new UiText.Res(R.string.auth_error_decode, ArraysKt.toList(new Object[0]));
        }
        if (error instanceof PanelApiException.Server) {
            PanelApiException.Server server = (PanelApiException.Server) error;
            // The status is checked before errorCode, so a 429 carrying any code, such as
            // EMAIL_NOT_FOUND, still shows the rate-limit text.
            if (server.status == 429) {
                return new UiText.Res(R.string.auth_rate_limited, ArraysKt.toList(new Object[0]));
            }
            String errorCode = server.errorCode;
            if (errorCode == null) {
                return serverMessageOr(server, R.string.auth_operation_failed);
            }
            // A String switch matches with equals and is case-sensitive; lowercase "banned" and
            // ACCOUNT_SUSPENDED share one text, and RESET_RATE_LIMITED reuses the same string as a
            // 429.
            switch (errorCode) {
                case "INVITE_REQUIRED":
                    return new UiText.Res(R.string.auth_invite_required, ArraysKt.toList(new Object[0]));
                case "banned":
                case "ACCOUNT_SUSPENDED":
                    return new UiText.Res(R.string.auth_error_banned, ArraysKt.toList(new Object[0]));
                case "EMAIL_CODE_INVALID":
                    return new UiText.Res(R.string.auth_email_code_invalid, ArraysKt.toList(new Object[0]));
                case "RESET_RATE_LIMITED":
                    return new UiText.Res(R.string.auth_rate_limited, ArraysKt.toList(new Object[0]));
                case "EMAIL_SUFFIX_NOT_ALLOWED":
                    return new UiText.Res(R.string.auth_email_suffix_not_allowed, ArraysKt.toList(new Object[0]));
                case "EMAIL_NOT_FOUND":
                    return new UiText.Res(R.string.auth_email_not_found, ArraysKt.toList(new Object[0]));
                case "CAPTCHA_FAILED":
                    return new UiText.Res(R.string.auth_captcha_failed, ArraysKt.toList(new Object[0]));
                case "EMAIL_EXISTS":
                    return new UiText.Res(R.string.auth_email_exists, ArraysKt.toList(new Object[0]));
                case "DEVICE_LIMIT_REACHED":
                    return deviceLimitText(server);
                case "EMAIL_CODE_REQUIRED":
                    return new UiText.Res(R.string.auth_email_code_required, ArraysKt.toList(new Object[0]));
                case "REGISTRATION_CLOSED":
                    return new UiText.Res(R.string.auth_registration_closed, ArraysKt.toList(new Object[0]));
                case "INVITE_INVALID":
                    return new UiText.Res(R.string.auth_invite_invalid, ArraysKt.toList(new Object[0]));
                default:
                    return serverMessageOr(server, R.string.auth_operation_failed);
            }
        }
        // Exceptions other than Network, Decode and Server give null, so callers must handle
        // having no message.
        return null;
    }

    public static final UiText.Res deviceLimitText(PanelApiException.Server error) {
        Integer deviceLimit = error.deviceLimit;
        Integer deviceCount = error.deviceCount;
        // The counted text is used only when both numbers are present and count does not exceed
        // limit, with arguments in the order count then limit; e.g. 3 of 3 gives the counted text,
        // while 5 of 3, or a missing value, gives the generic one.
        if (deviceLimit != null && deviceCount != null && deviceCount.intValue() <= deviceLimit.intValue()) {
            return new UiText.Res(R.string.auth_device_limit_reached_count, ArraysKt.toList(new Object[]{deviceCount, deviceLimit}));
        }
        return new UiText.Res(R.string.auth_device_limit_reached, ArraysKt.toList(new Object[0]));
    }

    public static final UiText serverMessageOr(PanelApiException.Server server, int fallbackRes) {
        String userMessage = server.userMessage;
        if (userMessage != null) {
            // A whitespace-only message, such as "  ", is treated as absent, so the fallback
            // resource is returned.
            if (StringsKt.isBlank(userMessage)) {
                userMessage = null;
            }
            if (userMessage != null) {
                return new UiText.Raw(userMessage);
            }
        }
        return new UiText.Res(fallbackRes, ArraysKt.toList(new Object[0]));
    }
}
