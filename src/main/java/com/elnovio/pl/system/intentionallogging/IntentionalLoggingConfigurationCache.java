/*
 * Caches the global enabled flag, recomputed from the config store, which reports true when no
 * config row exists; isEnabled returns the current cached value.
 */
package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;

import entity.ILConfig;

import java.time.Duration;

class IntentionalLoggingConfigurationCache extends RarelyChangingBeanDataCache<Boolean> {
    private final ILConfigStore ilConfigStore = new ILConfigStore();

    IntentionalLoggingConfigurationCache(Duration refreshInterval) {
        super(ILConfig.TYPE, refreshInterval);
    }

    @Override
    protected Boolean createCacheState() {
        return ilConfigStore.isEnabled();
    }

    public Boolean isEnabled() {
        return getCacheState();
    }
}
