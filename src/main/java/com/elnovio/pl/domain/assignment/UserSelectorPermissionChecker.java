package com.elnovio.pl.domain.assignment;

import entity.KeyableBean;

import gw.api.assignment.AssignmentType;
import gw.pl.persistence.core.Key;

/**
 * Callers may pass a null owner, so an implementation must still give an answer without the bean.
 */
public interface UserSelectorPermissionChecker {

  /**
   * Responsible for determining if a given user has permission to own a given assignable bean
   * of a given type.
   * @param id the user to check for permission
   * @param assignableOwnerType the type of the owner to check for permission to own it
   * @param assignableOwner the assignable to check, possibly null
   * @return true if the user has permission
   */
  public boolean userHasPermissionToOwn(Key id,  AssignmentType assignableOwnerType, KeyableBean assignableOwner);
}
