/*
 * Supplies the single accessor that links ContactSearchCriteria to its internal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactSearchCriteria;

/**
 * Holder for the friend accessor that entity.ContactSearchCriteria registers; it is never instantiated.
 */
public class ContactSearchCriteriaInternalAccess {
  /**
   * Constructed with ContactSearchCriteria.class when the class loads, and because it is static
   * final, the same instance serves every caller.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactSearchCriteria, ContactSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactSearchCriteria, ContactSearchCriteriaInternal>>(ContactSearchCriteria.class);

  /**
   * The constructor is private, so the class cannot be instantiated from outside.
   */
  private ContactSearchCriteriaInternalAccess() {
  }
}
