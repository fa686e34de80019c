/*
 * Keeps an in-memory map from element marker to enabled flag, rebuilt from all element rows by the
 * store's load. isEnabled returns empty for a marker that has no row, leaving the default to the
 * caller. get exposes the whole map.
 */
package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;

import entity.ILElementConfig;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Marker;

class IntentionalLoggingElementConfigurationCache extends RarelyChangingBeanDataCache<Map<Marker, Boolean>> {
    private final ILElementConfigStore ilElementConfigStore = new ILElementConfigStore();

    IntentionalLoggingElementConfigurationCache(Duration refreshIntreval) {
        super(ILElementConfig.TYPE, refreshIntreval);
    }

    @Override
    protected Map<Marker, Boolean> createCacheState() {
        return ilElementConfigStore.load();
    }

    /**
     * For example, a cached map {m1: false} gives Optional[false] for m1 and an empty Optional for
     * m2.
     */
    public Optional<Boolean> isEnabled(Marker marker) {
        return Optional.ofNullable(getCacheState().get(marker));
    }

    Map<Marker, Boolean> get() {
        return getCacheState();
    }
}
