package perm;

import com.elnovio._generated.security.SystemPermKeys;
import com.elnovio.pl.system.security.StaticPermissionKey;

import gw.api.community.PublicUserUtil;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * Inside package perm, and in any file that imports this class, the simple name System means this
 * class. Code there must write java.lang.System to reach the JDK class, or calls like System.out
 * will not compile. All members here are static and hold no state, so every call reads the shared
 * user utility afresh.
 */
public class System implements IGosuClassObject
{
  /**
   * This runs once, when the JVM first initialises the class, which is before any static check
   * below can execute. If it throws, the class fails to initialise and every later use of it in
   * that JVM also fails.
   */
  static
{
  // Gosu class path must be set up before any generated member is used
  GosuClassPathThing.init();
}
  
  /**
   * Checks the ABCREATE system permission for the current user.
   */
  public static boolean isabcreate() {
    // Every check below has this three-step shape and differs only in the key it reads. None of
    // them calls a shared helper, so a change to how the user is found has to be made in each
    // method.
    StaticPermissionKey key = SystemPermKeys.ABCREATE;
    // The utility is read into a local once so the null test and the getCurrentUser call see the
    // same reference. Reading entity.User.util twice could still throw if the field were set to
    // null between the two reads.
    PublicUserUtil util = entity.User.util;
    // With no user utility set, the key is asked with a null user rather than this method
    // throwing. What that returns is decided by hasPermission, not here. The second argument is
    // null in every check in this class. Nothing is cached, so a change of current user is seen on
    // the next call.
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABCREATEPREF system permission for the current user.
   */
  public static boolean isabcreatepref() {
    StaticPermissionKey key = SystemPermKeys.ABCREATEPREF;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABDELETE system permission for the current user.
   */
  public static boolean isabdelete() {
    StaticPermissionKey key = SystemPermKeys.ABDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABDELETEPREF system permission for the current user.
   */
  public static boolean isabdeletepref() {
    StaticPermissionKey key = SystemPermKeys.ABDELETEPREF;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABEDIT system permission for the current user.
   */
  public static boolean isabedit() {
    // ABEDIT is tested on its own. Nothing in this class makes an edit result depend on ABVIEW or
    // on the PREF variants.
    StaticPermissionKey key = SystemPermKeys.ABEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABEDITPREF system permission for the current user.
   */
  public static boolean isabeditpref() {
    // ABEDITPREF is a key distinct from ABEDIT. Code that needs both must call both methods.
    StaticPermissionKey key = SystemPermKeys.ABEDITPREF;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABVIEW system permission for the current user.
   */
  public static boolean isabview() {
    StaticPermissionKey key = SystemPermKeys.ABVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ABVIEWSEARCH system permission for the current user.
   */
  public static boolean isabviewsearch() {
    // ABVIEWSEARCH is its own key and is not derived from ABVIEW or from VIEWSEARCH.
    StaticPermissionKey key = SystemPermKeys.ABVIEWSEARCH;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTAPPROVEANY system permission for the current user.
   */
  public static boolean isactapproveany() {
    // ACTAPPROVEANY is checked alone. A true result here does not feed into any other activity
    // check in this class.
    StaticPermissionKey key = SystemPermKeys.ACTAPPROVEANY;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTCREATE system permission for the current user.
   */
  public static boolean isactcreate() {
    StaticPermissionKey key = SystemPermKeys.ACTCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTEDITUNOWNED system permission for the current user.
   */
  public static boolean isacteditunowned() {
    StaticPermissionKey key = SystemPermKeys.ACTEDITUNOWNED;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTMAKEMAND system permission for the current user.
   */
  public static boolean isactmakemand() {
    StaticPermissionKey key = SystemPermKeys.ACTMAKEMAND;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTOWN system permission for the current user.
   */
  public static boolean isactown() {
    StaticPermissionKey key = SystemPermKeys.ACTOWN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTPATCREATE system permission for the current user.
   */
  public static boolean isactpatcreate() {
    StaticPermissionKey key = SystemPermKeys.ACTPATCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTPATDELETE system permission for the current user.
   */
  public static boolean isactpatdelete() {
    StaticPermissionKey key = SystemPermKeys.ACTPATDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTPATEDIT system permission for the current user.
   */
  public static boolean isactpatedit() {
    // ACTPATEDIT and ACTPATVIEW are independent calls. Holding edit does not make the view method
    // return true through anything here.
    StaticPermissionKey key = SystemPermKeys.ACTPATEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTPATVIEW system permission for the current user.
   */
  public static boolean isactpatview() {
    StaticPermissionKey key = SystemPermKeys.ACTPATVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTQUEUEASSIGN system permission for the current user.
   */
  public static boolean isactqueueassign() {
    StaticPermissionKey key = SystemPermKeys.ACTQUEUEASSIGN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTQUEUENEXT system permission for the current user.
   */
  public static boolean isactqueuenext() {
    StaticPermissionKey key = SystemPermKeys.ACTQUEUENEXT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTQUEUEPICK system permission for the current user.
   */
  public static boolean isactqueuepick() {
    StaticPermissionKey key = SystemPermKeys.ACTQUEUEPICK;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTRAOWN system permission for the current user.
   */
  public static boolean isactraown() {
    // ACTRAOWN and ACTRAUNOWN are two separate keys, each asked on its own. One being true tells
    // nothing about the other.
    StaticPermissionKey key = SystemPermKeys.ACTRAOWN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTRAUNOWN system permission for the current user.
   */
  public static boolean isactraunown() {
    StaticPermissionKey key = SystemPermKeys.ACTRAUNOWN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTREVIEWASSIGN system permission for the current user.
   */
  public static boolean isactreviewassign() {
    StaticPermissionKey key = SystemPermKeys.ACTREVIEWASSIGN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTVIEW system permission for the current user.
   */
  public static boolean isactview() {
    StaticPermissionKey key = SystemPermKeys.ACTVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ACTVIEWALLQUEUES system permission for the current user.
   */
  public static boolean isactviewallqueues() {
    // ACTVIEWALLQUEUES is separate from ACTVIEW. Callers wanting either one have to combine the
    // two results themselves.
    StaticPermissionKey key = SystemPermKeys.ACTVIEWALLQUEUES;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ADMINDATACHANGEEXEC system permission for the current user.
   */
  public static boolean isadmindatachangeexec() {
    // ADMINDATACHANGEEXEC and ADMINDATACHANGEVIEW are separate keys. Exec does not imply view in
    // this class.
    StaticPermissionKey key = SystemPermKeys.ADMINDATACHANGEEXEC;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ADMINDATACHANGEVIEW system permission for the current user.
   */
  public static boolean isadmindatachangeview() {
    StaticPermissionKey key = SystemPermKeys.ADMINDATACHANGEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ALPVIEW system permission for the current user.
   */
  public static boolean isalpview() {
    StaticPermissionKey key = SystemPermKeys.ALPVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ANYTAGCREATE system permission for the current user.
   */
  public static boolean isanytagcreate() {
    StaticPermissionKey key = SystemPermKeys.ANYTAGCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ANYTAGDELETE system permission for the current user.
   */
  public static boolean isanytagdelete() {
    StaticPermissionKey key = SystemPermKeys.ANYTAGDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ANYTAGEDIT system permission for the current user.
   */
  public static boolean isanytagedit() {
    StaticPermissionKey key = SystemPermKeys.ANYTAGEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ANYTAGVIEW system permission for the current user.
   */
  public static boolean isanytagview() {
    StaticPermissionKey key = SystemPermKeys.ANYTAGVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ARCHIVE system permission for the current user.
   */
  public static boolean isarchive() {
    StaticPermissionKey key = SystemPermKeys.ARCHIVE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ATTRMANAGE system permission for the current user.
   */
  public static boolean isattrmanage() {
    StaticPermissionKey key = SystemPermKeys.ATTRMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ATTRVIEW system permission for the current user.
   */
  public static boolean isattrview() {
    StaticPermissionKey key = SystemPermKeys.ATTRVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the BUSWKMANAGE system permission for the current user.
   */
  public static boolean isbuswkmanage() {
    StaticPermissionKey key = SystemPermKeys.BUSWKMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the BUSWKVIEW system permission for the current user.
   */
  public static boolean isbuswkview() {
    StaticPermissionKey key = SystemPermKeys.BUSWKVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the CHANGECONTACTSUBTYPE system permission for the current user.
   */
  public static boolean ischangecontactsubtype() {
    StaticPermissionKey key = SystemPermKeys.CHANGECONTACTSUBTYPE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the CTCCREATE system permission for the current user.
   */
  public static boolean isctccreate() {
    StaticPermissionKey key = SystemPermKeys.CTCCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the CTCEDIT system permission for the current user.
   */
  public static boolean isctcedit() {
    StaticPermissionKey key = SystemPermKeys.CTCEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the CTCVIEW system permission for the current user.
   */
  public static boolean isctcview() {
    StaticPermissionKey key = SystemPermKeys.CTCVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DEBUGTOOLS system permission for the current user.
   */
  public static boolean isdebugtools() {
    StaticPermissionKey key = SystemPermKeys.DEBUGTOOLS;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCCREATE system permission for the current user.
   */
  public static boolean isdoccreate() {
    StaticPermissionKey key = SystemPermKeys.DOCCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCDELETE system permission for the current user.
   */
  public static boolean isdocdelete() {
    StaticPermissionKey key = SystemPermKeys.DOCDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCEDIT system permission for the current user.
   */
  public static boolean isdocedit() {
    StaticPermissionKey key = SystemPermKeys.DOCEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCMODIFYALL system permission for the current user.
   */
  public static boolean isdocmodifyall() {
    // DOCMODIFYALL is its own key. It does not widen or replace the result of isdocedit or
    // isdocdelete.
    StaticPermissionKey key = SystemPermKeys.DOCMODIFYALL;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCVIEW system permission for the current user.
   */
  public static boolean isdocview() {
    StaticPermissionKey key = SystemPermKeys.DOCVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the DOCVIEWALL system permission for the current user.
   */
  public static boolean isdocviewall() {
    // DOCVIEWALL is checked independently of DOCVIEW. A true result here does not make isdocview
    // true.
    StaticPermissionKey key = SystemPermKeys.DOCVIEWALL;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the EDITOBFUSCATEDUSERCONTACT system permission for the current user.
   */
  public static boolean iseditobfuscatedusercontact() {
    StaticPermissionKey key = SystemPermKeys.EDITOBFUSCATEDUSERCONTACT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the EVENTMESSAGEVIEW system permission for the current user.
   */
  public static boolean iseventmessageview() {
    StaticPermissionKey key = SystemPermKeys.EVENTMESSAGEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the GROUPCREATE system permission for the current user.
   */
  public static boolean isgroupcreate() {
    StaticPermissionKey key = SystemPermKeys.GROUPCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the GROUPDELETE system permission for the current user.
   */
  public static boolean isgroupdelete() {
    StaticPermissionKey key = SystemPermKeys.GROUPDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the GROUPEDIT system permission for the current user.
   */
  public static boolean isgroupedit() {
    StaticPermissionKey key = SystemPermKeys.GROUPEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the GROUPTREEVIEW system permission for the current user.
   */
  public static boolean isgrouptreeview() {
    // GROUPTREEVIEW is a key distinct from GROUPVIEW, and each method asks only its own.
    StaticPermissionKey key = SystemPermKeys.GROUPTREEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the GROUPVIEW system permission for the current user.
   */
  public static boolean isgroupview() {
    StaticPermissionKey key = SystemPermKeys.GROUPVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the HOLIDAYMANAGE system permission for the current user.
   */
  public static boolean isholidaymanage() {
    StaticPermissionKey key = SystemPermKeys.HOLIDAYMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the HOLIDAYVIEW system permission for the current user.
   */
  public static boolean isholidayview() {
    StaticPermissionKey key = SystemPermKeys.HOLIDAYVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the INTEGADMIN system permission for the current user.
   */
  public static boolean isintegadmin() {
    StaticPermissionKey key = SystemPermKeys.INTEGADMIN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the INTERNALTOOLS system permission for the current user.
   */
  public static boolean isinternaltools() {
    StaticPermissionKey key = SystemPermKeys.INTERNALTOOLS;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the LVPRINT system permission for the current user.
   */
  public static boolean islvprint() {
    StaticPermissionKey key = SystemPermKeys.LVPRINT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the MANAGELDFCTRS system permission for the current user.
   */
  public static boolean ismanageldfctrs() {
    StaticPermissionKey key = SystemPermKeys.MANAGELDFCTRS;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the NOTECREATE system permission for the current user.
   */
  public static boolean isnotecreate() {
    StaticPermissionKey key = SystemPermKeys.NOTECREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the NOTEDELETE system permission for the current user.
   */
  public static boolean isnotedelete() {
    StaticPermissionKey key = SystemPermKeys.NOTEDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the NOTEEDIT system permission for the current user.
   */
  public static boolean isnoteedit() {
    StaticPermissionKey key = SystemPermKeys.NOTEEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the NOTEEDITBODY system permission for the current user.
   */
  public static boolean isnoteeditbody() {
    // NOTEEDITBODY is separate from NOTEEDIT. A caller allowing body edits must test this key, not
    // rely on isnoteedit.
    StaticPermissionKey key = SystemPermKeys.NOTEEDITBODY;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the NOTEVIEW system permission for the current user.
   */
  public static boolean isnoteview() {
    StaticPermissionKey key = SystemPermKeys.NOTEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ORGCREATE system permission for the current user.
   */
  public static boolean isorgcreate() {
    StaticPermissionKey key = SystemPermKeys.ORGCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ORGDELETE system permission for the current user.
   */
  public static boolean isorgdelete() {
    StaticPermissionKey key = SystemPermKeys.ORGDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ORGEDITBASIC system permission for the current user.
   */
  public static boolean isorgeditbasic() {
    // ORGEDITBASIC and ORGVIEWBASIC are independent keys. Neither method consults the other.
    StaticPermissionKey key = SystemPermKeys.ORGEDITBASIC;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ORGSEARCH system permission for the current user.
   */
  public static boolean isorgsearch() {
    StaticPermissionKey key = SystemPermKeys.ORGSEARCH;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ORGVIEWBASIC system permission for the current user.
   */
  public static boolean isorgviewbasic() {
    StaticPermissionKey key = SystemPermKeys.ORGVIEWBASIC;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the PURGE system permission for the current user.
   */
  public static boolean ispurge() {
    StaticPermissionKey key = SystemPermKeys.PURGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the REGIONMANAGE system permission for the current user.
   */
  public static boolean isregionmanage() {
    StaticPermissionKey key = SystemPermKeys.REGIONMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the REGIONVIEW system permission for the current user.
   */
  public static boolean isregionview() {
    StaticPermissionKey key = SystemPermKeys.REGIONVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the REPORTING_VIEW system permission for the current user.
   */
  public static boolean isreporting_view() {
    // The underscore in the key is kept in the method name, isreporting_view, unlike every other
    // check here.
    StaticPermissionKey key = SystemPermKeys.REPORTING_VIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the REQUESTCONTACTDESTRUCTION system permission for the current user.
   */
  public static boolean isrequestcontactdestruction() {
    StaticPermissionKey key = SystemPermKeys.REQUESTCONTACTDESTRUCTION;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the RESYNCMESSAGE system permission for the current user.
   */
  public static boolean isresyncmessage() {
    StaticPermissionKey key = SystemPermKeys.RESYNCMESSAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the RETRYMESSAGE system permission for the current user.
   */
  public static boolean isretrymessage() {
    StaticPermissionKey key = SystemPermKeys.RETRYMESSAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ROLEMANAGE system permission for the current user.
   */
  public static boolean isrolemanage() {
    StaticPermissionKey key = SystemPermKeys.ROLEMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ROLEVIEW system permission for the current user.
   */
  public static boolean isroleview() {
    StaticPermissionKey key = SystemPermKeys.ROLEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the RULEADMIN system permission for the current user.
   */
  public static boolean isruleadmin() {
    StaticPermissionKey key = SystemPermKeys.RULEADMIN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the SCRPRMMANAGE system permission for the current user.
   */
  public static boolean isscrprmmanage() {
    StaticPermissionKey key = SystemPermKeys.SCRPRMMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the SCRPRMVIEW system permission for the current user.
   */
  public static boolean isscrprmview() {
    StaticPermissionKey key = SystemPermKeys.SCRPRMVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the SECZONEMANAGE system permission for the current user.
   */
  public static boolean isseczonemanage() {
    StaticPermissionKey key = SystemPermKeys.SECZONEMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the SKIPMESSAGE system permission for the current user.
   */
  public static boolean isskipmessage() {
    StaticPermissionKey key = SystemPermKeys.SKIPMESSAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the SOAPADMIN system permission for the current user.
   */
  public static boolean issoapadmin() {
    StaticPermissionKey key = SystemPermKeys.SOAPADMIN;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSBATCHPROCESSEDIT system permission for the current user.
   */
  public static boolean istoolsBatchProcessedit() {
    // From here the tools methods keep mixed case in their names while their keys are all upper
    // case. Callers and reflective lookups must use the method name exactly as written, for
    // example istoolsBatchProcessedit.
    StaticPermissionKey key = SystemPermKeys.TOOLSBATCHPROCESSEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSBATCHPROCESSVIEW system permission for the current user.
   */
  public static boolean istoolsBatchProcessview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSBATCHPROCESSVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSCACHEINFOVIEW system permission for the current user.
   */
  public static boolean istoolsCacheinfoview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSCACHEINFOVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSCLUSTEREDIT system permission for the current user.
   */
  public static boolean istoolsClusteredit() {
    StaticPermissionKey key = SystemPermKeys.TOOLSCLUSTEREDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSCLUSTERVIEW system permission for the current user.
   */
  public static boolean istoolsClusterview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSCLUSTERVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSINFOVIEW system permission for the current user.
   */
  public static boolean istoolsInfoview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSINFOVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSJMXBEANSEDIT system permission for the current user.
   */
  public static boolean istoolsJMXBeansEdit() {
    // This method capitalises Edit, while its partner istoolsJMXBeansview uses a lower-case view.
    // A caller that spells the pair alike will miss one of them.
    StaticPermissionKey key = SystemPermKeys.TOOLSJMXBEANSEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSJMXBEANSVIEW system permission for the current user.
   */
  public static boolean istoolsJMXBeansview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSJMXBEANSVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSJPROFILEREDIT system permission for the current user.
   */
  public static boolean istoolsJProfileredit() {
    // This reads TOOLSJPROFILEREDIT, a key separate from TOOLSPROFILEREDIT further down. No view
    // check for this key appears in this class.
    StaticPermissionKey key = SystemPermKeys.TOOLSJPROFILEREDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSLOGEDIT system permission for the current user.
   */
  public static boolean istoolsLogedit() {
    StaticPermissionKey key = SystemPermKeys.TOOLSLOGEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSLOGVIEW system permission for the current user.
   */
  public static boolean istoolsLogview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSLOGVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSPLUGINEDIT system permission for the current user.
   */
  public static boolean istoolsPluginedit() {
    StaticPermissionKey key = SystemPermKeys.TOOLSPLUGINEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSPLUGINVIEW system permission for the current user.
   */
  public static boolean istoolsPluginview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSPLUGINVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSPROFILEREDIT system permission for the current user.
   */
  public static boolean istoolsProfileredit() {
    // The keys in this pair are spelled TOOLSPROFILEREDIT and TOOLSPROFILERVIEW, and the method
    // names follow those spellings. Renaming one to match the other would point it at a different
    // key.
    StaticPermissionKey key = SystemPermKeys.TOOLSPROFILEREDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSPROFILERVIEW system permission for the current user.
   */
  public static boolean istoolsProfilerview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSPROFILERVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSWORKQUEUEEDIT system permission for the current user.
   */
  public static boolean istoolsWorkQueueedit() {
    StaticPermissionKey key = SystemPermKeys.TOOLSWORKQUEUEEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the TOOLSWORKQUEUEVIEW system permission for the current user.
   */
  public static boolean istoolsWorkQueueview() {
    StaticPermissionKey key = SystemPermKeys.TOOLSWORKQUEUEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERCREATE system permission for the current user.
   */
  public static boolean isusercreate() {
    StaticPermissionKey key = SystemPermKeys.USERCREATE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERDELETE system permission for the current user.
   */
  public static boolean isuserdelete() {
    StaticPermissionKey key = SystemPermKeys.USERDELETE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USEREDIT system permission for the current user.
   */
  public static boolean isuseredit() {
    StaticPermissionKey key = SystemPermKeys.USEREDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USEREDITATTRS system permission for the current user.
   */
  public static boolean isusereditattrs() {
    // USEREDITATTRS and USEREDITLANG are keys distinct from USEREDIT. Each method tests only the
    // key it names.
    StaticPermissionKey key = SystemPermKeys.USEREDITATTRS;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USEREDITLANG system permission for the current user.
   */
  public static boolean isusereditlang() {
    StaticPermissionKey key = SystemPermKeys.USEREDITLANG;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERGRANTAUTH system permission for the current user.
   */
  public static boolean isusergrantauth() {
    // USERGRANTAUTH and USERGRANTROLES are separate keys. Granting one kind of right is not
    // checked through the other.
    StaticPermissionKey key = SystemPermKeys.USERGRANTAUTH;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERGRANTROLES system permission for the current user.
   */
  public static boolean isusergrantroles() {
    StaticPermissionKey key = SystemPermKeys.USERGRANTROLES;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERVIEW system permission for the current user.
   */
  public static boolean isuserview() {
    StaticPermissionKey key = SystemPermKeys.USERVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the USERVIEWALL system permission for the current user.
   */
  public static boolean isuserviewall() {
    // USERVIEWALL is checked on its own. A true result here does not make isuserview true.
    StaticPermissionKey key = SystemPermKeys.USERVIEWALL;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the VIEWACTCAL system permission for the current user.
   */
  public static boolean isviewactcal() {
    StaticPermissionKey key = SystemPermKeys.VIEWACTCAL;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the VIEWDESKTOP system permission for the current user.
   */
  public static boolean isviewdesktop() {
    StaticPermissionKey key = SystemPermKeys.VIEWDESKTOP;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the VIEWSEARCH system permission for the current user.
   */
  public static boolean isviewsearch() {
    // VIEWSEARCH is a key separate from ABVIEWSEARCH above, and the two methods never share a
    // result.
    StaticPermissionKey key = SystemPermKeys.VIEWSEARCH;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the VIEWTEAM system permission for the current user.
   */
  public static boolean isviewteam() {
    StaticPermissionKey key = SystemPermKeys.VIEWTEAM;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the VIEWWORKLOAD system permission for the current user.
   */
  public static boolean isviewworkload() {
    StaticPermissionKey key = SystemPermKeys.VIEWWORKLOAD;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the WORKFLOWMANAGE system permission for the current user.
   */
  public static boolean isworkflowmanage() {
    StaticPermissionKey key = SystemPermKeys.WORKFLOWMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the WORKFLOWVIEW system permission for the current user.
   */
  public static boolean isworkflowview() {
    StaticPermissionKey key = SystemPermKeys.WORKFLOWVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the WSDATACHANGEEDIT system permission for the current user.
   */
  public static boolean iswsdatachangeedit() {
    StaticPermissionKey key = SystemPermKeys.WSDATACHANGEEDIT;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ZONEMANAGE system permission for the current user.
   */
  public static boolean iszonemanage() {
    // ZONEMANAGE and ZONEVIEW are independent, as are SECZONEMANAGE and REGIONMANAGE. Manage does
    // not imply view in this class.
    StaticPermissionKey key = SystemPermKeys.ZONEMANAGE;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
  
  /**
   * Checks the ZONEVIEW system permission for the current user.
   */
  public static boolean iszoneview() {
    StaticPermissionKey key = SystemPermKeys.ZONEVIEW;
    PublicUserUtil util = entity.User.util;
    return key.hasPermission(util == null ? null : util.getCurrentUser(), null);
  }
  
    /**
     * This returns the runtime type of this instance. Every check above is static and never
     * touches an instance, so this matters only where an object of the class is created. The class
     * declares no constructor, so Java supplies a public no-argument one.
     */
    public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}

}
