package com.elnovio.pl.domain.assignment;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio.pl.domain.activity.impl.ActivityInternalMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.User;

import gw.api.assignment.AssignmentType;
import gw.pl.persistence.core.Key;

/**
 * Default implementation of permission checker.
 */

public class UserSelectorPermissionCheckerStandardImpl implements UserSelectorPermissionChecker {
  /**
   * Responsible for determining if a given user has permission to own a given assignable bean
   * of a given type.
   *
   * @param userId              the user to check for permission
   * @param assignableOwnerType the type of the owner to check for permission to own it
   * @param assignableOwner        the assignable to check for permission to own. OK to be null
   * @return true if the user has permission
   */
  @Override
  public boolean userHasPermissionToOwn(Key userId, AssignmentType assignableOwnerType, KeyableBean assignableOwner) {
    // The assignment type is compared by reference against the review type constant.
    if (assignableOwnerType == ActivityInternalMethods.REVIEW_ASSIGNMENT_TYPE) {
      // review assignments only require the review-assignment permission
      User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(userId);
      return InternalMethods.asUserInternal(user).hasPermission(ActivityPermKeys.REVIEWASSIGNMENT);
    } else {
      // A null owner is treated as permitted. Otherwise the user qualifies only when the engine
      // reports no missing permission, which it does by returning null.
      return assignableOwner == null || PLDependencies.getAssignmentEngine().
          getMissingPermissionToOwn(assignableOwner, userId) == null;
    }
  }
}
