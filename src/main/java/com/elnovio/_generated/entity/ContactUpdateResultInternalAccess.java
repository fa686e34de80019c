/*
 * Keeps the one static accessor that links ContactUpdateResult to its internal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactUpdateResult;

/**
 * Holder for the friend accessor that entity.ContactUpdateResult registers; it is never instantiated.
 */
public class ContactUpdateResultInternalAccess {
  /**
   * The field is static and final, so it is set during class initialization and shared by every
   * user.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactUpdateResult, ContactUpdateResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactUpdateResult, ContactUpdateResultInternal>>(ContactUpdateResult.class);

  /**
   * The constructor is private to stop instances from being created.
   */
  private ContactUpdateResultInternalAccess() {
  }
}
