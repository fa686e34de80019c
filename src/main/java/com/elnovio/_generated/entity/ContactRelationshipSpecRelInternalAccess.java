/*
 * Holds one static field that ties the ContactRelationshipSpecRel entity type to
 * ContactRelationshipSpecRelInternal for friend access.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ContactRelationshipSpecRel;

/**
 * Holder for the friend accessor that entity.ContactRelationshipSpecRel registers; it is never instantiated.
 */
public class ContactRelationshipSpecRelInternalAccess {
  /**
   * Because the field is final and static, all callers share one accessor, and it is set when the
   * class is first initialized.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ContactRelationshipSpecRel, ContactRelationshipSpecRelInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ContactRelationshipSpecRel, ContactRelationshipSpecRelInternal>>(ContactRelationshipSpecRel.class);

  private ContactRelationshipSpecRelInternalAccess() {
  }
}
