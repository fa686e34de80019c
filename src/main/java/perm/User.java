/*
 * Exposes permission checks as static boolean methods, each asking one key from UserPermKeys
 * whether the current user holds it. Every method resolves the user the same way: if
 * entity.User.util is null it passes a null user, otherwise the result of util.getCurrentUser().
 * The four methods taking an Object (delete, edit, editvacation, view) pass that object as the
 * target; all others pass null, so they ask about a permission not tied to a particular record.
 * Nothing is cached, so the current user is looked up again on every call.
 */
package perm;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Implements IGosuClassObject only to report its Gosu type through getIntrinsicType; it holds no
 * instance state, and every permission method is static, so callers need no instance.
 */
public class User implements IGosuClassObject
{
  static {
    // Runs once when the JVM initializes the class, which happens before the first static method
    // call, so Bootstrap.init() has completed before any permission lookup below is attempted.
    Bootstrap.init();
  }

  /**
   * Checks DELETE against the given object, so the answer may differ per object; isdelete further
   * down asks the same key with a null target. The ternary means a null util yields a null user
   * instead of a NullPointerException from calling getCurrentUser on it.
   */
  public static boolean delete(Object object) { return com.elnovio._generated.security.UserPermKeys.DELETE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), object); }
  /**
   * Same pattern with EDIT: for an object o, edit(o) passes (current user, o) to
   * EDIT.hasPermission, while isedit() passes (current user, null).
   */
  public static boolean edit(Object object) { return com.elnovio._generated.security.UserPermKeys.EDIT.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), object); }
  /**
   * EDITVACATION has no no-argument twin in this class, so this key is only ever asked about a
   * specific object.
   */
  public static boolean editvacation(Object object) { return com.elnovio._generated.security.UserPermKeys.EDITVACATION.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), object); }
  /**
   * VIEW check against a specific object; isview further down asks the same key with a null
   * target.
   */
  public static boolean view(Object object) { return com.elnovio._generated.security.UserPermKeys.VIEW.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), object); }
  /**
   * From here on each method asks its key with a null object, so the answer depends only on the
   * current user and that key, not on any record being viewed or changed.
   */
  public static boolean isDevAllAccess() { return com.elnovio._generated.security.UserPermKeys.DEVALLACCESS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * The isEdit and isView methods come in pairs over the same areas (BatchProcess, Cluster, Log,
   * MBeans, Plugin, Profiler, WorkQueue), but each pair uses two separate keys and neither method
   * calls the other.
   */
  public static boolean isEditBatchProcess() { return com.elnovio._generated.security.UserPermKeys.EDITBATCHPROCESS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditCluster() { return com.elnovio._generated.security.UserPermKeys.EDITCLUSTER.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * EDITJPROFILER is a separate key from EDITPROFILER below and has no matching view method here.
   */
  public static boolean isEditJProfiler() { return com.elnovio._generated.security.UserPermKeys.EDITJPROFILER.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditLog() { return com.elnovio._generated.security.UserPermKeys.EDITLOG.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditMBeans() { return com.elnovio._generated.security.UserPermKeys.EDITMBEANS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditPlugin() { return com.elnovio._generated.security.UserPermKeys.EDITPLUGIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditProfiler() { return com.elnovio._generated.security.UserPermKeys.EDITPROFILER.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isEditWorkQueue() { return com.elnovio._generated.security.UserPermKeys.EDITWORKQUEUE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * Names in this block are is plus the key in mixed case, e.g. EXECUTEDATACHANGE becomes
   * isExecuteDataChange; its viewing counterpart is isViewDataChange, a different key.
   */
  public static boolean isExecuteDataChange() { return com.elnovio._generated.security.UserPermKeys.EXECUTEDATACHANGE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isServerTools() { return com.elnovio._generated.security.UserPermKeys.SERVERTOOLS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewBatchProcess() { return com.elnovio._generated.security.UserPermKeys.VIEWBATCHPROCESS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * VIEWCACHEINFO and VIEWINFO below are distinct keys; each method checks only its own.
   */
  public static boolean isViewCacheInfo() { return com.elnovio._generated.security.UserPermKeys.VIEWCACHEINFO.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewCluster() { return com.elnovio._generated.security.UserPermKeys.VIEWCLUSTER.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewDataChange() { return com.elnovio._generated.security.UserPermKeys.VIEWDATACHANGE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewInfo() { return com.elnovio._generated.security.UserPermKeys.VIEWINFO.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewLog() { return com.elnovio._generated.security.UserPermKeys.VIEWLOG.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewMBeans() { return com.elnovio._generated.security.UserPermKeys.VIEWMBEANS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewPlugin() { return com.elnovio._generated.security.UserPermKeys.VIEWPLUGIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewProfiler() { return com.elnovio._generated.security.UserPermKeys.VIEWPROFILER.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isViewWorkQueue() { return com.elnovio._generated.security.UserPermKeys.VIEWWORKQUEUE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * From here the method names turn all lowercase after is, e.g. ALWAYSACCESSDEBUGTOOLS becomes
   * isalwaysaccessdebugtools; Java names are case-sensitive, so callers need this exact spelling.
   */
  public static boolean isalwaysaccessdebugtools() { return com.elnovio._generated.security.UserPermKeys.ALWAYSACCESSDEBUGTOOLS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * CREATE has only this object-free form; there is no create(Object) counterpart, so creation
   * rights are asked without naming a target.
   */
  public static boolean iscreate() { return com.elnovio._generated.security.UserPermKeys.CREATE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * Object-free form of delete(Object): same DELETE key, null target.
   */
  public static boolean isdelete() { return com.elnovio._generated.security.UserPermKeys.DELETE.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * Object-free form of edit(Object): same EDIT key, null target.
   */
  public static boolean isedit() { return com.elnovio._generated.security.UserPermKeys.EDIT.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isexportadmindata() { return com.elnovio._generated.security.UserPermKeys.EXPORTADMINDATA.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isgrantauthoritylimits() { return com.elnovio._generated.security.UserPermKeys.GRANTAUTHORITYLIMITS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isgrantroles() { return com.elnovio._generated.security.UserPermKeys.GRANTROLES.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isimportadmindata() { return com.elnovio._generated.security.UserPermKeys.IMPORTADMINDATA.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isintegrationadmin() { return com.elnovio._generated.security.UserPermKeys.INTEGRATIONADMIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isjmxadmin() { return com.elnovio._generated.security.UserPermKeys.JMXADMIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean ismanageattributes() { return com.elnovio._generated.security.UserPermKeys.MANAGEATTRIBUTES.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isprintlistviews() { return com.elnovio._generated.security.UserPermKeys.PRINTLISTVIEWS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * RESUMEDESTINATION and SUSPENDDESTINATION below are separate keys, so each action is checked on
   * its own and neither method consults the other.
   */
  public static boolean isresumedestination() { return com.elnovio._generated.security.UserPermKeys.RESUMEDESTINATION.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isruleadmin() { return com.elnovio._generated.security.UserPermKeys.RULEADMIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean issoapadmin() { return com.elnovio._generated.security.UserPermKeys.SOAPADMIN.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean issuspenddestination() { return com.elnovio._generated.security.UserPermKeys.SUSPENDDESTINATION.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isusereditlang() { return com.elnovio._generated.security.UserPermKeys.USEREDITLANG.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * Object-free form of view(Object): same VIEW key, null target.
   */
  public static boolean isview() { return com.elnovio._generated.security.UserPermKeys.VIEW.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewactcal() { return com.elnovio._generated.security.UserPermKeys.VIEWACTCAL.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewallusers() { return com.elnovio._generated.security.UserPermKeys.VIEWALLUSERS.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewdestination() { return com.elnovio._generated.security.UserPermKeys.VIEWDESTINATION.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewsearch() { return com.elnovio._generated.security.UserPermKeys.VIEWSEARCH.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewteam() { return com.elnovio._generated.security.UserPermKeys.VIEWTEAM.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  public static boolean isviewworkload() { return com.elnovio._generated.security.UserPermKeys.VIEWWORKLOAD.hasPermission((entity.User.util == null) ? (entity.User) null : entity.User.util.getCurrentUser(), null); }
  /**
   * Required by IGosuClassObject; asks the Gosu runtime for this instance's type instead of
   * returning a fixed one.
   */
  @Override
  public IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType( this );
  }
}
