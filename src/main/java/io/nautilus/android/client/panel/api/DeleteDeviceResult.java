/*
 * Models the two outcomes of deleting an online device: the Success singleton, or VerifyRequired
 * carrying the verification method.
 */
package io.nautilus.android.client.panel.api;

/**
 * 删除在线设备的结果。
 * - [Success]：删除成功
 * - [VerifyRequired]：需重新验证；method 指明验证方式
 */
public interface DeleteDeviceResult {
    /**
     * 删除在线设备成功。
     */
    public final class Success implements DeleteDeviceResult {
        public static final Success INSTANCE = new Success();

        @Override
        public final boolean equals(Object obj) {
            return this == obj || (obj instanceof Success);
        }

        @Override
        public final int hashCode() {
            // A constant hash is consistent with equals, which treats every Success as equal.
            return 822471970;
        }

        @Override
        public final String toString() {
            return "Success";
        }
    }

    /**
     * 删除设备前需重新验证；method 为验证方式。
     */
    public final class VerifyRequired implements DeleteDeviceResult {
        public final VerifyMethod method;

        public VerifyRequired(VerifyMethod verifyMethod) {
            this.method = verifyMethod;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this != obj) {
                // Equal only when both hold the identical method, compared with ==.
                return (obj instanceof VerifyRequired) && this.method == ((VerifyRequired) obj).method;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // The hash follows method, matching equals.
            return this.method.hashCode();
        }

        @Override
        public final String toString() {
            return "VerifyRequired(method=" + this.method + ")";
        }
    }
}
