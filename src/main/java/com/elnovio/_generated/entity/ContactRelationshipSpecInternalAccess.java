/*
 * Exposes a single static accessor object that links the ContactRelationshipSpec entity type to
 * its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactRelationshipSpec;

/**
 * Holder for the friend accessor that entity.ContactRelationshipSpec registers; it is never instantiated.
 */
public class ContactRelationshipSpecInternalAccess {
  /**
   * Built once during class initialization from the entity's Class object, and its type arguments
   * pair the entity with ContactRelationshipSpecRelInternal's sibling,
   * ContactRelationshipSpecInternal.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactRelationshipSpec, ContactRelationshipSpecInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactRelationshipSpec, ContactRelationshipSpecInternal>>(ContactRelationshipSpec.class);

  private ContactRelationshipSpecInternalAccess() {
  }
}
