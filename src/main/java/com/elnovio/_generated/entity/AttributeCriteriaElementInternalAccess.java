/*
 * Keeps one static accessor whose type joins AttributeCriteriaElement with
 * AttributeCriteriaElementInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AttributeCriteriaElement;

/**
 * Holder for the friend accessor that entity.AttributeCriteriaElement registers; it is never instantiated.
 */
public class AttributeCriteriaElementInternalAccess {
  /**
   * Created once at class initialization, from the class literal that must agree with the first
   * type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<AttributeCriteriaElement, AttributeCriteriaElementInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AttributeCriteriaElement, AttributeCriteriaElementInternal>>(AttributeCriteriaElement.class);

  /**
   * Empty private constructor; nothing outside can instantiate the class.
   */
  private AttributeCriteriaElementInternalAccess() {
  }
}
