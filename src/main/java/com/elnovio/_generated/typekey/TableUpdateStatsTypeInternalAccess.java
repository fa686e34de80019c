package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.TableUpdateStatsType;

/**
 * Holder for the friend accessor that typekey.TableUpdateStatsType registers; it is never instantiated.
 */
public class TableUpdateStatsTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<TableUpdateStatsType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<TableUpdateStatsType>>(TableUpdateStatsType.class);

  private TableUpdateStatsTypeInternalAccess() {
  }
}
