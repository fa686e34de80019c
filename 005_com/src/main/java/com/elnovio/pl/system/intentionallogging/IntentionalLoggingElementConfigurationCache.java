/*
 * Caches the per-element enabled map, rebuilt from the element store's full load, and answers
 * lookups against that snapshot.
 */
package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;

import entity.ILElementConfig;

import gw.api.intentionallogging.ILElement;
import gw.api.intentionallogging.ILElementIdentifier;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

class IntentionalLoggingElementConfigurationCache extends RarelyChangingBeanDataCache<Map<ILElementIdentifier, Boolean>> {
    /**
     * A separate store instance from the one the configuration service writes through.
     */
    private final ILElementConfigStore ilElementConfigStore = new ILElementConfigStore();

    IntentionalLoggingElementConfigurationCache(Duration refreshIntreval) {
        super(ILElementConfig.TYPE, refreshIntreval);
    }

    @Override
    protected Map<ILElementIdentifier, Boolean> createCacheState() {
        return ilElementConfigStore.load();
    }

    public Boolean isEnabled(final ILElement ilElement) {
        // A missing identifier counts as enabled, matching the store's default, so an element
        // never configured returns true.
        return Optional.ofNullable(getCacheState().get(ilElement.getIdentifier())).orElse(true);
    }

    public Map<ILElementIdentifier, Boolean> getIsEnabledElementMap() {
        return getCacheState();
    }
}
