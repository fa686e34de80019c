/*
 * Decides whether a user may assign an Assignable bean of one configured type. Beans that are not
 * yet saved always pass. Otherwise the check uses the reassign-own permission when the bean is
 * already assigned to the user, and the reassign-unowned permission when it is not. Both
 * permissions are reported as related. The handler is object-based because its decision depends on
 * the bean passed in.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

/**
 * Permission handler that checks the reassignment permissions for Assignable beans of a given type.
 */
public class StaticAssignmentPermissionHandler extends AbstractPermissionHandler {

  private SystemPermissionType _reassignOwnPermission;
  private SystemPermissionType _reassignUnownedPermission;
  
  /**
   * Every bean passed to hasPermission must be of this type or a subtype.
   */
  private IType _assignableType;

  public StaticAssignmentPermissionHandler(SystemPermissionType reassignOwnPermission, SystemPermissionType reassignUnownedPermission, IType assignableType) {
    _reassignOwnPermission = reassignOwnPermission;
    _reassignUnownedPermission = reassignUnownedPermission;
    _assignableType = assignableType;
  }

  protected boolean isEditPermission() {
    return false;
  }

  /**
   * @see AbstractPermissionHandler#getExceptionMessage
   */
  @Override
  public String getExceptionMessage() {
    String typeName = _assignableType.getTypeInfo().getDisplayName();
    return PLDisplayKeys.Java_Error_Permission_Assignment.localize(typeName);
  }

  /**
   * @see AbstractPermissionHandler#hasPermission
   */
  @Override
  public boolean hasPermission(UserBase user, Object obj) {
    // A bean of the wrong type throws rather than returning false, so misuse of the handler shows
    // up.
    if (obj == null || !_assignableType.isAssignableFrom(((Bean) obj).getIntrinsicType())) {
      throw new IllegalArgumentException("Cannot use this AssignmentPermissionHandler with anything other than a "
          + _assignableType.getRelativeName() + " bean. A " + ((Bean) obj).getIntrinsicType() + " was supplied");
    }
    else if (user == null) {
      // A null user is denied, but only after the bean type check has passed.
      return false;
    }
    else {
      Assignable assignable = (Assignable) obj;
      // A temporary id marks a bean that has never been saved, so assigning a newly created bean
      // needs neither system permission.
      if (assignable.getId().isTemporary()) {
        return true;
      }
      // Ownership is decided by whether the bean is already assigned to this user's id.
      if (assignable.isAssignedToUser(user.getId())) {
        return checkSystemPermission(user, assignable, _reassignOwnPermission);
      }
      else {
        return checkSystemPermission(user, assignable, _reassignUnownedPermission);
      }
    }
  }

  /**
   * @see AbstractPermissionHandler#isObjectBased
   */
  @Override
  public boolean isObjectBased() {
    return true;
  }

  /**
   * @see AbstractPermissionHandler#getRelatedPermissions
   */
  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[] {_reassignOwnPermission, _reassignUnownedPermission};
  }

  @Override
  public String getDescription() {
    // The text follows the branches of hasPermission, so keep the two in step.
    return "Permission to assign an object of type " + _assignableType.getRelativeName() + ".  Does nothing if the object is new, checks " + _reassignOwnPermission.getCode() +
        " if reassigning an object the user owns, and checks " + _reassignUnownedPermission.getCode()
        + " if reassigning an object that the user doesn't own.";
  }

}
