package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;

/**
 * Exception indicating that the current user does not have permission for a 
 * particular operation. A <i>PermissionKey</i> may be attached to describe the
 * permission that was required.
 */
public class InsufficientPermissionException extends UserDisplayableException implements ConvertToSOAPException
 {
  /**
   * Only the two-argument constructor sets this, so it stays null for the single-argument
   * constructor.
   */
  private PermissionKey _requiredPermission;

  /**
   * Constructs a InsufficientPermissionException with a default message. 
   * 
   * @param action English (natural language) description of the operation that permission is being denied for
   */
  public InsufficientPermissionException (final String action)
  {
    // The action is passed as a message argument to the display key; no permission key is
    // recorded.
    super( DisplayKey.get("Java.Error.Permission.InsufficientPermissionException.General", action));
  }

  /**
   * Constructs a InsufficientPermissionException with a customized message. 
   * 
   * @param message the message to present the user.
   * @param requiredPermission the permission that was required.
   */
  public InsufficientPermissionException (final String message, final PermissionKey requiredPermission)
  {
    // The message is used as given and is not looked up as a display key.
    super( message );
    _requiredPermission = requiredPermission;
  }

  
  public PermissionKey getRequiredPermission ( )
  {
    return _requiredPermission;  
  }

  @Override
  public SOAPException convertToSOAPException()
  {
    // Only the message crosses into the SOAP exception; the required permission key is not carried
    // over.
    return new PermissionException(getMessage());
  }
  
  
}
