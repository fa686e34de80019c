/*
 * Answers, for the current user, whether one system permission is held; there is one static
 * boolean method per key constant in SystemPermKeys. Every check follows the same path: it loads
 * its StaticPermissionKey constant, reads entity.User.util, asks that util for the current user
 * (or uses a null user when util is null), and returns whatever hasPermission reports for that
 * user with a null second argument. The methods share no mutable state and cache nothing, so they
 * can be called in any order and any number of times. The only shared setup is the static
 * initializer, which Java runs once before the first method body executes. Inside package perm,
 * and in any file that imports this class, the simple name System refers to this class rather than
 * java.lang.System, so standard calls there need the fully qualified name.
 */
package perm;

import com.elnovio._generated.security.SystemPermKeys;
import com.elnovio.pl.system.security.StaticPermissionKey;

import gw.api.community.PublicUserUtil;

/**
 * Static checks of system permissions for the current user.
 */
@SuppressWarnings("all")
public class System implements gw.lang.reflect.gs.IGosuClassObject {
  static {
    // Java runs this block once, when the class is initialized, which happens on the first call to
    // any static method here, so Bootstrap.init finishes before any permission check runs. If it
    // throws, class initialization fails: the first caller gets an ExceptionInInitializerError and
    // later callers get NoClassDefFoundError, and no check in this class can run after that.
    manifold.internal.runtime.Bootstrap.init();
  }
  /**
   * Every other check repeats this template and changes only the key constant. The user comes from
   * entity.User.util at call time, not from a value stored in this class. So a change to the util
   * or to the current user takes effect on the very next call, with no reset needed.
   */
  public static boolean isabcreate() {
    // Only this key differs between the methods below, so a new permission check copies the method
    // and swaps this constant for the matching SystemPermKeys entry.
    StaticPermissionKey permission = SystemPermKeys.ABCREATE;
    // The static field is read once into a local, so the null test and the getCurrentUser call on
    // the next line use the same reference even if the field is reassigned in between.
    PublicUserUtil util = entity.User.util;
    // When util is null, getCurrentUser is never called, so this class throws no
    // NullPointerException for a missing util; hasPermission then decides what a null user means.
    // The cast types the null branch as entity.User. The second argument is null in every method
    // of this class.
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABCREATEPREF, a key separate from ABCREATE; each method queries only its own key, so a
   * caller that needs both must call both.
   */
  public static boolean isabcreatepref() {
    StaticPermissionKey permission = SystemPermKeys.ABCREATEPREF;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABDELETE for the current user, with the same null-util fallback as isabcreate.
   */
  public static boolean isabdelete() {
    StaticPermissionKey permission = SystemPermKeys.ABDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABDELETEPREF; like the other pref variants, this method does not consult the key
   * without the suffix.
   */
  public static boolean isabdeletepref() {
    StaticPermissionKey permission = SystemPermKeys.ABDELETEPREF;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Returns the hasPermission result for ABEDIT and the current user, or for a null user when util
   * is unset.
   */
  public static boolean isabedit() {
    StaticPermissionKey permission = SystemPermKeys.ABEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABEDITPREF, which is independent of ABEDIT in this class.
   */
  public static boolean isabeditpref() {
    StaticPermissionKey permission = SystemPermKeys.ABEDITPREF;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABVIEW; this method does not combine it with any create, edit or delete key.
   */
  public static boolean isabview() {
    StaticPermissionKey permission = SystemPermKeys.ABVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ABVIEWSEARCH, a constant distinct from both ABVIEW and the VIEWSEARCH key further down.
   */
  public static boolean isabviewsearch() {
    StaticPermissionKey permission = SystemPermKeys.ABVIEWSEARCH;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTAPPROVEANY for the current user, looked up afresh on this call.
   */
  public static boolean isactapproveany() {
    StaticPermissionKey permission = SystemPermKeys.ACTAPPROVEANY;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTCREATE; nothing is cached here, so each call asks util for the current user again.
   */
  public static boolean isactcreate() {
    StaticPermissionKey permission = SystemPermKeys.ACTCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTEDITUNOWNED for the current user, or for a null user when util is null.
   */
  public static boolean isacteditunowned() {
    StaticPermissionKey permission = SystemPermKeys.ACTEDITUNOWNED;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTMAKEMAND for the current user through the shared template.
   */
  public static boolean isactmakemand() {
    StaticPermissionKey permission = SystemPermKeys.ACTMAKEMAND;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTOWN, which is separate from the ACTRAOWN and ACTRAUNOWN keys checked below.
   */
  public static boolean isactown() {
    StaticPermissionKey permission = SystemPermKeys.ACTOWN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTPATCREATE for the current user.
   */
  public static boolean isactpatcreate() {
    StaticPermissionKey permission = SystemPermKeys.ACTPATCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTPATDELETE for the current user, independently of the other ACTPAT keys.
   */
  public static boolean isactpatdelete() {
    StaticPermissionKey permission = SystemPermKeys.ACTPATDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTPATEDIT for the current user.
   */
  public static boolean isactpatedit() {
    StaticPermissionKey permission = SystemPermKeys.ACTPATEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTPATVIEW; the create, delete and edit checks above do not call this method.
   */
  public static boolean isactpatview() {
    StaticPermissionKey permission = SystemPermKeys.ACTPATVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTQUEUEASSIGN for the current user.
   */
  public static boolean isactqueueassign() {
    StaticPermissionKey permission = SystemPermKeys.ACTQUEUEASSIGN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTQUEUENEXT, which is one of three separate queue keys alongside ACTQUEUEASSIGN and
   * ACTQUEUEPICK.
   */
  public static boolean isactqueuenext() {
    StaticPermissionKey permission = SystemPermKeys.ACTQUEUENEXT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTQUEUEPICK for the current user.
   */
  public static boolean isactqueuepick() {
    StaticPermissionKey permission = SystemPermKeys.ACTQUEUEPICK;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTRAOWN for the current user.
   */
  public static boolean isactraown() {
    StaticPermissionKey permission = SystemPermKeys.ACTRAOWN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTRAUNOWN; this is not computed as the negation of isactraown, because each method
   * asks hasPermission about its own key.
   */
  public static boolean isactraunown() {
    StaticPermissionKey permission = SystemPermKeys.ACTRAUNOWN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTREVIEWASSIGN for the current user.
   */
  public static boolean isactreviewassign() {
    StaticPermissionKey permission = SystemPermKeys.ACTREVIEWASSIGN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTVIEW for the current user.
   */
  public static boolean isactview() {
    StaticPermissionKey permission = SystemPermKeys.ACTVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ACTVIEWALLQUEUES, which this class queries independently of ACTVIEW.
   */
  public static boolean isactviewallqueues() {
    StaticPermissionKey permission = SystemPermKeys.ACTVIEWALLQUEUES;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ADMINDATACHANGEEXEC for the current user.
   */
  public static boolean isadmindatachangeexec() {
    StaticPermissionKey permission = SystemPermKeys.ADMINDATACHANGEEXEC;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ADMINDATACHANGEVIEW; this method does not call the exec check above.
   */
  public static boolean isadmindatachangeview() {
    StaticPermissionKey permission = SystemPermKeys.ADMINDATACHANGEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ALPVIEW for the current user.
   */
  public static boolean isalpview() {
    StaticPermissionKey permission = SystemPermKeys.ALPVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ANYTAGCREATE for the current user.
   */
  public static boolean isanytagcreate() {
    StaticPermissionKey permission = SystemPermKeys.ANYTAGCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ANYTAGDELETE for the current user.
   */
  public static boolean isanytagdelete() {
    StaticPermissionKey permission = SystemPermKeys.ANYTAGDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ANYTAGEDIT for the current user.
   */
  public static boolean isanytagedit() {
    StaticPermissionKey permission = SystemPermKeys.ANYTAGEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ANYTAGVIEW, the last of four independent ANYTAG keys.
   */
  public static boolean isanytagview() {
    StaticPermissionKey permission = SystemPermKeys.ANYTAGVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ARCHIVE for the current user, with a null user passed when util is null.
   */
  public static boolean isarchive() {
    StaticPermissionKey permission = SystemPermKeys.ARCHIVE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ATTRMANAGE for the current user.
   */
  public static boolean isattrmanage() {
    StaticPermissionKey permission = SystemPermKeys.ATTRMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ATTRVIEW; a manage result does not feed into this check.
   */
  public static boolean isattrview() {
    StaticPermissionKey permission = SystemPermKeys.ATTRVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks BUSWKMANAGE for the current user.
   */
  public static boolean isbuswkmanage() {
    StaticPermissionKey permission = SystemPermKeys.BUSWKMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks BUSWKVIEW for the current user.
   */
  public static boolean isbuswkview() {
    StaticPermissionKey permission = SystemPermKeys.BUSWKVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks CHANGECONTACTSUBTYPE for the current user.
   */
  public static boolean ischangecontactsubtype() {
    StaticPermissionKey permission = SystemPermKeys.CHANGECONTACTSUBTYPE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks CTCCREATE for the current user.
   */
  public static boolean isctccreate() {
    StaticPermissionKey permission = SystemPermKeys.CTCCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks CTCEDIT for the current user.
   */
  public static boolean isctcedit() {
    StaticPermissionKey permission = SystemPermKeys.CTCEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks CTCVIEW for the current user.
   */
  public static boolean isctcview() {
    StaticPermissionKey permission = SystemPermKeys.CTCVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DEBUGTOOLS for the current user.
   */
  public static boolean isdebugtools() {
    StaticPermissionKey permission = SystemPermKeys.DEBUGTOOLS;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCCREATE for the current user.
   */
  public static boolean isdoccreate() {
    StaticPermissionKey permission = SystemPermKeys.DOCCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCDELETE for the current user.
   */
  public static boolean isdocdelete() {
    StaticPermissionKey permission = SystemPermKeys.DOCDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCEDIT for the current user.
   */
  public static boolean isdocedit() {
    StaticPermissionKey permission = SystemPermKeys.DOCEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCMODIFYALL, a key separate from DOCEDIT and DOCDELETE; this method checks only this
   * key.
   */
  public static boolean isdocmodifyall() {
    StaticPermissionKey permission = SystemPermKeys.DOCMODIFYALL;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCVIEW for the current user.
   */
  public static boolean isdocview() {
    StaticPermissionKey permission = SystemPermKeys.DOCVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks DOCVIEWALL, which is queried independently of DOCVIEW.
   */
  public static boolean isdocviewall() {
    StaticPermissionKey permission = SystemPermKeys.DOCVIEWALL;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks its own SystemPermKeys constant, whose name is the method name without the is prefix,
   * in upper case.
   */
  public static boolean iseditobfuscatedusercontact() {
    StaticPermissionKey permission = SystemPermKeys.EDITOBFUSCATEDUSERCONTACT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks EVENTMESSAGEVIEW for the current user.
   */
  public static boolean iseventmessageview() {
    StaticPermissionKey permission = SystemPermKeys.EVENTMESSAGEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks GROUPCREATE for the current user.
   */
  public static boolean isgroupcreate() {
    StaticPermissionKey permission = SystemPermKeys.GROUPCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks GROUPDELETE for the current user.
   */
  public static boolean isgroupdelete() {
    StaticPermissionKey permission = SystemPermKeys.GROUPDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks GROUPEDIT for the current user.
   */
  public static boolean isgroupedit() {
    StaticPermissionKey permission = SystemPermKeys.GROUPEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks GROUPTREEVIEW, a key distinct from GROUPVIEW below.
   */
  public static boolean isgrouptreeview() {
    StaticPermissionKey permission = SystemPermKeys.GROUPTREEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks GROUPVIEW for the current user.
   */
  public static boolean isgroupview() {
    StaticPermissionKey permission = SystemPermKeys.GROUPVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks HOLIDAYMANAGE for the current user.
   */
  public static boolean isholidaymanage() {
    StaticPermissionKey permission = SystemPermKeys.HOLIDAYMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks HOLIDAYVIEW for the current user.
   */
  public static boolean isholidayview() {
    StaticPermissionKey permission = SystemPermKeys.HOLIDAYVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks INTEGADMIN for the current user.
   */
  public static boolean isintegadmin() {
    StaticPermissionKey permission = SystemPermKeys.INTEGADMIN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks INTERNALTOOLS for the current user.
   */
  public static boolean isinternaltools() {
    StaticPermissionKey permission = SystemPermKeys.INTERNALTOOLS;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks LVPRINT for the current user.
   */
  public static boolean islvprint() {
    StaticPermissionKey permission = SystemPermKeys.LVPRINT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks MANAGELDFCTRS for the current user.
   */
  public static boolean ismanageldfctrs() {
    StaticPermissionKey permission = SystemPermKeys.MANAGELDFCTRS;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks NOTECREATE for the current user.
   */
  public static boolean isnotecreate() {
    StaticPermissionKey permission = SystemPermKeys.NOTECREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks NOTEDELETE for the current user.
   */
  public static boolean isnotedelete() {
    StaticPermissionKey permission = SystemPermKeys.NOTEDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks NOTEEDIT for the current user.
   */
  public static boolean isnoteedit() {
    StaticPermissionKey permission = SystemPermKeys.NOTEEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks NOTEEDITBODY, a key separate from NOTEEDIT; callers that gate body edits on both must
   * call both methods.
   */
  public static boolean isnoteeditbody() {
    StaticPermissionKey permission = SystemPermKeys.NOTEEDITBODY;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks NOTEVIEW for the current user.
   */
  public static boolean isnoteview() {
    StaticPermissionKey permission = SystemPermKeys.NOTEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ORGCREATE for the current user.
   */
  public static boolean isorgcreate() {
    StaticPermissionKey permission = SystemPermKeys.ORGCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ORGDELETE for the current user.
   */
  public static boolean isorgdelete() {
    StaticPermissionKey permission = SystemPermKeys.ORGDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ORGEDITBASIC for the current user.
   */
  public static boolean isorgeditbasic() {
    StaticPermissionKey permission = SystemPermKeys.ORGEDITBASIC;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ORGSEARCH for the current user.
   */
  public static boolean isorgsearch() {
    StaticPermissionKey permission = SystemPermKeys.ORGSEARCH;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ORGVIEWBASIC for the current user.
   */
  public static boolean isorgviewbasic() {
    StaticPermissionKey permission = SystemPermKeys.ORGVIEWBASIC;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks PURGE, a key separate from ARCHIVE above.
   */
  public static boolean ispurge() {
    StaticPermissionKey permission = SystemPermKeys.PURGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks REGIONMANAGE for the current user.
   */
  public static boolean isregionmanage() {
    StaticPermissionKey permission = SystemPermKeys.REGIONMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks REGIONVIEW for the current user.
   */
  public static boolean isregionview() {
    StaticPermissionKey permission = SystemPermKeys.REGIONVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks REPORTING_VIEW; the method name keeps the underscore from the key, unlike the other
   * names.
   */
  public static boolean isreporting_view() {
    StaticPermissionKey permission = SystemPermKeys.REPORTING_VIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks REQUESTCONTACTDESTRUCTION for the current user.
   */
  public static boolean isrequestcontactdestruction() {
    StaticPermissionKey permission = SystemPermKeys.REQUESTCONTACTDESTRUCTION;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks RESYNCMESSAGE, one of three separate message keys alongside RETRYMESSAGE and
   * SKIPMESSAGE.
   */
  public static boolean isresyncmessage() {
    StaticPermissionKey permission = SystemPermKeys.RESYNCMESSAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks RETRYMESSAGE for the current user.
   */
  public static boolean isretrymessage() {
    StaticPermissionKey permission = SystemPermKeys.RETRYMESSAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ROLEMANAGE for the current user.
   */
  public static boolean isrolemanage() {
    StaticPermissionKey permission = SystemPermKeys.ROLEMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ROLEVIEW for the current user.
   */
  public static boolean isroleview() {
    StaticPermissionKey permission = SystemPermKeys.ROLEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks RULEADMIN for the current user.
   */
  public static boolean isruleadmin() {
    StaticPermissionKey permission = SystemPermKeys.RULEADMIN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks SCRPRMMANAGE for the current user.
   */
  public static boolean isscrprmmanage() {
    StaticPermissionKey permission = SystemPermKeys.SCRPRMMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks SCRPRMVIEW for the current user.
   */
  public static boolean isscrprmview() {
    StaticPermissionKey permission = SystemPermKeys.SCRPRMVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks SECZONEMANAGE, a constant distinct from the ZONEMANAGE key near the end.
   */
  public static boolean isseczonemanage() {
    StaticPermissionKey permission = SystemPermKeys.SECZONEMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks SKIPMESSAGE for the current user.
   */
  public static boolean isskipmessage() {
    StaticPermissionKey permission = SystemPermKeys.SKIPMESSAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks SOAPADMIN for the current user.
   */
  public static boolean issoapadmin() {
    StaticPermissionKey permission = SystemPermKeys.SOAPADMIN;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSBATCHPROCESSEDIT. The tools methods use mixed case in their names while the keys
   * are all upper case, and each method names its key directly, so nothing derives one from the
   * other.
   */
  public static boolean istoolsBatchProcessedit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSBATCHPROCESSEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSBATCHPROCESSVIEW for the current user.
   */
  public static boolean istoolsBatchProcessview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSBATCHPROCESSVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSCACHEINFOVIEW; there is no matching edit method in this class.
   */
  public static boolean istoolsCacheinfoview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSCACHEINFOVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSCLUSTEREDIT for the current user.
   */
  public static boolean istoolsClusteredit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSCLUSTEREDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSCLUSTERVIEW for the current user.
   */
  public static boolean istoolsClusterview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSCLUSTERVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSINFOVIEW for the current user.
   */
  public static boolean istoolsInfoview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSINFOVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSJMXBEANSEDIT; this name ends in capital Edit, unlike its view sibling, and Java
   * names are case-sensitive, so callers must use this exact spelling.
   */
  public static boolean istoolsJMXBeansEdit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSJMXBEANSEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSJMXBEANSVIEW for the current user.
   */
  public static boolean istoolsJMXBeansview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSJMXBEANSVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSJPROFILEREDIT, a key distinct from the TOOLSPROFILEREDIT key checked below.
   */
  public static boolean istoolsJProfileredit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSJPROFILEREDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSLOGEDIT for the current user.
   */
  public static boolean istoolsLogedit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSLOGEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSLOGVIEW for the current user.
   */
  public static boolean istoolsLogview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSLOGVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSPLUGINEDIT for the current user.
   */
  public static boolean istoolsPluginedit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSPLUGINEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSPLUGINVIEW for the current user.
   */
  public static boolean istoolsPluginview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSPLUGINVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSPROFILEREDIT for the current user.
   */
  public static boolean istoolsProfileredit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSPROFILEREDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSPROFILERVIEW for the current user.
   */
  public static boolean istoolsProfilerview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSPROFILERVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSWORKQUEUEEDIT for the current user.
   */
  public static boolean istoolsWorkQueueedit() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSWORKQUEUEEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks TOOLSWORKQUEUEVIEW for the current user.
   */
  public static boolean istoolsWorkQueueview() {
    StaticPermissionKey permission = SystemPermKeys.TOOLSWORKQUEUEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERCREATE for the current user.
   */
  public static boolean isusercreate() {
    StaticPermissionKey permission = SystemPermKeys.USERCREATE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERDELETE for the current user.
   */
  public static boolean isuserdelete() {
    StaticPermissionKey permission = SystemPermKeys.USERDELETE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USEREDIT for the current user.
   */
  public static boolean isuseredit() {
    StaticPermissionKey permission = SystemPermKeys.USEREDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USEREDITATTRS, which this class queries separately from USEREDIT.
   */
  public static boolean isusereditattrs() {
    StaticPermissionKey permission = SystemPermKeys.USEREDITATTRS;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USEREDITLANG, which this class also queries separately from USEREDIT.
   */
  public static boolean isusereditlang() {
    StaticPermissionKey permission = SystemPermKeys.USEREDITLANG;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERGRANTAUTH for the current user.
   */
  public static boolean isusergrantauth() {
    StaticPermissionKey permission = SystemPermKeys.USERGRANTAUTH;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERGRANTROLES for the current user.
   */
  public static boolean isusergrantroles() {
    StaticPermissionKey permission = SystemPermKeys.USERGRANTROLES;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERVIEW for the current user.
   */
  public static boolean isuserview() {
    StaticPermissionKey permission = SystemPermKeys.USERVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks USERVIEWALL, which is independent of USERVIEW here.
   */
  public static boolean isuserviewall() {
    StaticPermissionKey permission = SystemPermKeys.USERVIEWALL;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks VIEWACTCAL for the current user.
   */
  public static boolean isviewactcal() {
    StaticPermissionKey permission = SystemPermKeys.VIEWACTCAL;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks VIEWDESKTOP for the current user.
   */
  public static boolean isviewdesktop() {
    StaticPermissionKey permission = SystemPermKeys.VIEWDESKTOP;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks VIEWSEARCH, not the ABVIEWSEARCH key checked near the top.
   */
  public static boolean isviewsearch() {
    StaticPermissionKey permission = SystemPermKeys.VIEWSEARCH;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks VIEWTEAM for the current user.
   */
  public static boolean isviewteam() {
    StaticPermissionKey permission = SystemPermKeys.VIEWTEAM;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks VIEWWORKLOAD for the current user.
   */
  public static boolean isviewworkload() {
    StaticPermissionKey permission = SystemPermKeys.VIEWWORKLOAD;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks WORKFLOWMANAGE for the current user.
   */
  public static boolean isworkflowmanage() {
    StaticPermissionKey permission = SystemPermKeys.WORKFLOWMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks WORKFLOWVIEW for the current user.
   */
  public static boolean isworkflowview() {
    StaticPermissionKey permission = SystemPermKeys.WORKFLOWVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks WSDATACHANGEEDIT, which is separate from the two ADMINDATACHANGE keys.
   */
  public static boolean iswsdatachangeedit() {
    StaticPermissionKey permission = SystemPermKeys.WSDATACHANGEEDIT;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ZONEMANAGE for the current user.
   */
  public static boolean iszonemanage() {
    StaticPermissionKey permission = SystemPermKeys.ZONEMANAGE;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * Checks ZONEVIEW, the last key check; it follows the same null-util fallback as every method
   * above.
   */
  public static boolean iszoneview() {
    StaticPermissionKey permission = SystemPermKeys.ZONEVIEW;
    PublicUserUtil util = entity.User.util;
    return permission.hasPermission(util == null ? (entity.User) null : util.getCurrentUser(), null);
  }
  /**
   * The only instance member, since every check above is static; it returns the Gosu runtime type
   * that GosuRuntimeMethods.getType computes for this object, as the implemented IGosuClassObject
   * interface suggests.
   */
  public gw.lang.reflect.IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }
}
