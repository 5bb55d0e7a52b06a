package io.nautilus.android.client.settings;

import kotlin.collections.CollectionsKt;

/** Every persisted setting, with its name, type and default declared once. */
public abstract class SettingKeys {

    /** Status-bar speed readout. */
    public static final BoolKey statusbarSpeed = new BoolKey("statusbar_speed", true);

    /** Disables the notification-permission check. */
    public static final BoolKey disableNotifCheck = new BoolKey("disable_notif_check", false);

    /** Hide the notification. */
    public static final BoolKey hideNotif = new BoolKey("hide_notif", false);

    /** Notification timer. */
    public static final BoolKey notifTimer = new BoolKey("notif_timer", true);

    /** Accessibility mode. */
    public static final BoolKey a11yMode = new BoolKey("a11y_mode", false);

    /** Test timeout in milliseconds. */
    public static final IntKey testTimeoutMs = new IntKey("test_timeout_ms", 5000);

    /** Theme preference. */
    public static final StringKey appTheme = new StringKey("app_theme", "dark");

    /** LAN filter toggle. */
    public static final BoolKey lanFilter = new BoolKey("lan_filter", false);

    /** Allow apps to bypass the VPN. */
    public static final BoolKey allowBypassVpn = new BoolKey("allow_bypass_vpn", true);

    /** Start on boot. */
    public static final BoolKey bootStart = new BoolKey("boot_start", false);

    /** Routing mode. */
    public static final StringKey routeMode = new StringKey("route_mode", "rule");

    /** VPN interface MTU. */
    public static final IntKey vpnMtu = new IntKey("vpn_mtu", 1500);

    /** TLS fingerprint preset. */
    public static final StringKey tlsFingerprint = new StringKey("tls_fingerprint", "classic");

    /** Disable TLS certificate verification. */
    public static final BoolKey skipTlsVerify = new BoolKey("skip_tls_verify", false);

    /** Force UDP. */
    public static final BoolKey forceUdp = new BoolKey("force_udp", false);

    /** IPv6 handling mode. */
    public static final StringKey ipv6Mode = new StringKey("ipv6_mode", "auto");

    /** Apps that bypass the tunnel; defaults to the empty set. */
    public static final StringSetKey bypassApps = new StringSetKey();

    /** Where the panel URL list is, in place of the one the app names; blank keeps the app's. */
    public static final StringKey panelUrlList = new StringKey("panel_url_list", "");

    static {
        // Static fields initialise in textual order, so every key above is already set when this
        // block runs; moving the block above a field would put null in the list. The list follows
        // declaration order. bypassApps takes no arguments because StringSetKey fixes its own name
        // and empty default. Defaults worth noting: testTimeoutMs is 5000 ms, five seconds, and
        // vpnMtu is 1500.
        CollectionsKt
                .listOf(new SettingKey[]{SettingKeys.statusbarSpeed, SettingKeys.disableNotifCheck, SettingKeys.hideNotif,
                        SettingKeys.notifTimer, SettingKeys.a11yMode, SettingKeys.testTimeoutMs,
                        SettingKeys.appTheme, SettingKeys.lanFilter, SettingKeys.allowBypassVpn, SettingKeys.bootStart,
                        SettingKeys.routeMode, SettingKeys.vpnMtu, SettingKeys.tlsFingerprint, SettingKeys.skipTlsVerify,
                        SettingKeys.forceUdp, SettingKeys.ipv6Mode, SettingKeys.bypassApps, SettingKeys.panelUrlList});
    }
}
