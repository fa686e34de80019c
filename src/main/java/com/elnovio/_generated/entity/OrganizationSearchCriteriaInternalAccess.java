/*
 * Exposes a single typed friend accessor constant that ties OrganizationSearchCriteria to its
 * OrganizationSearchCriteriaInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.OrganizationSearchCriteria;

/**
 * Holder for the friend accessor that entity.OrganizationSearchCriteria registers; it is never instantiated.
 */
public class OrganizationSearchCriteriaInternalAccess {
  /**
   * Initialized once from OrganizationSearchCriteria.class when the class initializes; because it
   * is static and final, it is the one accessor that every caller shares.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<OrganizationSearchCriteria, OrganizationSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<OrganizationSearchCriteria, OrganizationSearchCriteriaInternal>>(OrganizationSearchCriteria.class);

  private OrganizationSearchCriteriaInternalAccess() {
  }
}
