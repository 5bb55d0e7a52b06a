/*
 * Holds the registration, login and captcha settings, plus a few counts, read from snake_case
 * panel JSON keys. Every property has a default, so a payload that leaves any key out still
 * decodes.
 */
package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing flags read as false and missing strings as empty. The nullable numeric limits and
 * counts, and turnstileSiteKey, stay null when absent, so callers can tell an unset value from
 * zero or blank.
 */
@Serializable
data class AndroidCommConfig(
    @SerialName("is_email_verify")
    val isEmailVerify: Boolean = false,
    @SerialName("is_invite_force")
    val isInviteForce: Boolean = false,
    @SerialName("is_agreement_enable")
    val isAgreementEnable: Boolean = false,
    @SerialName("email_whitelist_suffix")
    val emailWhitelistSuffix: List<String> = emptyList(),
    @SerialName("is_captcha_enable")
    val isCaptchaEnable: Boolean = false,
    @SerialName("captcha_type")
    val captchaType: String = "",
    @SerialName("turnstile_site_key")
    val turnstileSiteKey: String? = null,
    @SerialName("google_client_id")
    val googleClientId: String = "",
    @SerialName("apple_client_id")
    val appleClientId: String = "",
    @SerialName("website_url")
    val websiteUrl: String = "",
    @SerialName("login_max_attempts")
    val loginMaxAttempts: Int? = null,
    @SerialName("login_rate_limit_window_seconds")
    val loginRateLimitWindowSeconds: Int? = null,
    @SerialName("device_limit")
    val deviceLimit: Int? = null,
    @SerialName("node_count")
    val nodeCount: Int? = null,
    @SerialName("region_count")
    val regionCount: Int? = null,
)
