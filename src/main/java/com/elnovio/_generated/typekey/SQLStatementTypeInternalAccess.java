package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SQLStatementType;

/**
 * Holder for the friend accessor that typekey.SQLStatementType registers; it is never instantiated.
 */
public class SQLStatementTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SQLStatementType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SQLStatementType>>(SQLStatementType.class);

  private SQLStatementTypeInternalAccess() {
  }
}
