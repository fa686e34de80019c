/*
 * Access is granted by the override permission alone, or else by passing both the wrapped
 * handler's check and the system permission that handler names for the object. Failures throw
 * InsufficientPermissionException, naming that permission's description when one is known.
 * Description, related permissions and whether the check is object based come from the wrapped
 * handler.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

// Wraps a configurable permission handler, additionally checking the system permission it
// reports for an object; an optional override permission grants access on its own.
public class WrapperPermissionHandler<T extends KeyableBean> extends AbstractPermissionHandler<T> {

  private ConfigurablePermissionHandler _wrappedHandler;
  private SystemPermissionType _overridePermission;

  public WrapperPermissionHandler(ConfigurablePermissionHandler wrappedHandler, SystemPermissionType overridePermission) {
    _wrappedHandler = wrappedHandler;
    _overridePermission = overridePermission;
  }


  /**
   * The message is built from the object, so it can name the specific permission involved.
   */
  public void assertPermission(UserBase user, T obj) {
    if (!hasPermission(user, obj)) {
      throw new InsufficientPermissionException(getExceptionMessage(obj));
    }
  }

  protected String getExceptionMessage(T obj) {
    // A null object, or one for which the wrapped handler names no permission, falls back to the
    // generic message with an empty argument.
    if (obj != null) {
      SystemPermissionType systemPermission = _wrappedHandler.getSystemPermission(obj);
      if (systemPermission != null) {
        Object[] params = new Object[]{systemPermission.getDescription()};
        return PLDisplayKeys.Java_Error_Permission_Generic.localize(params);
      }
    }
    return getExceptionMessage();
  }

  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_Generic.localize("");
  }

  public String getDescription() {
    return _wrappedHandler.getDescription();
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return _wrappedHandler.getRelatedPermissions();
  }

  public boolean hasPermission(UserBase user, T obj) {
    // A null override means there is no bypass, and only the wrapped checks apply.
    if (_overridePermission != null) {
      if (checkSystemPermission(user, obj, _overridePermission)) {
        return true;
      }
    }
    // The wrapped handler's own check must pass before its named permission is consulted.
    if (!_wrappedHandler.hasPermission(user, obj)) {
      return false;
    }
    // Example: if the wrapped check passes and names no permission, access is granted. If it names
    // a permission, the user must hold that permission for the object.
    SystemPermissionType permissionToCheck = _wrappedHandler.getSystemPermission(obj);
    if (permissionToCheck != null) {
      return checkSystemPermission(user, obj, permissionToCheck);
    }
    return true;
  }

  public boolean isObjectBased() {
    return _wrappedHandler.isObjectBased();
  }
}
