package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LookupColumnDataType;

/**
 * Holder for the friend accessor that typekey.LookupColumnDataType registers; it is never instantiated.
 */
public class LookupColumnDataTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LookupColumnDataType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LookupColumnDataType>>(LookupColumnDataType.class);

  private LookupColumnDataTypeInternalAccess() {
  }
}
