/*
 * Holds one static accessor typed with TypeCodeCountDataDist and its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TypeCodeCountDataDist;

/**
 * Holder for the friend accessor that entity.TypeCodeCountDataDist registers; it is never instantiated.
 */
public class TypeCodeCountDataDistInternalAccess {
  /**
   * Constructed once from TypeCodeCountDataDist.class when the class initializes; static and
   * final, so all readers share this instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<TypeCodeCountDataDist, TypeCodeCountDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TypeCodeCountDataDist, TypeCodeCountDataDistInternal>>(TypeCodeCountDataDist.class);

  private TypeCodeCountDataDistInternalAccess() {
  }
}
