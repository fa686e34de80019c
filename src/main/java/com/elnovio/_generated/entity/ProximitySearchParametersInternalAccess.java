/*
 * Exposes a single typed friend accessor constant that ties ProximitySearchParameters to its
 * ProximitySearchParametersInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ProximitySearchParameters;

/**
 * Holder for the friend accessor that entity.ProximitySearchParameters registers; it is never instantiated.
 */
public class ProximitySearchParametersInternalAccess {
  /**
   * Initialized once from ProximitySearchParameters.class when the class initializes; because it
   * is static and final, all callers share this one accessor.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ProximitySearchParameters, ProximitySearchParametersInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ProximitySearchParameters, ProximitySearchParametersInternal>>(ProximitySearchParameters.class);

  private ProximitySearchParametersInternalAccess() {
  }
}
