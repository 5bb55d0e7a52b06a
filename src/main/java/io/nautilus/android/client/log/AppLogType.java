/*
 * Five categories that AppLog.record attaches to each entry; i uses CORE.
 */
package io.nautilus.android.client.log;

/** 应用级日志条目分类。 */
public enum AppLogType {
    VPN, SUB, AUTH, CORE, SYS;

    AppLogType() {
    }
}
