package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TypeKeyDataDist;

/**
 * Holder for the friend accessor that entity.TypeKeyDataDist registers; it is never instantiated.
 */
public class TypeKeyDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<TypeKeyDataDist, TypeKeyDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TypeKeyDataDist, TypeKeyDataDistInternal>>(TypeKeyDataDist.class);

  private TypeKeyDataDistInternalAccess() {
  }
}
