/*
 * Supplies the shared friend accessor for DocumentSecurityTypeSearchWrapper, created from that
 * entity's Class object and typed to pair it with DocumentSecurityTypeSearchWrapperInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DocumentSecurityTypeSearchWrapper;

/**
 * Holder for the friend accessor that entity.DocumentSecurityTypeSearchWrapper registers; it is never instantiated.
 */
public class DocumentSecurityTypeSearchWrapperInternalAccess {
  /**
   * Because the field is static final, one accessor exists for the life of the loaded class and
   * every reader sees that same object.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DocumentSecurityTypeSearchWrapper, DocumentSecurityTypeSearchWrapperInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DocumentSecurityTypeSearchWrapper, DocumentSecurityTypeSearchWrapperInternal>>(DocumentSecurityTypeSearchWrapper.class);

  /**
   * The private empty constructor keeps this a static-only holder.
   */
  private DocumentSecurityTypeSearchWrapperInternalAccess() {
  }
}
