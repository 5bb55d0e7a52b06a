/*
 * Pairs two resource ids, a value label and a description label, as one immutable value.
 */
package io.nautilus.android.ui.main;

// A route mode's value and description label resources, kept together so they can't drift apart.
public final class RouteModeStatResources {
    public final int value;

    public final int description;

    public RouteModeStatResources(final int value, final int description) {
        this.value = value;
        this.description = description;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof RouteModeStatResources)) return false;
        final RouteModeStatResources other = (RouteModeStatResources) o;
        // Both ids must match; swapping them yields a different value.
        return value == other.value && description == other.description;
    }

    @Override
    public final int hashCode() {
        // With value 3 and description 5 the hash is 3*31+5 = 98, while value 5 and description 3
        // give 158.
        return value * 31 + description;
    }

    @Override
    public final String toString() {
        return "RouteModeStatResources(value=" + value + ", description=" + description + ")";
    }
}
