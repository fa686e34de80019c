package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.SpecialistService;

/**
 * Holder for the friend accessor that entity.SpecialistService registers; it is never instantiated.
 */
public class SpecialistServiceInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<SpecialistService, SpecialistServiceInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<SpecialistService, SpecialistServiceInternal>>(SpecialistService.class);

  private SpecialistServiceInternalAccess() {
  }
}
