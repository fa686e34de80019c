/*
 * Holds a single static accessor that links entity.GenericGroupDataDist to
 * GenericGroupDataDistInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GenericGroupDataDist;

/**
 * Holder for the friend accessor that entity.GenericGroupDataDist registers; it is never instantiated.
 */
public class GenericGroupDataDistInternalAccess {
  /**
   * Built once, during class initialization, from the entity class; the type arguments pair the
   * entity with its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GenericGroupDataDist, GenericGroupDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GenericGroupDataDist, GenericGroupDataDistInternal>>(GenericGroupDataDist.class);

  /**
   * Private, so the class is only a holder for the field.
   */
  private GenericGroupDataDistInternalAccess() {
  }
}
