package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SearchResult;

/**
 * Holder for the friend accessor that typekey.SearchResult registers; it is never instantiated.
 */
public class SearchResultInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SearchResult>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SearchResult>>(SearchResult.class);

  private SearchResultInternalAccess() {
  }
}
