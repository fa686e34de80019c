/*
 * Keeps one on/off flag per intentional-logging element, keyed by the element's type and name, on
 * top of the lazy find-or-create store. Single lookups default to enabled when no row exists. load
 * reads every row into an immutable map for caching. Writes either commit one row in its own
 * bundle or apply a batch in one shared bundle.
 */
package com.elnovio.pl.system.intentionallogging;

import com.google.common.collect.ImmutableMap;

import entity.ILElementConfig;

import gw.api.database.Queries;
import gw.api.intentionallogging.ILElementIdentifier;
import gw.entity.IEntityType;
import gw.transaction.Transaction;

import java.util.Map;
import java.util.Optional;

class ILElementConfigStore extends LazyUniqueStore<ILElementConfig> {
    private static final boolean DEFAULT = true;

    @Override
    IEntityType getBeanType() {
        return ILElementConfig.TYPE.get();
    }

    /**
     * Type and name together form the lookup key, and the same criteria also fill in those fields
     * on a newly created row.
     */
    private final Criteria<ILElementConfig> criteriaFrom(final ILElementIdentifier ilElementIdentifier) {
        final Criteria<ILElementConfig> result = new Criteria<>();
        result.put(ILElementConfig.TYPE_PROP.get(), ilElementIdentifier.getType());
        result.put(ILElementConfig.IDENTIFIER_PROP.get(), ilElementIdentifier.getName());
        return result;
    }

    public boolean isEnabled(ILElementIdentifier ilElementIdentifier) {
        return find(ilElementIdentifier).map(ILElementConfig::isEnabled).orElse(DEFAULT);
    }

    public void setEnabled(ILElementIdentifier ilElementIdentifier, boolean enabled) {
        final ILElementConfig configEntity = provideWithinNewBundle(criteriaFrom(ilElementIdentifier));
        configEntity.setEnabled(enabled);
        configEntity.getBundle().commit();
    }

    Optional<ILElementConfig> find(ILElementIdentifier ilElementIdentifier) {
        return find(criteriaFrom(ilElementIdentifier));
    }

    ImmutableMap<ILElementIdentifier, Boolean> load() {
        final ImmutableMap.Builder<ILElementIdentifier, Boolean> builder = ImmutableMap.builder();
        // Selects all rows with no filter, so the map holds every stored element whether enabled
        // or not.
        Queries.createQuery(ILElementConfig.TYPE).select()
                .forEach(c -> builder.put(ILElementIdentifier.of(c.getType(), c.getIdentifier()), c.isEnabled()));
        return builder.build();
    }

    public void setEnabled(Map<ILElementIdentifier, Boolean> changes) {
        // The changes share one new bundle, but any missing row is first created and committed on
        // its own by the inherited provide step.
        Transaction.runWithNewBundle (bundle -> {
            changes.forEach((ilElementIdentifier, enabled) -> provideWithinBundle(criteriaFrom(ilElementIdentifier), bundle).setEnabled(enabled));
        });
    }
}
