package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GeocodeWorkItem;

/**
 * Holder for the friend accessor that entity.GeocodeWorkItem registers; it is never instantiated.
 */
public class GeocodeWorkItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GeocodeWorkItem, GeocodeWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GeocodeWorkItem, GeocodeWorkItemInternal>>(GeocodeWorkItem.class);

  private GeocodeWorkItemInternalAccess() {
  }
}
