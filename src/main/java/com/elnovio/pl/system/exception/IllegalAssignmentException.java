/*
 * Exception for a rejected assignment that records the key of the owning bean; each constructor
 * hands a display key and any arguments to the user-displayable base class and then keeps the
 * owner's ID for getAssignableId.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.KeyableBean;
import entity.User;

import gw.pl.persistence.core.Key;

public class IllegalAssignmentException extends UserDisplayableException
{
  private Key _assignableId;

  public IllegalAssignmentException ( final KeyableBean assignableOwner, final DisplayKey message )
  {
    super ( message, assignableOwner );
    // assignableOwner must be non-null, since getID is called on it once the base constructor has
    // run.
    _assignableId = assignableOwner.getID ( );
  }

  public IllegalAssignmentException ( final KeyableBean assignableOwner, final DisplayKey message, Object msgArg )
  {
    super ( message, assignableOwner, msgArg );
    _assignableId = assignableOwner.getID ( );
  }

  public IllegalAssignmentException ( final KeyableBean assignableOwner, final User user, final PermissionKey requiredPermission )
  {
    // Uses a fixed permission display key; the user and the required permission are passed on as
    // further message arguments.
    super ( new DisplayKey ( "Java.Assign.InsufficientPermission" ), assignableOwner, user, requiredPermission );
    _assignableId = assignableOwner.getID ( );
  }

  public Key getAssignableId ( )
  {
    return _assignableId;
  }

}
