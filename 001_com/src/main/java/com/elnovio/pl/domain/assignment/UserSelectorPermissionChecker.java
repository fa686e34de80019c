/*
 * Decides whether a user, identified by key, may own an assignable of the given type for the given
 * owner bean.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.api.assignment.AssignmentType;

public interface UserSelectorPermissionChecker {

  boolean userHasPermissionToOwn(Key userID, AssignmentType ownableType, KeyableBean assignableOwner);
  
}
