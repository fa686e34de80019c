/*
 * Static permission checks for whoever is the current user. Each static method hands hasPermission
 * one UserPermKeys key, the current user and either a target object or null, and returns that
 * answer unchanged. The four methods that take an Object check against that object; every
 * is-prefixed method passes null as the object, so it asks about the permission without a target.
 * The current user is looked up again on each call, so a result reflects whoever is current at
 * that moment, and nothing is cached between calls.
 */
package perm;

import com.elnovio._generated.security.UserPermKeys;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

public class User implements IGosuClassObject
{
  static {
    // Runs GosuClassPathThing.init once, when the class is first initialised, so it has run before
    // any check below.
    GosuClassPathThing.init();
  }

  public static boolean delete( Object object )
  {
    // When entity.User.util is null the user argument becomes null instead of being dereferenced,
    // so this line never throws from that lookup. What a null user means for the permission is
    // left to hasPermission.
    return UserPermKeys.DELETE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , object );
  }

  /**
   * Checks the EDIT key against the given object; isedit asks hasPermission about the same key
   * with null in place of the object.
   */
  public static boolean edit( Object object )
  {
    return UserPermKeys.EDIT.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , object );
  }

  /**
   * Checks EDITVACATION against the given object; there is no is-prefixed variant of this key
   * here, so no check for this permission without a target exists in this class.
   */
  public static boolean editvacation( Object object )
  {
    return UserPermKeys.EDITVACATION.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , object );
  }

  /**
   * Checks VIEW against the given object; isview uses the same key with null as the object.
   */
  public static boolean view( Object object )
  {
    return UserPermKeys.VIEW.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , object );
  }

  /**
   * From here on each method takes no argument and passes null as the object, so it asks whether
   * the current user holds the permission at all.
   */
  public static boolean isDevAllAccess(){
    return UserPermKeys.DEVALLACCESS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Edit and view rights are separate keys here, for example isEditBatchProcess and
   * isViewBatchProcess call hasPermission with EDITBATCHPROCESS and VIEWBATCHPROCESS, so neither
   * check consults the other key.
   */
  public static boolean isEditBatchProcess(){
    return UserPermKeys.EDITBATCHPROCESS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Pairs with isViewCluster; each checks only its own key.
   */
  public static boolean isEditCluster(){
    return UserPermKeys.EDITCLUSTER.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isEditJProfiler(){
    return UserPermKeys.EDITJPROFILER.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Pairs with isViewLog; each checks only its own key.
   */
  public static boolean isEditLog(){
    return UserPermKeys.EDITLOG.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Pairs with isViewMBeans; each checks only its own key.
   */
  public static boolean isEditMBeans(){
    return UserPermKeys.EDITMBEANS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isEditPlugin(){
    return UserPermKeys.EDITPLUGIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isEditProfiler(){
    return UserPermKeys.EDITPROFILER.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isEditWorkQueue(){
    return UserPermKeys.EDITWORKQUEUE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Data changes use EXECUTEDATACHANGE here and VIEWDATACHANGE in isViewDataChange, again as two
   * separate keys.
   */
  public static boolean isExecuteDataChange(){
    return UserPermKeys.EXECUTEDATACHANGE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * SERVERTOOLS has no edit or view counterpart in this class.
   */
  public static boolean isServerTools(){
    return UserPermKeys.SERVERTOOLS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewBatchProcess(){
    return UserPermKeys.VIEWBATCHPROCESS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewCacheInfo(){
    return UserPermKeys.VIEWCACHEINFO.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewCluster(){
    return UserPermKeys.VIEWCLUSTER.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewDataChange(){
    return UserPermKeys.VIEWDATACHANGE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewInfo(){
    return UserPermKeys.VIEWINFO.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewLog(){
    return UserPermKeys.VIEWLOG.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewMBeans(){
    return UserPermKeys.VIEWMBEANS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewPlugin(){
    return UserPermKeys.VIEWPLUGIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewProfiler(){
    return UserPermKeys.VIEWPROFILER.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isViewWorkQueue(){
    return UserPermKeys.VIEWWORKQUEUE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Method names from here are lowercase after the is prefix, but each call has the same shape:
   * one key, the current user, a null object.
   */
  public static boolean isalwaysaccessdebugtools(){
    return UserPermKeys.ALWAYSACCESSDEBUGTOOLS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean iscreate(){
    return UserPermKeys.CREATE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Same DELETE key as delete(Object), but with null as the object, so the two can be asked
   * different questions of hasPermission.
   */
  public static boolean isdelete(){
    return UserPermKeys.DELETE.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Same EDIT key as edit(Object), with null as the object.
   */
  public static boolean isedit(){
    return UserPermKeys.EDIT.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isexportadmindata(){
    return UserPermKeys.EXPORTADMINDATA.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Granting authority limits and granting roles are two distinct keys; isgrantroles below checks
   * GRANTROLES only.
   */
  public static boolean isgrantauthoritylimits(){
    return UserPermKeys.GRANTAUTHORITYLIMITS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isgrantroles(){
    return UserPermKeys.GRANTROLES.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Import and export of admin data are separate keys; isexportadmindata above checks
   * EXPORTADMINDATA only.
   */
  public static boolean isimportadmindata(){
    return UserPermKeys.IMPORTADMINDATA.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isintegrationadmin(){
    return UserPermKeys.INTEGRATIONADMIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isjmxadmin(){
    return UserPermKeys.JMXADMIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean ismanageattributes(){
    return UserPermKeys.MANAGEATTRIBUTES.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isprintlistviews(){
    return UserPermKeys.PRINTLISTVIEWS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Resume, suspend and view of destinations each have their own key: RESUMEDESTINATION here,
   * SUSPENDDESTINATION and VIEWDESTINATION below.
   */
  public static boolean isresumedestination(){
    return UserPermKeys.RESUMEDESTINATION.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isruleadmin(){
    return UserPermKeys.RULEADMIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean issoapadmin(){
    return UserPermKeys.SOAPADMIN.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean issuspenddestination(){
    return UserPermKeys.SUSPENDDESTINATION.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isusereditlang(){
    return UserPermKeys.USEREDITLANG.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * Same VIEW key as view(Object), with null as the object.
   */
  public static boolean isview(){
    return UserPermKeys.VIEW.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isviewactcal(){
    return UserPermKeys.VIEWACTCAL.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * VIEWALLUSERS is its own key; isview with VIEW does not stand in for it.
   */
  public static boolean isviewallusers(){
    return UserPermKeys.VIEWALLUSERS.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isviewdestination(){
    return UserPermKeys.VIEWDESTINATION.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isviewsearch(){
    return UserPermKeys.VIEWSEARCH.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isviewteam(){
    return UserPermKeys.VIEWTEAM.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  public static boolean isviewworkload(){
    return UserPermKeys.VIEWWORKLOAD.hasPermission( entity.User.util == null ? null : entity.User.util.getCurrentUser() , null );
  }

  /**
   * The only instance method; it returns the runtime type of this object as reported by
   * GosuRuntimeMethods and does no permission check.
   */
  public IType getIntrinsicType(){
    return GosuRuntimeMethods.getType(this);
  }
}
