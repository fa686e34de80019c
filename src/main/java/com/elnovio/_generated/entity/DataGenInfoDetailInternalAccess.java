package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DataGenInfoDetail;

/**
 * Holder for the friend accessor that entity.DataGenInfoDetail registers; it is never instantiated.
 */
public class DataGenInfoDetailInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DataGenInfoDetail, DataGenInfoDetailInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DataGenInfoDetail, DataGenInfoDetailInternal>>(DataGenInfoDetail.class);

  private DataGenInfoDetailInternalAccess() {
  }
}
