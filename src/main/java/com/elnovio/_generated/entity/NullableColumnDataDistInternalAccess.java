/*
 * Exposes a single typed friend accessor constant that pairs NullableColumnDataDist with its
 * NullableColumnDataDistInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.NullableColumnDataDist;

/**
 * Holder for the friend accessor that entity.NullableColumnDataDist registers; it is never instantiated.
 */
public class NullableColumnDataDistInternalAccess {
  /**
   * Created once when the class initializes, from NullableColumnDataDist.class; because the field
   * is static and final, all callers share that one accessor.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<NullableColumnDataDist, NullableColumnDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<NullableColumnDataDist, NullableColumnDataDistInternal>>(NullableColumnDataDist.class);

  private NullableColumnDataDistInternalAccess() {
  }
}
