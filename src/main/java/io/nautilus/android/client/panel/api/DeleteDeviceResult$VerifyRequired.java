package io.nautilus.android.client.panel.api;

/**
 * 删除设备前需重新验证；method 为验证方式。
 */
public final class DeleteDeviceResult$VerifyRequired implements DeleteDeviceResult {
    public final VerifyMethod method;

    public DeleteDeviceResult$VerifyRequired(VerifyMethod verifyMethod) {
        this.method = verifyMethod;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Methods are compared by reference.
            return (obj instanceof DeleteDeviceResult$VerifyRequired) && this.method == ((DeleteDeviceResult$VerifyRequired) obj).method;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null method makes hashCode throw NullPointerException.
        return this.method.hashCode();
    }

    @Override
    public final String toString() {
        return "VerifyRequired(method=" + this.method + ")";
    }
}
