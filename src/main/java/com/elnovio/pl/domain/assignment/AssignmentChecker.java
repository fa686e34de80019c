package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.security.PermissionKey;

import entity.Assignable;
import entity.KeyableBean;

import gw.pl.persistence.core.Key;

/**
 * Two ways to check ownership. checkAssignment may throw IllegalAssignmentException, while
 * getMissingPermissionToOwn reports through its return value, where null means the owner is
 * allowed.
 */
public interface AssignmentChecker {

  /**
   * Verifies that an assignable can be assigned to the specified owner.
   **/
  public boolean checkAssignment( KeyableBean owner, Assignable assignable ) throws IllegalAssignmentException;

  /**
   * Used to determine if the potential owner is able to own the specified assignable.
   * If the owner lacks any applicable permission, then the
   * first missing permission will be returned.
   * 
   * @param assignable The assignable to match the owner against
   * @param ownerID The potential owner that we want to check against
   * @return Returns null if the owner can own the assignable, otherwise the first missing permission is returned.
   **/
  public PermissionKey getMissingPermissionToOwn( final KeyableBean assignable, final Key ownerID );
}
