package io.nautilus.android.client.settings;

import java.util.LinkedHashMap;

/** Env overrides held in an insertion-ordered map. */
public final class MapEnvOverrides {

    /**
     * Holds the caller's map itself, not a copy; iteration follows insertion order.
     */
    public final LinkedHashMap map;

    public MapEnvOverrides(LinkedHashMap map) {
        this.map = map;
    }
}
