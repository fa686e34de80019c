/*
 * Reports a user-displayable assignment error about a keyable owner bean, and keeps that owner's
 * id so handlers can find the bean after catching the exception. Two constructors take a
 * caller-chosen display key, one of them with an extra message argument. The third always uses the
 * insufficient-permission key, with the user and the required permission as message arguments.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class IllegalAssignmentException extends UserDisplayableException
{
  /**
   * Set from the owner in every constructor, so a null owner cannot be passed: each constructor
   * calls getId on it.
   */
  private Key _assignableId;

  public IllegalAssignmentException(KeyableBean assignableOwner, DisplayKey message) {
    super(message, assignableOwner);
    _assignableId = assignableOwner.getId();
  }

  public IllegalAssignmentException(KeyableBean assignableOwner, DisplayKey message, Object msgArg) {
    super(message, assignableOwner, msgArg);
    _assignableId = assignableOwner.getId();
  }

  public IllegalAssignmentException(KeyableBean assignableOwner, UserBase user,
                                    PermissionKeys.PermissionKey requiredPermission)
  {
    super(PLDisplayKeys.Java_Assign_InsufficientPermission,
        assignableOwner,
        user,
        requiredPermission);

    _assignableId = assignableOwner.getId();
  }

  public Key getAssignableId()
  {
    return _assignableId;
  }
}
