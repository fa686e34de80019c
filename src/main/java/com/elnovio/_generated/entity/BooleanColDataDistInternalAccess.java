/*
 * Holds one static accessor linking BooleanColDataDist with BooleanColDataDistInternal through its
 * type arguments.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.BooleanColDataDist;

/**
 * Holder for the friend accessor that entity.BooleanColDataDist registers; it is never instantiated.
 */
public class BooleanColDataDistInternalAccess {
  /**
   * Created once at class load; the class literal and the first type argument must stay in step.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<BooleanColDataDist, BooleanColDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<BooleanColDataDist, BooleanColDataDistInternal>>(BooleanColDataDist.class);

  /**
   * Private constructor, so the field is reached statically only.
   */
  private BooleanColDataDistInternalAccess() {
  }
}
