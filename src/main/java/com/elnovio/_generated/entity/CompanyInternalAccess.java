package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Company;

/**
 * Holder for the friend accessor that entity.Company registers; it is never instantiated.
 */
public class CompanyInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Company, CompanyInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Company, CompanyInternal>>(Company.class);

  private CompanyInternalAccess() {
  }
}
