/*
 * Rejects bundle changes that break frozen-set rules, throwing a FrozenSetException subclass at
 * the first violation found. validateFrozenSetMembers checks updated beans, then inserted ones,
 * then those to be removed. Updated and inserted beans first get their foreign keys to
 * FrozenSetMember types checked, using a shared map built once from entity metadata. Member beans
 * are then judged by comparing their current frozen-set link with the link's original loaded
 * value.
 */
package com.elnovio.pl.persistence.frozenset;

import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.FrozenSet;
import entity.FrozenSetMember;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Collection;

public class FrozenSetBundleCommitValidator {
  /**
   * Built on first use and shared by all instances, so every entity type is scanned once rather
   * than on each commit.
   */
  private static final LocklessLazyVar<FrozenSetMemberForeignKeyMap> _frozenSetMemberForeignKeyMap =
      new LocklessLazyVar<FrozenSetMemberForeignKeyMap>() {
        @Override
        protected FrozenSetMemberForeignKeyMap init() {
          return new FrozenSetMemberForeignKeyMap();
        }
      };

  private BundleInternal _bundleInternal;

  public FrozenSetBundleCommitValidator(Bundle bundle) {
    _bundleInternal = InternalMethods.asBundleInternal(bundle);
  }

  public void validateFrozenSetMembers() {
    verifyUpdatedBeans();
    verifyInsertedBeans();
    verifyDeletedBeans();
  }

  private void verifyUpdatedBeans() {
    for (KeyableBean updatedBean : _bundleInternal.getUpdatedBeans()) {
      verifyFKToFrozenSetMember(updatedBean);
      if (updatedBean instanceof FrozenSetMember) {
        verifyUpdatedFrozenSetMember((FrozenSetMember) updatedBean);
      }
    }
  }

  private void verifyInsertedBeans() {
    for (KeyableBean insertedBean : _bundleInternal.getInsertedBeans()) {
      verifyFKToFrozenSetMember(insertedBean);
      if (insertedBean instanceof FrozenSetMember) {
        verifyInsertedFrozenSetMember((FrozenSetMember) insertedBean);
      }
    }
  }

  private void verifyDeletedBeans() {
    // Items arrive as Object, and only FrozenSetMember instances are checked; anything else
    // passes.
    for (Object objectForDelete : _bundleInternal.getBeansToBeRemoved(true)) {
      if (objectForDelete instanceof FrozenSetMember) {
        verifyDeletedFrozenSetMember((FrozenSetMember) objectForDelete);
      }
      // Note: requiring that a FrozenSet should be unfrozen before being deleted omits two cases:
      // We allow deleting a FrozenSet whose members have all been unfrozen...
      // We also don't verify that the FrozenSet is not link-referenced by other members.
    }
  }

  /**
   * Every mapped key is checked on a new bean, but only the changed keys on an existing one. A
   * type with no mapped keys yields an empty collection, so nothing runs.
   */
  private void verifyFKToFrozenSetMember(KeyableBean bean) {
    boolean beanIsNew = bean.isNew();
    final IEntityType beanIntrinsicType = bean.getIntrinsicType();
    Collection<IForeignKeyPropertyInfo> foreignKeysToFrozenSetMember =
        _frozenSetMemberForeignKeyMap.get().getForeignKeysToFrozenSetMember(beanIntrinsicType);
    for (IForeignKeyPropertyInfo foreignKeyPropertyInfo : foreignKeysToFrozenSetMember) {
      if (beanIsNew || bean.isFieldChanged(foreignKeyPropertyInfo)) {
        verifyFKToFrozenSetMember(bean, foreignKeyPropertyInfo);
      }
    }
  }

  /**
   * A frozen target may be referenced only from a member of that same set. For example, bean A in
   * set S may point at frozen B in S, but an unfrozen bean or a bean in another set throws. A null
   * target or an unfrozen target passes.
   */
  private void verifyFKToFrozenSetMember(KeyableBean bean, IForeignKeyPropertyInfo foreignKeyPropertyInfo) {
    FrozenSetMember frozenSetMemberTargetBean = (FrozenSetMember) bean.getFieldValue(foreignKeyPropertyInfo);
    if (frozenSetMemberTargetBean != null && frozenSetMemberTargetBean.isFrozen()) {
      if (!beanIsInFrozenSet(bean, frozenSetMemberTargetBean.getFrozenSet())) {
        throw new ForeignKeySetToFrozenBeanException(bean);
      }
    }
  }

  private boolean beanIsInFrozenSet(KeyableBean bean, FrozenSet frozenSet) {
    return (bean instanceof FrozenSetMember)
        && frozenSet.equals(((FrozenSetMember) bean).getFrozenSet());
  }

  /**
   * A member that was frozen before and is still frozen cannot change at all. A member whose link
   * went from a set to null is rejected unless that old set is also being deleted in this bundle.
   */
  private void verifyUpdatedFrozenSetMember(FrozenSetMember frozenSetMember) {
    if (hasBeenFrozen(frozenSetMember)) {
      throw new FrozenBeanChangedException(frozenSetMember);
    } else if (isBeingRemovedFromFrozenSet(frozenSetMember)) {
      throw new BeanRemovedFromFrozenSetException(frozenSetMember);
    }
  }

  private boolean hasBeenFrozen(FrozenSetMember frozenSetMember) {
    return frozenSetMember.isFrozen() && wasPreviouslyFrozen(frozenSetMember);
  }

  private boolean wasPreviouslyFrozen(FrozenSetMember frozenSetMember) {
    return getPreviousFrozenSetKey(frozenSetMember) != null;
  }

  private boolean isBeingRemovedFromFrozenSet(FrozenSetMember frozenSetMember) {
    if (frozenSetMember.isFrozen()) {
      // If it's still frozen, it's not being removed.
      return false;
    }

    FrozenSet previousFrozenSet = getPreviousFrozenSet(frozenSetMember);
    return previousFrozenSet != null && !_bundleInternal.isForDelete(previousFrozenSet.getID());
  }

  private FrozenSet getPreviousFrozenSet(FrozenSetMember frozenSetMember) {
    Key previousFrozenSetKey = getPreviousFrozenSetKey(frozenSetMember);
    return previousFrozenSetKey!= null ? (FrozenSet) _bundleInternal.loadBean(previousFrozenSetKey) : null;
  }

  /**
   * The original value is the stored Key, not a bean; null means the member was loaded unfrozen.
   */
  private Key getPreviousFrozenSetKey(FrozenSetMember frozenSetMember) {
    ILinkPropertyInfo frozenSetField = getFrozenSetField(frozenSetMember);
    return (Key) frozenSetMember.getOriginalValue(frozenSetField);
  }

  private ILinkPropertyInfo getFrozenSetField(FrozenSetMember frozenSetMember) {
    return FrozenSetMember.FROZENSET_DYNPROP.get(frozenSetMember.getIntrinsicType());
  }

  /**
   * A new member may be frozen only into a set that is itself new in this bundle, such as the set
   * freeze creates. Joining a set that is already stored throws.
   */
  private void verifyInsertedFrozenSetMember(FrozenSetMember frozenSetMember) {
    if (frozenSetMember.isFrozen() && !frozenSetMember.getFrozenSet().isNew()) {
      throw new BeanAddedToExistingFrozenSetException(frozenSetMember);
    }
  }

  /**
   * A member can be deleted only after it has been unfrozen.
   */
  private void verifyDeletedFrozenSetMember(FrozenSetMember frozenSetMemberForDelete) {
    if (frozenSetMemberForDelete.isFrozen()) {
      throw new FrozenBeanDeletedException(frozenSetMemberForDelete);
    }
  }
}
