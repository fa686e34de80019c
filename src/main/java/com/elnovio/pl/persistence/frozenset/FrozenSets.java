package com.elnovio.pl.persistence.frozenset;

import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.FrozenSet;
import entity.FrozenSetMember;
import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This is a holder class for the implementation of name frozen sets of beans.
 */
public final class FrozenSets {

    /**
     * Freezes a set of beans in a new frozen set.
     *
     * @return  the created frozen set
     *
     * @throws IllegalArgumentException     if `beansToFreeze` is empty
     * @throws FrozenSetNotEnabledException if frozen sets are not enabled
     * @throws UnfreezableBeanException     if a bean can't be frozen (see {@link UnfreezableBeanException})
     * @throws BeanAlreadyFrozenException   if a bean is already frozen
     */
    public static FrozenSet freeze(final Bundle bundle, final Iterable<? extends KeyableBean> beansToFreeze, final String frozenDescription){
        // The feature flag is checked before the empty-input check, so a disabled feature is
        // reported even when no beans are given.
        if (!PLConfigParameters.FrozenSetsEnabled.getValue()) {
            throw new FrozenSetNotEnabledException();
        }

        // The iterator is taken once and reused by the loop below, so the bean seen by the
        // emptiness check is still frozen.
        final Iterator<? extends KeyableBean> beansToFreezeIterator = beansToFreeze.iterator();
        if (!beansToFreezeIterator.hasNext()) {
            throw new IllegalArgumentException("beansToFreezeIterator is empty");
        }

        // The set is created in the bundle before any bean is validated, so an exception partway
        // through leaves the set and any members already assigned in the bundle.
        final FrozenSet frozenSet = new FrozenSet(bundle);
        frozenSet.setFreezeTimestamp(PLDependencies.getSystemClock().getDateTime());
        frozenSet.setDescription(frozenDescription);

        while (beansToFreezeIterator.hasNext()) {
            final KeyableBean beanToFreeze = beansToFreezeIterator.next();
            if (!(beanToFreeze instanceof FrozenSetMember)) {
                throw new UnfreezableBeanException(beanToFreeze);
            }

            FrozenSetMember frozenSetMemberToFreeze = (FrozenSetMember) beanToFreeze;
            if (frozenSetMemberToFreeze.isFrozen()) {
                throw new BeanAlreadyFrozenException(frozenSetMemberToFreeze);
            }

            // The setter is called on the bean that bundle.add returns, which is the copy held by
            // this bundle.
            frozenSetMemberToFreeze = (FrozenSetMember) bundle.add(beanToFreeze);
            frozenSetMemberToFreeze.setFrozenSet(frozenSet);
        }

        return frozenSet;
    }

    /**
     * Remove the given frozen set and unfreeze the beans that were in it.
     */
    public static void unfreeze(final FrozenSet frozenSet) {
        final Bundle bundle = frozenSet.getBundle();
        for (FrozenSetMember frozenSetMemberToUnfreeze: getMembers(frozenSet)) {
            // The set is cleared on the bean returned by bundle.add so that the change is made in
            // the frozen set's own bundle.
            frozenSetMemberToUnfreeze = bundle.add(frozenSetMemberToUnfreeze);
            frozenSetMemberToUnfreeze.setFrozenSet(null);
        }
        // Members are detached before the set itself is removed.
        frozenSet.remove();
    }

    /**
     * Immediate purge all members within given frozen set, clean up frozen set.
     */
    public static void delete(final FrozenSet frozenSet){
        // Members are removed by one bulk write queued on the bundle, not loaded one by one as
        // unfreeze does.
        InternalMethods.asBundleInternal(frozenSet.getBundle()).addBulkWrite(new BulkDeleteByFrozenSet(frozenSet));
        frozenSet.remove();
    }

    /**
     * Iterate all bean members in `frozenSet`. Could take a long time for a big list of beans!
     */
    public static Iterable<FrozenSetMember> getMembers(final FrozenSet frozenSet) {
        final List<IQueryBeanResult<FrozenSetMember>> queries = new LinkedList<IQueryBeanResult<FrozenSetMember>>();
        for (final IEntityType frozenSetMemberEntityType : getEntityTypesThatImplementFrozenSetMember()) {
            queries.add(
                getQueryFromFrozenSetAndEntityType(frozenSet, frozenSetMemberEntityType).select()
            );
        }

        // The per-type results are chained together, not copied into one list.
        return Iterables.concat(queries);
    }

    // Helper static member functions

    /** Finds the concrete entity types that implement {@link FrozenSetMember}. */
    static Set<IEntityType> getEntityTypesThatImplementFrozenSetMember() {
        // Interface types are dropped so that each query in getMembers targets a concrete entity
        // type.
        return MetadataDependencies
            .getIntrinsicTypeFactory()
            .getAllEntityTypes()
            .stream()
            .filter(type -> TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), type))
            .filter(type -> !type.isInterface())
            .collect(Collectors.toSet());
    }

    /**
     * The frozen-set property is looked up per entity type, so one query is built for each type.
     */
    static Query<FrozenSetMember> getQueryFromFrozenSetAndEntityType(
        FrozenSet frozenSet, IEntityType frozenSetMemberEntityType) {
        // Include retired beans and temporary branches so every member of the set is found.
        final Query<FrozenSetMember> queryForBeansInFrozenSet = Queries.createQuery(frozenSetMemberEntityType);
        queryForBeansInFrozenSet.withFindRetired(true);
        queryForBeansInFrozenSet.withFindTemporaryBranches(true);

        queryForBeansInFrozenSet.compare(
            FrozenSetMember.FROZENSET_DYNPROP.get(frozenSetMemberEntityType),
            Relop.Equals, frozenSet);
        return queryForBeansInFrozenSet;
    }

    /**
     * This is a static holder and is never instantiated.
     */
    private FrozenSets() { }
}
