/*
 * Checks a bundle's pending updates, inserts and deletes against frozen-set rules, throwing a
 * FrozenBeanException subclass at the first violation. Updated and inserted beans are checked for
 * foreign keys that point at a frozen member of another frozen set. Frozen set members among them
 * are then checked for changes to frozen state or membership. Earlier membership is read from the
 * original value of each member's frozen-set link, and loaded through the bundle when needed.
 */
package com.elnovio.pl.persistence.frozenset;

import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.FrozenSet;
import entity.FrozenSetMember;
import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Collection;

public class FrozenSetBundleCommitValidator {

  /**
   * Lazily built map of the foreign keys to frozen set members, per entity type.
   */
  private static final LocklessLazyVar<FrozenSetMemberForeignKeyMap> _frozenSetMemberForeignKeyMap
      = new LocklessLazyVar<FrozenSetMemberForeignKeyMap>() {
    @Override
    protected FrozenSetMemberForeignKeyMap init() {
      return new FrozenSetMemberForeignKeyMap();
    }
  };

  private BundleInternal _bundleInternal;

  public FrozenSetBundleCommitValidator(Bundle bundle) {
    _bundleInternal = InternalMethods.asBundleInternal(bundle);
  }

  /**
   * Validates the integrity of frozen set members, based on an existing Bundle, when frozen sets are enabled. If a
   * bean hierarchy is invalid, the method throws an exception.
   * <p/>
   * Throws exceptions for these errors:
   * <p/>
   * <ul>
   * <li>Inserting a frozen {@link FrozenSetMember} into an existing frozen set</li>
   * <li>Modifying a {@link FrozenSetMember} that's been frozen</li>
   * <li>Removing a {@link FrozenSetMember} from its frozen set, unless that frozen set is being deleted</li>
   * <li>Deleting a {@link FrozenSetMember} that's been frozen</li>
   * <li>Changing a field to point at a frozen {@link FrozenSetMember} of another frozen set</li>
   * </ul>
   * <p/>
   */
  public void validateFrozenSetMembers() {
    // When the parameter is false, no check runs. Otherwise the order of the three passes decides
    // which error is reported when a bundle breaks several rules.
    if (PLConfigParameters.FrozenSetsEnabled.getValue()) {
      verifyUpdatedBeans();
      verifyInsertedBeans();
      verifyDeletedBeans();
    }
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
    // Entries come back as plain objects, so only the frozen set members among them are checked.
    for (Object objectForDelete : _bundleInternal.getBeansToBeRemoved(true)) {
      if (objectForDelete instanceof FrozenSetMember) {
        verifyDeletedFrozenSetMember((FrozenSetMember) objectForDelete);
      }
    }
  }

  private void verifyFKToFrozenSetMember(KeyableBean bean) {
    boolean beanIsNew = bean.isNew();
    IEntityType beanIntrinsicType = bean.getIntrinsicType();
    Collection<IForeignKeyPropertyInfo> foreignKeysToFrozenSetMember = _frozenSetMemberForeignKeyMap.get().getForeignKeysToFrozenSetMember(beanIntrinsicType);
    for (IForeignKeyPropertyInfo foreignKeyPropertyInfo : foreignKeysToFrozenSetMember) {
      // A new bean is checked on every such key, but an existing bean only on keys whose value
      // changed, so old references to frozen beans stay allowed.
      if (beanIsNew || bean.isFieldChanged(foreignKeyPropertyInfo)) {
        verifyFKToFrozenSetMember(bean, foreignKeyPropertyInfo);
      }
    }
  }

  private void verifyFKToFrozenSetMember(KeyableBean bean, IForeignKeyPropertyInfo foreignKeyPropertyInfo) {
    FrozenSetMember frozenSetMemberTargetBean = (FrozenSetMember) bean.getFieldValue(foreignKeyPropertyInfo);
    // A reference passes when the key is null, when the target is not frozen, or when the
    // referring bean is itself a member of the target's frozen set.
    if (frozenSetMemberTargetBean != null && frozenSetMemberTargetBean.isFrozen() && !beanIsInFrozenSet(bean, frozenSetMemberTargetBean.getFrozenSet())) {
      throw new ForeignKeySetToFrozenBeanException(bean);
    }
  }

  private boolean beanIsInFrozenSet(KeyableBean bean, FrozenSet frozenSet) {
    return bean instanceof FrozenSetMember && frozenSet.equals(((FrozenSetMember) bean).getFrozenSet());
  }

  private void verifyUpdatedFrozenSetMember(FrozenSetMember frozenSetMember) {
    // A member that is frozen now and had a non-null original frozen-set link may not change at
    // all; a member whose original link was null passes this check.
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
    // A member that is still frozen is not being removed. Otherwise, leaving an earlier frozen set
    // is allowed only if that set is being deleted in the same bundle.
    if (frozenSetMember.isFrozen()) {
      return false;
    }
    FrozenSet previousFrozenSet = getPreviousFrozenSet(frozenSetMember);
    return previousFrozenSet != null && !_bundleInternal.isForDelete(previousFrozenSet.getID());
  }

  private FrozenSet getPreviousFrozenSet(FrozenSetMember frozenSetMember) {
    Key previousFrozenSetKey = getPreviousFrozenSetKey(frozenSetMember);
    return previousFrozenSetKey != null
        ? (FrozenSet) _bundleInternal.loadBean(previousFrozenSetKey)
        : null;
  }

  private Key getPreviousFrozenSetKey(FrozenSetMember frozenSetMember) {
    ILinkPropertyInfo frozenSetField = getFrozenSetField(frozenSetMember);
    // Reads the link's original value as a Key; null means the member was originally in no frozen
    // set.
    return (Key) frozenSetMember.getOriginalValue(frozenSetField);
  }

  private ILinkPropertyInfo getFrozenSetField(FrozenSetMember frozenSetMember) {
    return FrozenSetMember.FROZENSET_DYNPROP.get(frozenSetMember.getIntrinsicType());
  }

  private void verifyInsertedFrozenSetMember(FrozenSetMember frozenSetMember) {
    // A frozen member may be inserted only into a frozen set that is itself new; joining an
    // existing set is rejected.
    if (frozenSetMember.isFrozen() && !frozenSetMember.getFrozenSet().isNew()) {
      throw new BeanAddedToExistingFrozenSetException(frozenSetMember);
    }
  }

  private void verifyDeletedFrozenSetMember(FrozenSetMember frozenSetMemberForDelete) {
    // Every frozen member is rejected for deletion, even one whose whole frozen set is deleted in
    // the same bundle.
    if (frozenSetMemberForDelete.isFrozen()) {
      throw new FrozenBeanDeletedException(frozenSetMemberForDelete);
    }
  }
}
