package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Organization;

/**
 * Holder for the friend accessor that entity.Organization registers; it is never instantiated.
 */
public class OrganizationInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Organization, OrganizationInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Organization, OrganizationInternal>>(Organization.class);

  private OrganizationInternalAccess() {
  }
}
