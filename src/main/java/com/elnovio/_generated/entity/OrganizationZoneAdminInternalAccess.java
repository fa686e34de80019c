/*
 * Exposes a single typed friend accessor constant that pairs OrganizationZoneAdmin with its
 * OrganizationZoneAdminInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.OrganizationZoneAdmin;

/**
 * Holder for the friend accessor that entity.OrganizationZoneAdmin registers; it is never instantiated.
 */
public class OrganizationZoneAdminInternalAccess {
  /**
   * Created once from OrganizationZoneAdmin.class when the class initializes; because the field is
   * static and final, all callers share that one accessor.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<OrganizationZoneAdmin, OrganizationZoneAdminInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<OrganizationZoneAdmin, OrganizationZoneAdminInternal>>(OrganizationZoneAdmin.class);

  private OrganizationZoneAdminInternalAccess() {
  }
}
