/*
 * Reads and writes the single global intentional-logging row, which is identified by its singleton
 * property set to true. isEnabled falls back to DEFAULT_STATE, with a warning, when no row exists.
 * setEnabled finds or creates the row through the inherited store logic and commits the new flag
 * in a fresh bundle.
 */
package com.elnovio.pl.system.intentionallogging;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.ILConfig;

import gw.entity.IEntityType;

import java.util.Optional;

class ILConfigStore extends LazyUniqueStore<ILConfig> {
    static final boolean DEFAULT_STATE = true;

    @Override
    IEntityType getBeanType() {
        return ILConfig.TYPE.get();
    }

    /**
     * Every lookup and every new row uses singleton = true, so find matches at most the one global
     * row.
     */
    private Criteria<ILConfig> criteria() {
        Criteria<ILConfig> result = new Criteria<>();
        result.put(ILConfig.SINGLETON_PROP.get(), true);
        return result;
    }

    boolean isEnabled() {
        return find()
                .map(ILConfig::isEnabled)
                .orElseGet(() -> {
                    PLLoggerCategory.IL_CONFIG.warn("Intentional logging configuration does not exist in database, returning default value: " + DEFAULT_STATE);
                    return DEFAULT_STATE;
                });
    }

    /**
     * When no row exists yet, provideWithinNewBundle first commits a new row with singleton set,
     * and this commit then writes the enabled flag.
     */
    void setEnabled(boolean enabled) {
        ILConfig configEntity = provideWithinNewBundle();
        configEntity.setEnabled(enabled);
        configEntity.getBundle().commit();
    }

    @VisibleForTesting
    Optional<ILConfig> find() {
        return find(criteria());
    }

    @VisibleForTesting
    ILConfig provideWithinNewBundle() {
        return provideWithinNewBundle(criteria());
    }
}
