/*
 * Holds a single static accessor that links entity.GenericGroupColumnNameDataDist to its internal
 * interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GenericGroupColumnNameDataDist;

/**
 * Holder for the friend accessor that entity.GenericGroupColumnNameDataDist registers; it is never instantiated.
 */
public class GenericGroupColumnNameDataDistInternalAccess {
  /**
   * Initialized once when the class loads, from the entity class; the type arguments name
   * GenericGroupColumnNameDataDist and GenericGroupColumnNameDataDistInternal as the pair it
   * serves.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GenericGroupColumnNameDataDist, GenericGroupColumnNameDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GenericGroupColumnNameDataDist, GenericGroupColumnNameDataDistInternal>>(GenericGroupColumnNameDataDist.class);

  /**
   * Private, so no code outside this class can create an instance.
   */
  private GenericGroupColumnNameDataDistInternalAccess() {
  }
}
