/*
 * Holds a single accessor for the CustomPickerSearchResult entity, whose internal interface
 * declares no members of its own beyond what it inherits.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CustomPickerSearchResult;

/**
 * Holder for the friend accessor that entity.CustomPickerSearchResult registers; it is never instantiated.
 */
public class CustomPickerSearchResultInternalAccess {
  /**
   * Built at class initialization from CustomPickerSearchResult.class and shared by all code that
   * reads this field.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<CustomPickerSearchResult, CustomPickerSearchResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CustomPickerSearchResult, CustomPickerSearchResultInternal>>(CustomPickerSearchResult.class);

  private CustomPickerSearchResultInternalAccess() {
  }
}
