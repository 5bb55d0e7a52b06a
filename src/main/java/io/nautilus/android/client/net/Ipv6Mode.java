/*
 * Three IPv6 routing modes, AUTO, ON and OFF, with no behaviour defined here.
 */
package io.nautilus.android.client.net;

/**
 * IPv6 路由模式。
 */
public enum Ipv6Mode {
    AUTO,
    ON,
    OFF;
}
