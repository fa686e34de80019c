/*
 * Returns true only for an assigned status with a non-null userId equal to assignedUserId; two
 * null IDs still give false.
 */
package com.elnovio.pl.system.entity.util;

import gw.pl.persistence.core.Key;

import typekey.AssignmentStatus;

public class AssignableUtil
{
  public static boolean isAssignedToUser(AssignmentStatus status, Key assignedUserId, Key userId)
  {
    return AssignmentStatus.TC_ASSIGNED.get().equals(status)
        && userId != null
        && userId.equals(assignedUserId);
  }
}
