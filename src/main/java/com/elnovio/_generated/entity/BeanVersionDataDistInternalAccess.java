/*
 * Keeps a single static accessor typed to pair BeanVersionDataDist with
 * BeanVersionDataDistInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.BeanVersionDataDist;

/**
 * Holder for the friend accessor that entity.BeanVersionDataDist registers; it is never instantiated.
 */
public class BeanVersionDataDistInternalAccess {
  /**
   * Set once on class load from BeanVersionDataDist.class; change the literal and the type
   * arguments together.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<BeanVersionDataDist, BeanVersionDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<BeanVersionDataDist, BeanVersionDataDistInternal>>(BeanVersionDataDist.class);

  /**
   * Private, so no instances can be made elsewhere.
   */
  private BeanVersionDataDistInternalAccess() {
  }
}
