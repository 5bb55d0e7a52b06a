package io.nautilus.android.client.settings;

import java.util.Map;

/** Env overrides held in an insertion-ordered map. */
public final class MapEnvOverrides {

    /**
     * Holds the caller's map itself, not a copy; iteration follows insertion order.
     */
    public final Map map;

    public MapEnvOverrides(Map map) {
        this.map = map;
    }

    /** The override for the setting named [name], or null when none is given. */
    public final String get(String name) {
        Object value = map.get(name);
        return value == null ? null : value.toString();
    }
}
