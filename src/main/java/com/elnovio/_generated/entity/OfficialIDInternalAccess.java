package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.OfficialID;

/**
 * Holder for the friend accessor that entity.OfficialID registers; it is never instantiated.
 */
public class OfficialIDInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<OfficialID, OfficialIDInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<OfficialID, OfficialIDInternal>>(OfficialID.class);

  private OfficialIDInternalAccess() {
  }
}
