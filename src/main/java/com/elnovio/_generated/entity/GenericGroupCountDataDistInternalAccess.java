/*
 * Holds a single static accessor that links entity.GenericGroupCountDataDist to
 * GenericGroupCountDataDistInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GenericGroupCountDataDist;

/**
 * Holder for the friend accessor that entity.GenericGroupCountDataDist registers; it is never instantiated.
 */
public class GenericGroupCountDataDistInternalAccess {
  /**
   * Created at class initialization from GenericGroupCountDataDist.class; the generic arguments
   * tie the public entity type to its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GenericGroupCountDataDist, GenericGroupCountDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GenericGroupCountDataDist, GenericGroupCountDataDistInternal>>(GenericGroupCountDataDist.class);

  /**
   * Private, so callers use only the static field.
   */
  private GenericGroupCountDataDistInternalAccess() {
  }
}
