/*
 * Declares one shared accessor that pairs ContactSearchResult with ContactSearchResultInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactSearchResult;

/**
 * Holder for the friend accessor that entity.ContactSearchResult registers; it is never instantiated.
 */
public class ContactSearchResultInternalAccess {
  /**
   * Created once, when the class initializes, from the ContactSearchResult class object.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactSearchResult, ContactSearchResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactSearchResult, ContactSearchResultInternal>>(ContactSearchResult.class);

  /**
   * An empty private constructor keeps the holder from being instantiated elsewhere.
   */
  private ContactSearchResultInternalAccess() {
  }
}
