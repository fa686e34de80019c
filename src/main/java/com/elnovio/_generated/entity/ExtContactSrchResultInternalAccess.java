/*
 * Supplies the single friend accessor for ExtContactSrchResult, built from
 * ExtContactSrchResult.class and typed to pair it with ExtContactSrchResultInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ExtContactSrchResult;

/**
 * Holder for the friend accessor that entity.ExtContactSrchResult registers; it is never instantiated.
 */
public class ExtContactSrchResultInternalAccess {
  /**
   * Created once during class initialization; the final modifier keeps every caller on this
   * instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ExtContactSrchResult, ExtContactSrchResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ExtContactSrchResult, ExtContactSrchResultInternal>>(ExtContactSrchResult.class);

  /**
   * Private, so no other class can instantiate this holder.
   */
  private ExtContactSrchResultInternalAccess() {
  }
}
