/*
 * Defines the named permission keys that guard UserBase objects and keeps them in a static,
 * case-insensitive registry. Each public constant is built by one of three factories, which create
 * a static, object or optional-object key for the UserBase type and record it under its name.
 * getKey, getMap and getAllKeys then read that registry. Because the registry fills during class
 * initialization, lookups only find keys once this class has been loaded.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * This class holds PermissionKey object, one per permission
 */

public class UserBasePermissionKeys extends PermissionKeys {

  /**
   * This field must stay declared above the constants. Static fields initialize top to bottom, so
   * the map exists before the first staticKey call; if it were moved below them, those calls would
   * hit a null map.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public UserBasePermissionKeys() {}
  public Map<String, PermissionKeys.PermissionKey> getMap() { return _keyMap; }
  /**
   * Returns null for an unknown name, since it passes the map's get result straight through.
   */
  public PermissionKeys.PermissionKey getKey(final String permission) { return (PermissionKeys.PermissionKey) _keyMap.get(permission); }
  public Collection getAllKeys() { return _keyMap.values(); }


  protected static PermissionKeys.StaticPermissionKey staticKey(final String permission) {
    PermissionKeys.StaticPermissionKey retVal = new PermissionKeys.StaticPermissionKey(permission, UserBase.TYPE.get());
    _keyMap.put(permission, retVal);
    return retVal;
  }

  protected static PermissionKeys.ObjectPermissionKey objectKey(final String permission) {
    PermissionKeys.ObjectPermissionKey retVal = new PermissionKeys.ObjectPermissionKey(permission, UserBase.TYPE.get());
    _keyMap.put(permission, retVal);
    return retVal;
  }
  
  protected static PermissionKeys.OptionalObjectPermissionKey optionalObjectKey(final String permission) {
    PermissionKeys.OptionalObjectPermissionKey retVal =
       new PermissionKeys.OptionalObjectPermissionKey(permission, UserBase.TYPE.get());
    _keyMap.put(permission, retVal);
    return retVal;
  }

  /**
   * VIEW, EDIT and DELETE are built as optional-object keys but typed as the general
   * PermissionKey, while the other constants keep their concrete key type.
   */
  public static final StaticPermissionKey CREATE  = staticKey("create");
  public static final PermissionKey VIEW          = optionalObjectKey("view");
  public static final PermissionKey EDIT          = optionalObjectKey("edit");
  public static final PermissionKey DELETE        = optionalObjectKey("delete");
  public static final StaticPermissionKey VIEW_ALL_USERS = staticKey("viewallusers");
  public static final StaticPermissionKey CHANGE_USER_LANGUAGE = staticKey("usereditlang");
  public static final StaticPermissionKey MANAGE_ATTRIBUTES = staticKey("manageattributes");
  public static final StaticPermissionKey GRANT_ROLES = staticKey("grantroles");
  public static final StaticPermissionKey GRANT_AUTHORITY_LIMITS = staticKey("grantauthoritylimits");
  public static final StaticPermissionKey VIEW_DESTINATION = staticKey("viewdestination");
  public static final StaticPermissionKey SUSPEND_DESTINATION = staticKey("suspenddestination");
  public static final StaticPermissionKey RESUME_DESTINATION = staticKey("resumedestination");
  public static final StaticPermissionKey VIEW_TEAM = staticKey("viewteam");
  public static final StaticPermissionKey VIEW_SEARCH = staticKey("viewsearch");
  public static final StaticPermissionKey VIEW_GLOBAL_WORKLOAD = staticKey("viewworkload");
  public static final StaticPermissionKey VIEW_ACTIVITY_CALENDAR = staticKey("viewactcal");
  public static final StaticPermissionKey ALWAYS_ACCESS_DEBUG_TOOLS = staticKey("alwaysaccessdebugtools");
  public static final StaticPermissionKey SOAP_ADMIN = staticKey("soapadmin");
  public static final StaticPermissionKey JMX_ADMIN = staticKey("jmxadmin");
  public static final StaticPermissionKey RULE_ADMIN = staticKey("ruleadmin");
  public static final StaticPermissionKey INTEGRATION_ADMIN = staticKey("integrationadmin");
  public static final StaticPermissionKey PRINT_LIST_VIEWS = staticKey("printlistviews");
  public static final StaticPermissionKey IMPORT_ADMIN_DATA = staticKey("importadmindata");
  public static final StaticPermissionKey EXPORT_ADMIN_DATA = staticKey("exportadmindata");
  public static final ObjectPermissionKey EDIT_VACATION = objectKey("editvacation");
  /**
   * Unlike the others, this name is mixed case; because the map ignores case,
   * getKey("devallaccess") still returns this key.
   */
  public static final StaticPermissionKey DEV_ALL_ACCESS = staticKey("DevAllAccess");
}
