package io.nautilus.android.client.panel.api;

/**
 * 删除在线设备成功。
 */
public final class DeleteDeviceResult$Success implements DeleteDeviceResult {
    public static final DeleteDeviceResult$Success INSTANCE = new DeleteDeviceResult$Success();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof DeleteDeviceResult$Success);
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with equals, which accepts any instance of this class.
        return 822471970;
    }

    @Override
    public final String toString() {
        return "Success";
    }
}
