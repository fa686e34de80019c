package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Person;

/**
 * Holder for the friend accessor that entity.Person registers; it is never instantiated.
 */
public class PersonInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Person, PersonInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Person, PersonInternal>>(Person.class);

  private PersonInternalAccess() {
  }
}
