/*
 * Keeps one static accessor whose type links ContactFindMatchResult with
 * ContactFindMatchResultInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactFindMatchResult;

/**
 * Holder for the friend accessor that entity.ContactFindMatchResult registers; it is never instantiated.
 */
public class ContactFindMatchResultInternalAccess {
  /**
   * Set once on class load from the class literal, which must agree with the first type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactFindMatchResult, ContactFindMatchResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactFindMatchResult, ContactFindMatchResultInternal>>(ContactFindMatchResult.class);

  /**
   * Private, so no instance can be created from outside.
   */
  private ContactFindMatchResultInternalAccess() {
  }
}
