/*
 * Declares the forty-six permission keys of the User entity and lists them through
 * getPermissionKeys. Each constant is a StaticPermissionKey or an OptionalObjectPermissionKey,
 * built from a key name, the simple class name "User", and a handler config that names one
 * permission code or none. The fields initialise in textual order when the class loads, before
 * getPermissionKeys can read them. PermKeyAccess files the returned list under the User entity
 * type, so a key missing from that list is missing from the map too.
 */
package com.elnovio._generated.security;

import com.elnovio.pl.system.security.OptionalObjectPermissionKey;
import com.elnovio.pl.system.security.PermissionHandlerConfig;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Permission keys of the User entity. Each key is granted by the system permission its config names;
 * a key whose config names none is never granted.
 */
public class UserPermKeys {
  /**
   * A key name and its code can differ completely: "alwaysaccessdebugtools" is tied to
   * "debugtools". Always look up the code in the config; never derive it from the name.
   */
  public static final StaticPermissionKey ALWAYSACCESSDEBUGTOOLS = new StaticPermissionKey("alwaysaccessdebugtools", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("debugtools").build());
  /**
   * CREATE and DELETE rest on separate codes, "usercreate" and "userdelete". CREATE is a static
   * key, while DELETE is an OptionalObjectPermissionKey.
   */
  public static final StaticPermissionKey CREATE = new StaticPermissionKey("create", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("usercreate").build());
  /**
   * DELETE, EDIT, EDITVACATION and VIEW are the four OptionalObjectPermissionKey constants here;
   * the other forty-two are StaticPermissionKey.
   */
  public static final OptionalObjectPermissionKey DELETE = new OptionalObjectPermissionKey("delete", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("userdelete").build());
  /**
   * "devallaccess" is tied to "internaltools", another code that shares nothing with its key name.
   */
  public static final StaticPermissionKey DEVALLACCESS = new StaticPermissionKey("devallaccess", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("internaltools").build());
  /**
   * The key name "edit" also appears in ActivityPermKeys and GroupPermKeys. Only the second
   * argument, here "User", tells these keys apart.
   */
  public static final OptionalObjectPermissionKey EDIT = new OptionalObjectPermissionKey("edit", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("useredit").build());
  /**
   * The tools codes from here on mix upper and lower case, as in "toolsBatchProcessedit". Nothing
   * in this class normalises case, so copy each code exactly as written.
   */
  public static final StaticPermissionKey EDITBATCHPROCESS = new StaticPermissionKey("editbatchprocess", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsBatchProcessedit").build());
  public static final StaticPermissionKey EDITCLUSTER = new StaticPermissionKey("editcluster", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsClusteredit").build());
  public static final StaticPermissionKey EDITJPROFILER = new StaticPermissionKey("editjprofiler", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsJProfileredit").build());
  public static final StaticPermissionKey EDITLOG = new StaticPermissionKey("editlog", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsLogedit").build());
  public static final StaticPermissionKey EDITMBEANS = new StaticPermissionKey("editmbeans", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsJMXBeansEdit").build());
  public static final StaticPermissionKey EDITPLUGIN = new StaticPermissionKey("editplugin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsPluginedit").build());
  public static final StaticPermissionKey EDITPROFILER = new StaticPermissionKey("editprofiler", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsProfileredit").build());
  /**
   * Config built with no permission code, so under the class rule EDITVACATION is never granted.
   * It is the only object-level User key in that case.
   */
  public static final OptionalObjectPermissionKey EDITVACATION = new OptionalObjectPermissionKey("editvacation", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey EDITWORKQUEUE = new StaticPermissionKey("editworkqueue", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsWorkQueueedit").build());
  public static final StaticPermissionKey EXECUTEDATACHANGE = new StaticPermissionKey("executedatachange", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("admindatachangeexec").build());
  /**
   * EXPORTADMINDATA and IMPORTADMINDATA both have empty configs. Seven static keys in this file
   * share that case, eight keys in all counting EDITVACATION, and none of them is ever granted
   * under the class rule.
   */
  public static final StaticPermissionKey EXPORTADMINDATA = new StaticPermissionKey("exportadmindata", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  /**
   * GRANTAUTHORITYLIMITS and GRANTROLES rest on different codes, "usergrantauth" and
   * "usergrantroles".
   */
  public static final StaticPermissionKey GRANTAUTHORITYLIMITS = new StaticPermissionKey("grantauthoritylimits", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("usergrantauth").build());
  public static final StaticPermissionKey GRANTROLES = new StaticPermissionKey("grantroles", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("usergrantroles").build());
  public static final StaticPermissionKey IMPORTADMINDATA = new StaticPermissionKey("importadmindata", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey INTEGRATIONADMIN = new StaticPermissionKey("integrationadmin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("integadmin").build());
  /**
   * Also built with an empty config, like SERVERTOOLS and the three destination keys.
   */
  public static final StaticPermissionKey JMXADMIN = new StaticPermissionKey("jmxadmin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey MANAGEATTRIBUTES = new StaticPermissionKey("manageattributes", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("usereditattrs").build());
  public static final StaticPermissionKey PRINTLISTVIEWS = new StaticPermissionKey("printlistviews", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("lvprint").build());
  /**
   * RESUMEDESTINATION, SUSPENDDESTINATION and VIEWDESTINATION name no code at all, so none of the
   * three destination keys is ever granted.
   */
  public static final StaticPermissionKey RESUMEDESTINATION = new StaticPermissionKey("resumedestination", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  /**
   * Here the key name and its code are the same string, "ruleadmin". SOAPADMIN, USEREDITLANG,
   * VIEWACTCAL, VIEWSEARCH, VIEWTEAM and VIEWWORKLOAD follow the same pattern.
   */
  public static final StaticPermissionKey RULEADMIN = new StaticPermissionKey("ruleadmin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("ruleadmin").build());
  public static final StaticPermissionKey SERVERTOOLS = new StaticPermissionKey("servertools", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey SOAPADMIN = new StaticPermissionKey("soapadmin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("soapadmin").build());
  public static final StaticPermissionKey SUSPENDDESTINATION = new StaticPermissionKey("suspenddestination", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey USEREDITLANG = new StaticPermissionKey("usereditlang", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("usereditlang").build());
  /**
   * VIEW is tied to "userview", while VIEWALLUSERS below names the separate code "userviewall", so
   * the two keys rest on different codes.
   */
  public static final OptionalObjectPermissionKey VIEW = new OptionalObjectPermissionKey("view", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("userview").build());
  public static final StaticPermissionKey VIEWACTCAL = new StaticPermissionKey("viewactcal", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("viewactcal").build());
  public static final StaticPermissionKey VIEWALLUSERS = new StaticPermissionKey("viewallusers", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("userviewall").build());
  /**
   * The tools view keys pair with the tools edit keys above on matching codes, for example
   * "toolsBatchProcessview" against "toolsBatchProcessedit". VIEWCACHEINFO and VIEWINFO have no
   * edit counterpart, and EDITJPROFILER has no view counterpart.
   */
  public static final StaticPermissionKey VIEWBATCHPROCESS = new StaticPermissionKey("viewbatchprocess", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsBatchProcessview").build());
  public static final StaticPermissionKey VIEWCACHEINFO = new StaticPermissionKey("viewcacheinfo", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsCacheinfoview").build());
  public static final StaticPermissionKey VIEWCLUSTER = new StaticPermissionKey("viewcluster", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsClusterview").build());
  public static final StaticPermissionKey VIEWDATACHANGE = new StaticPermissionKey("viewdatachange", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("admindatachangeview").build());
  public static final StaticPermissionKey VIEWDESTINATION = new StaticPermissionKey("viewdestination", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey VIEWINFO = new StaticPermissionKey("viewinfo", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsInfoview").build());
  public static final StaticPermissionKey VIEWLOG = new StaticPermissionKey("viewlog", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsLogview").build());
  public static final StaticPermissionKey VIEWMBEANS = new StaticPermissionKey("viewmbeans", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsJMXBeansview").build());
  public static final StaticPermissionKey VIEWPLUGIN = new StaticPermissionKey("viewplugin", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsPluginview").build());
  public static final StaticPermissionKey VIEWPROFILER = new StaticPermissionKey("viewprofiler", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsProfilerview").build());
  public static final StaticPermissionKey VIEWSEARCH = new StaticPermissionKey("viewsearch", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("viewsearch").build());
  public static final StaticPermissionKey VIEWTEAM = new StaticPermissionKey("viewteam", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("viewteam").build());
  public static final StaticPermissionKey VIEWWORKLOAD = new StaticPermissionKey("viewworkload", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("viewworkload").build());
  /**
   * Declarations run in alphabetical order of constant name, and getPermissionKeys adds them in
   * the same order. Keeping both in step makes a missing entry easy to spot.
   */
  public static final StaticPermissionKey VIEWWORKQUEUE = new StaticPermissionKey("viewworkqueue", entity.User.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("toolsWorkQueueview").build());

  /**
   * Builds a new ArrayList on each call and adds all forty-six constants one by one. Nothing
   * reflects over the fields, so a constant declared above but left out here never appears in the
   * list or in PermKeyAccess's map.
   */
  public static List<PermissionKey> getPermissionKeys() {
    List<PermissionKey> permissionKeys = new ArrayList<PermissionKey>();
    permissionKeys.add(ALWAYSACCESSDEBUGTOOLS);
    permissionKeys.add(CREATE);
    permissionKeys.add(DELETE);
    permissionKeys.add(DEVALLACCESS);
    permissionKeys.add(EDIT);
    permissionKeys.add(EDITBATCHPROCESS);
    permissionKeys.add(EDITCLUSTER);
    permissionKeys.add(EDITJPROFILER);
    permissionKeys.add(EDITLOG);
    permissionKeys.add(EDITMBEANS);
    permissionKeys.add(EDITPLUGIN);
    permissionKeys.add(EDITPROFILER);
    // EDITVACATION is listed like any other key even though its config names no code. Being in the
    // list does not change the rule that such a key is never granted.
    permissionKeys.add(EDITVACATION);
    permissionKeys.add(EDITWORKQUEUE);
    permissionKeys.add(EXECUTEDATACHANGE);
    permissionKeys.add(EXPORTADMINDATA);
    permissionKeys.add(GRANTAUTHORITYLIMITS);
    permissionKeys.add(GRANTROLES);
    permissionKeys.add(IMPORTADMINDATA);
    permissionKeys.add(INTEGRATIONADMIN);
    permissionKeys.add(JMXADMIN);
    permissionKeys.add(MANAGEATTRIBUTES);
    permissionKeys.add(PRINTLISTVIEWS);
    permissionKeys.add(RESUMEDESTINATION);
    permissionKeys.add(RULEADMIN);
    permissionKeys.add(SERVERTOOLS);
    permissionKeys.add(SOAPADMIN);
    permissionKeys.add(SUSPENDDESTINATION);
    permissionKeys.add(USEREDITLANG);
    permissionKeys.add(VIEW);
    permissionKeys.add(VIEWACTCAL);
    permissionKeys.add(VIEWALLUSERS);
    permissionKeys.add(VIEWBATCHPROCESS);
    permissionKeys.add(VIEWCACHEINFO);
    permissionKeys.add(VIEWCLUSTER);
    permissionKeys.add(VIEWDATACHANGE);
    permissionKeys.add(VIEWDESTINATION);
    permissionKeys.add(VIEWINFO);
    permissionKeys.add(VIEWLOG);
    permissionKeys.add(VIEWMBEANS);
    permissionKeys.add(VIEWPLUGIN);
    permissionKeys.add(VIEWPROFILER);
    permissionKeys.add(VIEWSEARCH);
    permissionKeys.add(VIEWTEAM);
    permissionKeys.add(VIEWWORKLOAD);
    permissionKeys.add(VIEWWORKQUEUE);
    // Wrapped as an unmodifiable view, so add or remove on the result throws
    // UnsupportedOperationException. With forty-six adds and no repeats, the list size is
    // forty-six.
    return Collections.unmodifiableList(permissionKeys);
  }
}
