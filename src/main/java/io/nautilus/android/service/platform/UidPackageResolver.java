package io.nautilus.android.service.platform;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function1;

/**
 * Resolves UIDs to package names through the given lookup, caching the results.
 */
public final class UidPackageResolver {
    public final Function1<Integer, String> lookup;

    /**
     * A concurrent map lets several threads read and fill the cache without external locking.
     */
    public final ConcurrentHashMap<Integer, String> cache;

    public UidPackageResolver(Function1<Integer, String> lookup) {
        this.lookup = lookup;
        this.cache = new ConcurrentHashMap<>();
    }
}
