/*
 * Keeps the global intentional-logging flag in the one row whose singleton property is true, found
 * or lazily created through the inherited store. With no row the flag reads as enabled, and
 * setEnabled changes it in a fresh bundle that it commits at once.
 */
package com.elnovio.pl.system.intentionallogging;

import entity.ILConfig;

import gw.entity.IEntityType;

import java.util.Optional;

class ILConfigStore extends LazyUniqueStore<ILConfig> {
    private static final boolean DEFAULT = true;

    @Override
    IEntityType getBeanType() {
        return ILConfig.TYPE.get();
    }

    private final Criteria<ILConfig> criteria() {
        Criteria<ILConfig> result = new Criteria<>();
        result.put(ILConfig.SINGLETON_PROP.get(), true);
        return result;
    }

    public boolean isEnabled() {
        return find().map(ILConfig::isEnabled).orElse(DEFAULT);
    }

    public void setEnabled(boolean enabled) {
        final ILConfig configEntity = provideWithinNewBundle();
        configEntity.setEnabled(enabled);
        configEntity.getBundle().commit();
    }

    Optional<ILConfig> find() {
        return find(criteria());
    }

    ILConfig provideWithinNewBundle() {
        return provideWithinNewBundle(criteria());
    }
}
