/*
 * Provides the shared accessor that ties CustomDataDistRequest to CustomDataDistRequestInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CustomDataDistRequest;

/**
 * Holder for the friend accessor that entity.CustomDataDistRequest registers; it is never instantiated.
 */
public class CustomDataDistRequestInternalAccess {
  /**
   * Initialized once with CustomDataDistRequest.class, and the generic arguments fix which
   * internal interface the accessor works with.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<CustomDataDistRequest, CustomDataDistRequestInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CustomDataDistRequest, CustomDataDistRequestInternal>>(CustomDataDistRequest.class);

  /**
   * The constructor is private, so no instance can be created.
   */
  private CustomDataDistRequestInternalAccess() {
  }
}
