/*
 * Holds one process-wide PublishedAPIs instance, built by PublishedAPIsConfigLoader on the first
 * getPublishedAPIs call and reused until clear() drops it, so that the next call loads it again.
 */
package com.elnovio.pl.rest.publish;

import gw.util.concurrent.LocklessLazyVar;

import org.jetbrains.annotations.NotNull;

public class PublishedAPIsConfigCache {
    public static final String FILE_NAME = "published-apis.yaml";

    /**
     * The loader runs inside init, so nothing is read until the first access.
     */
    private static final LocklessLazyVar<PublishedAPIs> _publishedApis =
        new LocklessLazyVar<PublishedAPIs>() {
            @Override
            protected PublishedAPIs init() {
                return new PublishedAPIsConfigLoader().loadConfig();
            }
        };

    /**
     * Clears the PublishedAPIs so they will be loaded from config on next access.
     */
    public static void clear() {
        _publishedApis.clear();
    }

    @NotNull
    public static PublishedAPIs getPublishedAPIs() {
        return _publishedApis.get();
    }
}
