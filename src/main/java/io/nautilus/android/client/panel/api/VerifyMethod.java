/*
 * Enumerates two verification choices, Password and EmailCode, with no attached data.
 */
package io.nautilus.android.client.panel.api;

public enum VerifyMethod {
    Password,
    EmailCode
}
