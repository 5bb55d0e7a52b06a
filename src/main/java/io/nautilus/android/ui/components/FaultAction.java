/*
 * Actions that can be offered for a fault, each bound to the string resource of its label.
 */
package io.nautilus.android.ui.components;

import org.xflash.android.R;

public enum FaultAction {
    Retry(R.string.common_retry),
    SignIn(R.string.fault_action_sign_in),
    ViewSubscription(R.string.fault_action_view_subscription);

    public final int labelRes;

    FaultAction(int labelRes) {
        this.labelRes = labelRes;
    }
}
