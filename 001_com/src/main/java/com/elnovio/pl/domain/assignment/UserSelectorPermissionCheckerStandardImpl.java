/*
 * Applies two different checks depending on assignment type. Review assignments depend on a single
 * user permission, while everything else defers to the assignment engine's permission check for
 * the owner.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBasePermissionKeys;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.assignment.AssignmentType;

public class UserSelectorPermissionCheckerStandardImpl 
    implements UserSelectorPermissionChecker {

  @Override
  public boolean userHasPermissionToOwn(Key userID, AssignmentType ownableType, KeyableBean assignableOwner) {
    // Matched by reference identity against the review constant. For it the user bean is loaded
    // and must hold the REVIEW_ASSIGNMENT permission; the owner is ignored.
    if( ownableType == ActivityBase.REVIEW_ASSIGNMENT_TYPE ) {
      UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean( userID );
      return user.hasPermission( ActivityBasePermissionKeys.REVIEW_ASSIGNMENT );
    } else {
      // A null owner always passes. Otherwise ownership is allowed only when the engine reports no
      // missing permission, signalled by a null result.
      return assignableOwner == null || 
          PLDependencies.getAssignmentEngine().getMissingPermissionToOwn( assignableOwner, userID ) == null;
    }    
  }

}
