/*
 * Declares a check of whether an owner may take an item, which can throw
 * IllegalAssignmentException, and a query for the permission a user lacks to own it.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.security.PermissionKeys;

public interface AssignmentChecker {
  public boolean checkAssignment(KeyableBean assignableOwner, Assignable item) throws IllegalAssignmentException;
  public PermissionKeys.PermissionKey getMissingPermissionToOwn (KeyableBean assignableOwner, Key userId);
}
