package io.nautilus.android.client.update;

/** A newer release is available. */
public final class UpdateCheck$Available implements UpdateCheck {

    public final AppUpdate update;

    public UpdateCheck$Available(AppUpdate update) {
        this.update = update;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof UpdateCheck$Available)) {
            return false;
        }

        UpdateCheck$Available that = (UpdateCheck$Available) other;

        // Equality and hash delegate to the wrapped update.
        return this.update.equals(that.update);
    }

    @Override
    public final int hashCode() {
        return this.update.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(update=" + this.update + ")";
    }
}
