package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.VacationStatusType;

/**
 * Holder for the friend accessor that typekey.VacationStatusType registers; it is never instantiated.
 */
public class VacationStatusTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<VacationStatusType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<VacationStatusType>>(VacationStatusType.class);

  private VacationStatusTypeInternalAccess() {
  }
}
