/*
 * Persists per-element enabled flags, each keyed by the manual element type plus the marker's
 * name. Lookups and updates go through the inherited find-or-create logic. load reads every row
 * into a marker map for the cache. initialize creates a missing row on a single background thread,
 * while initializeSync does the same on the caller's thread.
 */
package com.elnovio.pl.system.intentionallogging;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import entity.ILElementConfig;

import gw.api.database.Queries;
import gw.entity.IEntityType;
import gw.transaction.Transaction;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import typekey.ILElementType;

class ILElementConfigStore extends LazyUniqueStore<ILElementConfig> {
    private final ExecutorService executor;

    public ILElementConfigStore() {
        final ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("IntentionalLoggerMarkerRegisterer")
                .build();

        // A single thread runs queued initializations one at a time in submission order, and its
        // daemon status keeps it from holding the JVM open.
        this.executor = Executors.newFixedThreadPool(1, threadFactory);
    }

    @Override
    IEntityType getBeanType() {
        return ILElementConfig.TYPE.get();
    }

    /**
     * Identity criteria, type MANUAL and identifier equal to the marker name, are used for lookups
     * and updates so that the stored enabled value plays no part in matching.
     */
    private Criteria<ILElementConfig> criteriaFrom(Marker marker) {
        Criteria<ILElementConfig> result = new Criteria<>();
        result.put(ILElementConfig.TYPE_PROP.get(), ILElementType.TC_MANUAL);
        result.put(ILElementConfig.IDENTIFIER_PROP.get(), marker.getName());
        return result;
    }

    /**
     * Adds the default enabled flag to the identity criteria, and Criteria.apply copies it onto a
     * newly created row.
     */
    private Criteria<ILElementConfig> criteriaFrom(Marker marker, boolean enabledByDefault) {
        Criteria<ILElementConfig> result = criteriaFrom(marker);
        result.put(ILElementConfig.ENABLED_PROP.get(), enabledByDefault);
        return result;
    }

    void setEnabled(Marker marker, boolean enabled) {
        ILElementConfig configEntity = provideWithinNewBundle(criteriaFrom(marker));
        configEntity.setEnabled(enabled);
        configEntity.getBundle().commit();
    }

    @VisibleForTesting
    Optional<ILElementConfig> find(Marker marker) {
        return find(criteriaFrom(marker));
    }

    ImmutableMap<Marker, Boolean> load() {
        ImmutableMap.Builder<Marker, Boolean> builder = ImmutableMap.builder();
        // The query has no filter, so rows of every element type are read; for example, rows
        // "a"=true and "b"=false become {a: true, b: false}.
        Queries.createQuery(ILElementConfig.TYPE).select().forEach(ilElementConfig ->
                builder.put(MarkerFactory.getMarker(ilElementConfig.getIdentifier()), ilElementConfig.isEnabled()));

        return builder.build();
    }

    void setEnabled(Map<Marker, Boolean> changes) {
        // All changes share one new bundle and commit together when runWithNewBundle finishes,
        // while rows that do not exist yet are each created and committed first by
        // provideWithinBundle.
        Transaction.runWithNewBundle(bundle ->
                changes.forEach((marker, enabled) ->
                    provideWithinBundle(criteriaFrom(marker), bundle).setEnabled(enabled)));
    }

    void initialize(Marker marker, boolean enabledByDefault) {
        // Returns without waiting, and any exception from the create is held in the returned
        // Future, which is not kept.
        executor.submit(() -> tryCreateAndCommit(criteriaFrom(marker, enabledByDefault)));
    }

    /**
     * Looks for a matching row first, so repeating the initialization of a marker creates nothing;
     * the inherited create-and-commit runs only when find comes back empty.
     */
    @Override
    ILElementConfig tryCreateAndCommit(Criteria<ILElementConfig> criteria) {
        return find(criteria).orElseGet(() -> super.tryCreateAndCommit(criteria));
    }

    /**
     * Unlike initialize, this runs on the caller's thread, so the row exists, or an exception has
     * been thrown, by the time it returns.
     */
    void initializeSync(Marker marker, boolean enabledByDefault) {
        tryCreateAndCommit(criteriaFrom(marker, enabledByDefault));
    }
}
