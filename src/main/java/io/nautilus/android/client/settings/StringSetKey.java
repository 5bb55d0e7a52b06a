package io.nautilus.android.client.settings;

import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;

/** The string-set preference key "bypass_apps", whose default is the empty set. */
public final class StringSetKey implements SettingKey<Set<String>> {

    @Override
    public final String getName() {
        // The name is fixed, so every instance maps to the same stored preference.
        return "bypass_apps";
    }

    @Override
    public final Set<String> getDefault() {
        return SetsKt.emptySet();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringSetKey)) {
            return false;
        }

        // Every instance has the same name and the same empty default.
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash is required because equals treats all instances as equal.
        return 1969554871;
    }

    @Override
    public final String toString() {
        return "StringSetKey(name=bypass_apps"
                + ", default=" + EmptySet.INSTANCE
                + ")";
    }
}
