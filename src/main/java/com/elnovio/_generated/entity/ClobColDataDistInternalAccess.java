package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ClobColDataDist;

/**
 * Holder for the friend accessor that entity.ClobColDataDist registers; it is never instantiated.
 */
public class ClobColDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ClobColDataDist, ClobColDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ClobColDataDist, ClobColDataDistInternal>>(ClobColDataDist.class);

  private ClobColDataDistInternalAccess() {
  }
}
