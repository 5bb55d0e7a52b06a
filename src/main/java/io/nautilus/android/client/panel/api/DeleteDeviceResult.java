package io.nautilus.android.client.panel.api;

/**
 * 删除在线设备的结果。
 * - [Success]：删除成功
 * - [VerifyRequired]：需重新验证；method 指明验证方式
 */
public interface DeleteDeviceResult {
}
