/*
 * Declares the single static accessor whose type binds AssignableForKeySizeCntDD to
 * AssignableForKeySizeCntDDInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AssignableForKeySizeCntDD;

/**
 * Holder for the friend accessor that entity.AssignableForKeySizeCntDD registers; it is never instantiated.
 */
public class AssignableForKeySizeCntDDInternalAccess {
  /**
   * Created once on class load from the entity's class literal, which must name the same entity as
   * the first type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<AssignableForKeySizeCntDD, AssignableForKeySizeCntDDInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AssignableForKeySizeCntDD, AssignableForKeySizeCntDDInternal>>(AssignableForKeySizeCntDD.class);

  /**
   * Private constructor blocks instantiation from other classes.
   */
  private AssignableForKeySizeCntDDInternalAccess() {
  }
}
