/*
 * Holds a single static accessor that links entity.FieldChangeUpdateOp to
 * FieldChangeUpdateOpInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.FieldChangeUpdateOp;

/**
 * Holder for the friend accessor that entity.FieldChangeUpdateOp registers; it is never instantiated.
 */
public class FieldChangeUpdateOpInternalAccess {
  /**
   * Created once, during class initialization, from the public entity class; the type arguments
   * fix which entity and which internal interface the access object is typed for.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<FieldChangeUpdateOp, FieldChangeUpdateOpInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<FieldChangeUpdateOp, FieldChangeUpdateOpInternal>>(FieldChangeUpdateOp.class);

  /**
   * Private, so callers reach only the static field, through the class name.
   */
  private FieldChangeUpdateOpInternalAccess() {
  }
}
