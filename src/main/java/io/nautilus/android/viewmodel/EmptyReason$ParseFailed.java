package io.nautilus.android.viewmodel;

/**
 * Stateless singleton. Any instance equals any other, and the hash is constant, so identity checks
 * are never required.
 */
public final class EmptyReason$ParseFailed implements EmptyReason {
    public static final EmptyReason$ParseFailed INSTANCE = new EmptyReason$ParseFailed();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof EmptyReason$ParseFailed;
    }

    public final int hashCode() {
        return 35317559;
    }

    public final String toString() {
        return "ParseFailed";
    }
}
