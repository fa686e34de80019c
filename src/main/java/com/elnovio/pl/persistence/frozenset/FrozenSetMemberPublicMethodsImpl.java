/*
 * Answers isFrozen for one member: the member counts as frozen exactly when its frozen-set link is
 * non-null.
 */
package com.elnovio.pl.persistence.frozenset;

import entity.FrozenSetMember;

/**
 * Exposes public methods for consumption.
 */
public final class FrozenSetMemberPublicMethodsImpl implements FrozenSetMemberPublicMethods {
  private final FrozenSetMember _owner;

  public FrozenSetMemberPublicMethodsImpl(FrozenSetMember owner) {
    _owner = owner;
  }

  @Override
  public boolean isFrozen() {
    return _owner.getFrozenSet() != null;
  }
}
