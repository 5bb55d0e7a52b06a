package io.nautilus.android.client.update;

/** No newer build is available. */
public final class UpdateCheck$UpToDate implements UpdateCheck {

    /**
     * Use this shared instance.
     */
    public static final UpdateCheck$UpToDate INSTANCE = new UpdateCheck$UpToDate();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Any instance equals any other, matching the fixed hash below.
        if (other instanceof UpdateCheck$UpToDate) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return 894457223;
    }

    @Override
    public final String toString() {
        return "UpToDate";
    }
}
