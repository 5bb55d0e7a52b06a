package io.nautilus.android.viewmodel;

public final class EmptyReason$NoConfig implements EmptyReason {
    /**
     * Stateless singleton. equals accepts any instance of this class, and the hash is constant, so
     * extra instances still compare equal.
     */
    public static final EmptyReason$NoConfig INSTANCE = new EmptyReason$NoConfig();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof EmptyReason$NoConfig;
    }

    public final int hashCode() {
        return 792853340;
    }

    public final String toString() {
        return "NoConfig";
    }
}
