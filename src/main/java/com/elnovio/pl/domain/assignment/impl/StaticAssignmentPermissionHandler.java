/*
 * Decides whether a user may assign a given entity, for one configured entity type and two
 * configured system permissions. hasPermission first checks that the target's intrinsic type is
 * assignable to the configured type. It then lets any entity whose ID is still temporary through.
 * Otherwise it checks the reassign-own permission when the entity is assigned to the user, and the
 * reassign-unowned permission when it is not. getExceptionMessage, getDescription and
 * getRelatedPermissions report on the same three constructor values.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.Assignable;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Collection;

import typekey.SystemPermissionType;

/**
 * This assignment permission handler always approves the assignment of a new entity.
 * Otherwise it approves the assignment if the assigner has the reassign-own permission
 * when the assignable is currently assigned to the assigner, and the reassign-unowned
 * permission otherwise.
 */
public class StaticAssignmentPermissionHandler extends AbstractPermissionHandler
{
  private SystemPermissionType _reassignOwnPermission;
  private SystemPermissionType _reassignUnownedPermission;
  /**
   * Entity type the handler accepts: any bean whose intrinsic type TypeUtil reports as assignable
   * to it passes the check, and its display name fills the localized error message.
   */
  private IEntityType _assignableType;

  public StaticAssignmentPermissionHandler(SystemPermissionType reassignOwnPermission,
                                           SystemPermissionType reassignUnownedPermission,
                                           IEntityType assignableType)
  {
    _reassignOwnPermission = reassignOwnPermission;
    _reassignUnownedPermission = reassignUnownedPermission;
    _assignableType = assignableType;
  }

  public String getExceptionMessage()
  {
    String typeName = _assignableType.getTypeInfo_Entity().getDisplayName();
    return DisplayKey.get( "Java.Error.Permission.Assignment", typeName );
  }

  public boolean hasPermission(User user, Object target)
  {
    if (target == null || !TypeUtil.isNominallyOrStructurallyAssignable(_assignableType,((Bean)target).getIntrinsicType())) {
          throw new IllegalArgumentException( "Cannot use this AssignmentPermissionHandler with anything other than a " +
                                              _assignableType.getRelativeName() + " bean. A " + ((Bean)target).getIntrinsicType() +
                                              " was supplied" );
    }
    else if (user == null) {
      // With a valid target but no user, permission is denied by returning false rather than by
      // throwing.
      return false;
    }
    else {
      Assignable assignable = (Assignable) target;
      // it is always permission to assign a new entity
      if (InternalMethods.asAssignableInternal(assignable).asKeyableBean().getID().isTemporary()) {
        // A temporary ID marks a bean that has not been given a permanent key yet, so neither
        // reassign permission is consulted.
        return true;
      }
      // Now check whether it is assigned to the user
      else if (InternalMethods.asAssignableInternal(assignable).isAssignedToUser(user.getID()))
      {
        // Ownership is tested against the user's ID, so this branch applies only when the
        // assignable is assigned to this user.
        return checkSystemPermission(user, _reassignOwnPermission);
      }
      else
      {
        return checkSystemPermission(user, _reassignUnownedPermission);
      }
    }
  }

  public String getDescription()
  {
    return "Permission to assign an object of type " + _assignableType.getRelativeName()
      + ".  Does nothing if the object is new, checks " + _reassignOwnPermission.getCode()
      + " if reassigning an object the user owns, and checks " + _reassignUnownedPermission.getCode()
      + " if reassigning an object that the user doesn't own.";
  }

  public Collection<SystemPermissionType> getRelatedPermissions()
  {
    // Only the two reassign permissions are reported, gathered through the inherited collecting
    // helper.
    return collectNonNullToTreeSet(_reassignOwnPermission, _reassignUnownedPermission);
  }
}
