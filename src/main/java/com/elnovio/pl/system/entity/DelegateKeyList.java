package com.elnovio.pl.system.entity;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

/**
 * KeyList implementation that represents an entity containing other entities by virtue of a delegation.
 *
 */
public class DelegateKeyList extends KeyList {
  private final IEntityType _delegateType;

  public DelegateKeyList(IEntityType delegateType) {
    _delegateType = delegateType;
  }

  /**
   * Verifies that the passed in type is a valid key to add to this KeyList.  This method checks if the passed in 
   * type is nominally or structurally assignable to the delegate type of this delegated key list.
   * 
   * @param keyType - The entity type to verify.
   * @throws java.lang.IllegalArgumentException if the type cannot be assigned to the delegate type of this DelegateKeyList
   */
  @Override
  protected void verifyValidKey(IEntityType keyType) {
    // Non-keyable types are rejected before assignability is checked.
    isKeyableOrThrow(keyType);
    // A key type is accepted if it is a subtype of the delegate type or matches it structurally.
    // Anything else throws.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_delegateType, keyType)) {
      throw new IllegalArgumentException("Attempted to add Key with type " + keyType + " to DelegateKeyList containing keys of delegate type " + _delegateType.getName());
    }
  }
}
