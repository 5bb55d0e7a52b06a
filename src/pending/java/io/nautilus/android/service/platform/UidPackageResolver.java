package io.nautilus.android.service.platform;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.AbstractMap$$ExternalSyntheticLambda0;

/**
 * Resolves UIDs to package names through the given lookup, caching the results.
 */
public final class UidPackageResolver {
    public final AbstractMap$$ExternalSyntheticLambda0 lookup;

    /**
     * A concurrent map lets several threads read and fill the cache without external locking.
     */
    public final ConcurrentHashMap cache;

    public UidPackageResolver(AbstractMap$$ExternalSyntheticLambda0 lookup) {
        this.lookup = lookup;
        this.cache = new ConcurrentHashMap<>();
    }
}
