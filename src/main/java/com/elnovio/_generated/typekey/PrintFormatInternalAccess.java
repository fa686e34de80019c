package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PrintFormat;

/**
 * Holder for the friend accessor that typekey.PrintFormat registers; it is never instantiated.
 */
public class PrintFormatInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PrintFormat>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PrintFormat>>(PrintFormat.class);

  private PrintFormatInternalAccess() {
  }
}
