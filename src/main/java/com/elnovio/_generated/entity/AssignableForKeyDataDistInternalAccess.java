/*
 * Holds one static accessor whose generic type pairs AssignableForKeyDataDist with
 * AssignableForKeyDataDistInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AssignableForKeyDataDist;

/**
 * Holder for the friend accessor that entity.AssignableForKeyDataDist registers; it is never instantiated.
 */
public class AssignableForKeyDataDistInternalAccess {
  /**
   * Built once when the class loads, from the entity's class literal; keep that literal naming the
   * same entity as the first type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<AssignableForKeyDataDist, AssignableForKeyDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AssignableForKeyDataDist, AssignableForKeyDataDistInternal>>(AssignableForKeyDataDist.class);

  /**
   * Private, so no other class can create an instance.
   */
  private AssignableForKeyDataDistInternalAccess() {
  }
}
