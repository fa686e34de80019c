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
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility methods to freeze, unfreeze, delete, and find relationships between FrozenSets and FrozenSetMembers.
 */
public final class FrozenSets {
  private FrozenSets() {}

  /**
   * Creates a FrozenSet with the current system timestamp and the given description, and adds the given beans to it.
   *
   * Beans cannot become frozen unless they implement FrozenSetMember. Beans should not be visible beyond the given
   * Bundle until the Bundle is committed.
   */
  public static FrozenSet freeze(Bundle bundle, Iterable<? extends KeyableBean> beansToFreeze, String frozenDescription) {
    // Empty input is rejected before a FrozenSet is created, so an empty set is never added to the
    // bundle.
    Iterator<? extends KeyableBean> beansToFreezeIterator = beansToFreeze.iterator();
    if (!beansToFreezeIterator.hasNext()) {
      throw new IllegalArgumentException("beansToFreezeIterator is empty");
    }

    FrozenSet frozenSet = new FrozenSet(bundle);
    frozenSet.setFreezeTimestamp(PLDependencies.getSystemClock().getDateTime());
    frozenSet.setDescription(frozenDescription);

    while (beansToFreezeIterator.hasNext()) {
      KeyableBean beanToFreeze = beansToFreezeIterator.next();
      // Checks run per bean. A failure part way through leaves the earlier beans already linked to
      // the new set in the bundle.
      if (!(beanToFreeze instanceof FrozenSetMember)) {
        throw new UnfreezableBeanException(beanToFreeze);
      }

      FrozenSetMember frozenSetMemberToFreeze = (FrozenSetMember) beanToFreeze;
      if (frozenSetMemberToFreeze.isFrozen()) {
        throw new BeanAlreadyFrozenException(frozenSetMemberToFreeze);
      }

      // The link is set on the bundle's copy of the bean. Commit then accepts it because the set
      // is new or the bean had no previous set.
      frozenSetMemberToFreeze = (FrozenSetMember) bundle.add(beanToFreeze);
      frozenSetMemberToFreeze.setFrozenSet(frozenSet);
    }
    return frozenSet;
  }

  /**
   * Remove the given frozen set from all frozen members, then remove the frozen set.
   *
   * Members are found polymorphically across all types that implement FrozenSetMember.
   */
  public static void unfreeze(FrozenSet frozenSet) {
    Bundle bundle = frozenSet.getBundle();
    // Each member is added to the set's own bundle before its link is cleared. Removing the set in
    // that same bundle is what lets commit accept the cleared links.
    for (FrozenSetMember frozenSetMemberToUnfreeze : getMembers(frozenSet)) {
      frozenSetMemberToUnfreeze = bundle.add(frozenSetMemberToUnfreeze);
      frozenSetMemberToUnfreeze.setFrozenSet(null);
    }
    frozenSet.remove(); // Members no longer tie to the frozen set, so unfreezing removes the frozen set.
  }

  /**
   * Delete the given frozen set and all frozen members.
   *
   * Members are found polymorphically across all types that implement FrozenSetMember.
   */
  public static void delete(FrozenSet frozenSet) {
    // Members are not loaded here. They are deleted by a bulk write queued on the bundle, per
    // concrete member type.
    InternalMethods.asBundleInternal(frozenSet.getBundle())
        .addBulkWrite(new BulkDeleteByFrozenSet(frozenSet));
    frozenSet.remove(); // Members are bulk deleted, so the frozen set itself is removed as well.
  }

  /**
   * Gets all members of the given FrozenSet polymorphically.
   */
  public static Iterable<FrozenSetMember> getMembers(FrozenSet frozenSet) {
    // One query per concrete member type; Iterables.concat chains their results without copying
    // them.
    List<IQueryBeanResult<FrozenSetMember>> queries = new LinkedList<>();
    for (IEntityType frozenSetMemberEntityType : getEntityTypesThatImplementFrozenSetMember()) {
      queries.add(getQueryFromFrozenSetAndEntityType(frozenSet, frozenSetMemberEntityType).select());
    }
    return Iterables.concat(queries);
  }

  /**
   * Interface types are filtered out, so only concrete member types are queried or bulk deleted.
   */
  static Set<IEntityType> getEntityTypesThatImplementFrozenSetMember() {
    return MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().stream()
        .filter(type -> TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), type))
        .filter(type -> !type.isInterface())
        .collect(Collectors.toSet());
  }

  static Query<FrozenSetMember> getQueryFromFrozenSetAndEntityType(FrozenSet frozenSet, IEntityType frozenSetMemberEntityType) {
    Query<FrozenSetMember> queryForBeansInFrozenSet = Queries.createQuery(frozenSetMemberEntityType);
    // Retired rows and temporary branches are included so that every row linked to the set is
    // found, for both unfreeze and bulk delete.
    queryForBeansInFrozenSet.withFindRetired(true);
    queryForBeansInFrozenSet.withFindTemporaryBranches(true);
    queryForBeansInFrozenSet.compare(FrozenSetMember.FROZENSET_DYNPROP.get(frozenSetMemberEntityType), Relop.Equals, frozenSet);
    return queryForBeansInFrozenSet;
  }
}
